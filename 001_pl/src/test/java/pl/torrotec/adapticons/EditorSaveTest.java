/*
 * Robolectric tests that drive the editor the way a user would: the app grid, the app picker, the
 * apply-style dialog and the save dialog. Results are read back through shadows: pinned shortcuts,
 * pinned widgets, toasts and sent broadcasts. Each test first builds the editor through editor(),
 * which installs test apps and passes a JSON list of the first few launcher apps. TestApps.settle
 * or settleUntil runs after every action because the editor's lists and results are only readable
 * once pending work has run.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.torrotec.adapticons.dialog.AppPickerActivity_;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.widget.IconWidget;
import pl.torrotec.adapticons.widget.IconWidgetConfigureActivity;

/** The editor's app grid, apply style to all, and save: pin shortcuts and widgets. */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    /**
     * The application context, used for strings, the package manager and system services, which
     * the tests check through shadows.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appGridSelectsAddsAndRemovesApps() {
        // Three apps are installed but only two are opened, which leaves Maps for the picker.
        // Position 2 is then the plus cell after the two app cells.
        AdaptActivity_ editor = openEditor(2, "Camera", "Mail", "Maps");
        tap(editor.iconsRecycler, 1);
        assertEquals(1, editor.currentIndex);

        tap(editor.iconsRecycler, 2); // the plus cell opens the app picker
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity picker = startPicker(pick);
        tapRow(picker.findViewById(R.id.recyclerView), "Maps");
        picker.findViewById(R.id.add).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the editor as if it had been started for a result
        // with this same intent.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestApps.settleUntil(() -> editor.iconItems.size() == 3);
        // The picked app is appended after the existing ones, in this order.
        assertEquals(List.of("com.test.camera", "com.test.mail", "com.test.maps"), packages(editor.iconItems));

        editor.iconsRecycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Item 0 of the long-press dialog deletes the pressed app, so Camera goes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Delete"
        TestApps.settle();
        assertEquals(List.of("com.test.mail", "com.test.maps"), packages(editor.iconItems));

        // The delete icon is looked up on the currently selected cell, so it removes that app and
        // leaves one.
        editor.iconsRecycler.findViewHolderForAdapterPosition(editor.currentIndex).itemView
                .findViewById(R.id.imageViewDelete).performClick();
        TestApps.settle();
        assertEquals(1, editor.iconItems.size());
    }

    @Test
    public void appPickerExcludesPresentAppsSelectsAllAndRefusesEmptySelection() {
        // With one of three apps open, position 1 is the plus cell.
        AdaptActivity_ editor = openEditor(1, "Camera", "Mail", "Maps");
        tap(editor.iconsRecycler, 1);
        Activity picker = startPicker(shadowOf(editor).getNextStartedActivity());
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            labels.add(label(list, i));
        // The picker lists only the apps the editor does not already hold.
        assertTrue(labels.containsAll(List.of("Mail", "Maps")));
        assertFalse(labels.contains("Camera"));

        // Adding with nothing selected shows the toast and keeps the picker open.
        picker.findViewById(R.id.add).performClick();
        assertEquals(context.getString(R.string.error_multiselect_none), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        TextView selectAll = picker.findViewById(R.id.textViewSelectAll);
        selectAll.performClick();
        // After select all, the same text view becomes the "select none" toggle.
        assertEquals(context.getString(R.string.multiselect_none), selectAll.getText().toString());
        picker.findViewById(R.id.add).performClick();
        // The picked apps come back as a JSON AppEntry array, one per listed label.
        String json = shadowOf(picker).getResultIntent().getStringExtra("EXTRA_ICONPACK_ICONPICK");
        AppEntry[] picked = new Gson().fromJson(json, AppEntry[].class);
        assertEquals(labels.size(), picked.length);
    }

    @Test
    public void applyStyleCopiesCheckedAttributesToOtherApps() {
        AdaptActivity_ editor = openEditor(2, "Camera", "Mail");
        // The second app's icon size is read first, so it can be shown unchanged later.
        int otherSize = editor.iconItems.get(1).getIconSize();
        editor.seekBarRotation.setProgress(45);
        // The current app's size is set 20 above the other's, so a copied size would be
        // detectable.
        editor.seekBarIconSizeInside.setProgress(otherSize + 20);
        editor.buttonApplyStyle.performClick();
        TestApps.settle(); // lays out the list, which sets its check marks
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is "Icon size". Unchecking it leaves size out of the copy, while rotation is still
        // copied.
        dialog.getListView().performItemClick(null, 1, 1); // uncheck "Icon size"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.settle();

        IconConfig other = editor.iconItems.get(1);
        assertEquals(45, other.getShapeRotation());
        assertEquals(otherSize, other.getIconSize());
        // What the gallery would store right now carries the copied style.
        assertEquals(45, new Gson().fromJson(App.iconsJson, IconConfig[].class)[1].getShapeRotation());
    }

    @Test
    public void recreatedEditorKeepsItsSelectionAmongAppsStillInstalled() {
        // Maps, at index 2, is selected and then uninstalled before the editor is recreated. The
        // recreated editor keeps the two apps still installed, and its index lands on 1, the last
        // of them.
        ActivityController<AdaptActivity_> controller = editor(3, "Camera", "Mail", "Maps");
        tap(controller.get().iconsRecycler, 2);
        shadowOf(context.getPackageManager()).removePackage("com.test.maps");
        AdaptActivity_ recreated = TestApps.recreate(controller).get();
        TestApps.settleUntil(() -> recreated.iconsRecycler.getAdapter() != null);
        assertEquals(List.of("com.test.camera", "com.test.mail"), packages(recreated.iconItems));
        assertEquals(1, recreated.currentIndex);
    }

    @Test
    public void applyStyleWithOneAppOnlyToasts() {
        AdaptActivity_ editor = openEditor(1, "Camera");
        editor.buttonApplyStyle.performClick();
        assertEquals(context.getString(R.string.adapt_selectmore), ShadowToast.getTextOfLatestToast());
        // With a single app no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pinningTwoAppsAsksForTwoShortcutsInTurn() {
        AdaptActivity_ editor = openEditor(2, "Camera", "Mail");
        Dialog save = openSaveDialog(editor);
        chooseOption(save, R.string.save_androido_pinshortcut);

        // The shadow ShortcutManager records each accepted pin request. Their order is not
        // checked, hence containsAll.
        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        List<String> labels = new ArrayList<>();
        for (ShortcutInfo shortcut : pinned)
            labels.add(shortcut.getShortLabel().toString());
        assertTrue(labels.containsAll(List.of("Camera", "Mail")));
        assertEquals(context.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        // Without the "don't close" box, a finished save closes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pinningWidgetsKeepsEditorOpenWhenAsked() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // Without this, requestPinAppWidget returns false and IconUtils.requestPinWidget throws.
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        AdaptActivity_ editor = openEditor(2, "Camera", "Mail");
        Dialog save = openSaveDialog(editor);
        ((CheckBox) save.findViewById(R.id.checkBoxDontClose)).setChecked(true);
        chooseOption(save, R.string.save_androido_pinwidget);

        int[] ids = widgets.getAppWidgetIds(new android.content.ComponentName(context, IconWidget.class));
        assertEquals(2, ids.length);
        for (int i = 0; i < 2; i++) {
            // Widget ids are matched to the items by position, so each widget must hold its own
            // app's package.
            assertEquals(editor.iconItems.get(i).getApp().getPackageName(),
                    IconWidgetConfigureActivity.loadWidgetConfig(context, ids[i]).getPackageName());
            // Each widget's rendered icon is a non-empty PNG named after its id, in the
            // widgeticons folder beside the cache folder.
            assertTrue(new File(context.getCacheDir() + "/../widgeticons/widget_" + ids[i] + ".png").length() > 0);
            TextView label = shadowOf(widgets).getViewFor(ids[i]).findViewById(R.id.textView);
            assertEquals(editor.iconItems.get(i).getApp().getLabel(), label.getText().toString());
        }
        assertEquals(context.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        // The checked "don't close" box keeps the editor open, so the save dialog can be opened
        // again.
        assertFalse(editor.isFinishing());

        // The instructions option opens a dialog whose view tree holds the header text.
        chooseOption(openSaveDialog(editor), R.string.save_androido_instructions);
        Dialog instructions = ShadowDialog.getLatestDialog();
        assertTrue(instructions.isShowing());
        assertNotNull(find(instructions.getWindow().getDecorView(), context.getString(R.string.androido_get_rid_header)));
    }

    @Test
    @Config(sdk = 25)
    public void belowAndroidOSaveSendsLegacyInstallBroadcasts() {
        // API 25 is below Android O, so saving goes through the legacy INSTALL_SHORTCUT broadcast.
        AdaptActivity_ editor = openEditor(2, "Camera", "Mail");
        chooseOption(openSaveDialog(editor), R.string.save_addicon);
        // The editor finishes once every broadcast is sent, so waiting for that means the list
        // below is complete.
        TestApps.settleUntil(editor::isFinishing);

        List<String> names = new ArrayList<>();
        for (Intent sent : shadowOf((Application) context).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                names.add(sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                assertNotNull(sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
            }
        // One broadcast per app, in the editor's order, each with a rendered icon.
        assertEquals(List.of("Camera", "Mail"), names);
    }

    private AdaptActivity_ openEditor(int count, String... labels) {
        return editor(count, labels).get();
    }

    /** Opens the editor as the Start page's multi-select does, on the first count of the installed apps. */
    private ActivityController<AdaptActivity_> editor(int count, String... labels) {
        // listLauncherApps also returns the device's other launcher apps, so only com.test.
        // packages are kept. Because that list is sorted by label, count picks the first labels
        // alphabetically.
        TestApps.install(labels);
        List<AppEntry> apps = new ArrayList<>();
        for (AppEntry app : IconUtils.listLauncherApps(context))
            if (app.getPackageName().startsWith("com.test.") && apps.size() < count)
                apps.add(app);
        // The apps travel as JSON in the intent data, matching the picker's result format.
        Intent intent = AdaptActivity_.intent(context).data(new Gson().toJson(apps)).get();
        ActivityController<AdaptActivity_> controller = Robolectric.buildActivity(AdaptActivity_.class, intent).setup();
        // The adapter is set only after the editor has loaded its items, so the size check must
        // wait for it.
        TestApps.settleUntil(() -> controller.get().iconsRecycler.getAdapter() != null);
        assertEquals(count, controller.get().iconItems.size());
        return controller;
    }

    private static Activity startPicker(Intent intent) {
        // Fails early when the tapped cell opened some other activity.
        assertEquals(AppPickerActivity_.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(AppPickerActivity_.class, intent).setup().get();
        TestApps.settleUntil(() -> ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter() != null);
        return picker;
    }

    private static Dialog openSaveDialog(AdaptActivity_ editor) {
        // The save menu item shows the save dialog, which is then the latest dialog.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        TestApps.settle();
        return ShadowDialog.getLatestDialog();
    }

    private void chooseOption(Dialog save, int title) {
        // Save options are found by their title text, not by position.
        TestApps.tapSaveOption(save.findViewById(R.id.recyclerView), context.getString(title));
        TestApps.settle();
    }

    private static void tapRow(View list, String text) {
        View row = find(list, text);
        // Climbs from the matched text view to the row that is a direct child of the RecyclerView,
        // since that row takes the click.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        TestApps.settle();
    }


    private static void tap(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is only non-null for a row that is laid out, which the
        // earlier settle ensures.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestApps.settle();
    }

    private static String label(RecyclerView list, int position) {
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView);
        return text.getText().toString();
    }

    private static List<String> packages(List<IconConfig> items) {
        List<String> names = new ArrayList<>();
        for (IconConfig item : items)
            names.add(item.getApp().getPackageName());
        return names;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. It
     * returns null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
