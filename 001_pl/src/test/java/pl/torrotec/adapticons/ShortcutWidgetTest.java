/*
 * Covers the two ways the app hands a styled icon to the launcher: ACTION_CREATE_SHORTCUT and a
 * widget's ACTION_APPWIDGET_CONFIGURE. For each, a picker activity lists apps, and pickAndStyle
 * taps one, runs the editor started for a result, saves, and feeds the editor's result back to the
 * picker. The tests then check what the picker delivers. For a shortcut it is a result intent with
 * name, launch intent and bitmap. For a widget it is a PNG file, filled views and a click intent,
 * with config and file removed on deletion.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import pl.torrotec.adapticons.widget.IconWidget;
import pl.torrotec.adapticons.widget.IconWidgetConfigureActivity_;

/** Create shortcut and widget: pick an app, style it in the editor, deliver the icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createShortcutReturnsTheStyledIcon() {
        TestApps.install("Mail", "Camera");
        Intent action = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Resolving the bare action through the package manager shows that shortcut creation is
        // routed to CreateShortcut_.
        ComponentName handler = action.resolveActivity(app.getPackageManager());
        assertEquals(CreateShortcut_.class.getName(), handler.getClassName());
        CreateShortcut_ picker = Robolectric.buildActivity(CreateShortcut_.class, action.setComponent(handler)).setup().get();

        Bitmap icon = pickAndStyle(picker, "Mail");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Mail", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName("com.test.mail", "com.test.mail.Main"), launch.getComponent());
        // sameAs compares pixels, so the shortcut icon must match the editor's preview bitmap.
        assertTrue(icon.sameAs(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void widgetShowsTheStyledIconOpensTheAppAndDeleteRemovesIt() throws IOException {
        TestApps.install("Mail", "Camera");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow manager creates an IconWidget instance with the widget_icon layout, and the
        // configure activity must return the same id.
        int widgetId = widgets.createWidget(IconWidget.class, R.layout.widget_icon);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, IconWidgetConfigureActivity_.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        IconWidgetConfigureActivity_ picker = Robolectric.buildActivity(IconWidgetConfigureActivity_.class, configure).setup().get();

        Bitmap icon = pickAndStyle(picker, "Camera");
        TestApps.settle();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(widgetId, shadowOf(picker).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The icon is written as widget_<id>.png in a widgeticons folder beside the cache
        // directory; for id 1 the path ends in widgeticons/widget_1.png.
        File iconFile = new File(app.getCacheDir() + "/../widgeticons/widget_" + widgetId + ".png");
        assertTrue(icon.sameAs(decode(iconFile)));
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Camera", ((TextView) widget.findViewById(R.id.textView)).getText().toString());
        ImageView image = widget.findViewById(R.id.imageView);
        assertTrue(icon.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // Clicking the widget's content view starts the chosen app, seen as the application's next
        // started activity.
        widget.findViewById(R.id.content).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.test.camera", opened.getComponent().getPackageName());

        // Calling onDeleted directly must clear the SharedPreferences named after IconWidget and
        // delete the widget's PNG.
        widgets.getAppWidgetProviderFor(widgetId).onDeleted(app, new int[] {widgetId});
        SharedPreferences config = app.getSharedPreferences(IconWidget.class.getName(), 0);
        assertTrue(config.getAll().isEmpty());
        assertFalse(iconFile.exists());
    }

    /**
     * Taps the app, saves in the editor started for a result and hands its result back. The editor
     * recycles the icon it returns after finish(); on a device the result is a parcelled copy, under
     * Robolectric the same object, so the icon handed back is the editor's rendered preview of the
     * saved item (the same renderIcon output). Returns that icon.
     */
    private static Bitmap pickAndStyle(ResultActivity picker, String label) {
        TestApps.settle();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The editor must be started for a result, so its intent is read from the for-result queue
        // and checked to target AdaptActivity_.
        TestApps.row(list, label).performClick();
        Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(AdaptActivity_.class.getName(), started.getComponent().getClassName());

        ActivityController<AdaptActivity_> controller = Robolectric.buildActivity(AdaptActivity_.class, started);
        // The calling activity is set before setup, so the editor has a caller from its first
        // lifecycle step on and can return a result when saving.
        shadowOf(controller.get()).setCallingActivity(picker.getComponentName());
        AdaptActivity_ editor = controller.setup().get();
        TestApps.settle();
        shadowOf(editor).clickMenuItem(R.id.save);
        TestApps.settle();
        assertTrue(editor.isFinishing());
        Bitmap icon = ((BitmapDrawable) editor.previewImage.getDrawable()).getBitmap();
        // A copy of the editor's result intent gets the preview bitmap as its icon extra, and
        // receiveResult delivers it to the picker with the editor's result code.
        Intent result = new Intent(shadowOf(editor).getResultIntent()).putExtra("icon", icon);
        shadowOf(picker).receiveResult(started, shadowOf(editor).getResultCode(), result);
        return icon;
    }

    private static Bitmap decode(File png) throws IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
