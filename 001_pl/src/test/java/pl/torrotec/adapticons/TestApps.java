package pl.torrotec.adapticons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;

import standin.billing.PlayBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: launcher apps installed in Robolectric's package manager, looper idling and
 * screenshots.
 */
public final class TestApps {

    /** Installs launcher apps named by their labels, as package com.test.label. */
    public static void install(String... labels) {
        pauseFrames();
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String label : labels) {
            String packageName = packageOf(label);
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = packageName;
            app.nonLocalizedLabel = label;
            app.icon = android.R.drawable.sym_def_app_icon;
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = packageName + ".Main";
            activity.applicationInfo = app;
            activity.exported = true;
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = app;
            packageManager.installPackage(info);
            packageManager.addOrUpdateActivity(activity);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(new ComponentName(packageName, activity.name), launcher);
        }
    }

    public static String packageOf(String label) {
        return "com.test." + label.toLowerCase();
    }

    /** Runs the main looper, also letting background work (AndroidAnnotations threads, ImageLoader) finish. */
    public static void settle() {
        pauseFrames();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the billing stand-in report these purchases as owned (none: unpaid again); only tests
     * do this.
     */
    @SuppressWarnings("unchecked")
    public static void ownPurchases(String... productIds) {
        try {
            Field field = PlayBillingService.class.getDeclaredField("owned");
            field.setAccessible(true);
            Set<String> owned = (Set<String>) field.get(null);
            owned.clear();
            Collections.addAll(owned, productIds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of the type in the view's tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The app list's row showing the label. */
    public static View row(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.textView);
            if (title != null && label.contentEquals(title.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the save dialog's option with the title; the list scrolls on a small screen, to rows below it too. */
    public static void tapSaveOption(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
                settle();
            }
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.textViewTitle);
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no save option " + title);
    }

    /** Recreates the activity from its saved state, as a rotation does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> recreate(ActivityController<T> controller) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        return Robolectric.buildActivity((Class<T>) controller.get().getClass(), controller.getIntent()).setup(state);
    }

    /** Settles until the condition holds: background work can be slow on a loaded machine. */
    public static void settleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++)
            settle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The Start page's showcase scrolls without end; with frames paused the clock moves only when
     * a test moves it (settle), so idling the looper ends.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Draws the activity's window into target/name.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
