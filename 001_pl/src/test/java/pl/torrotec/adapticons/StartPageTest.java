/*
 * Exercises MainActivity_, its Start page (the FragmentMainCustomize list of launchable apps), and
 * AboutActivity_. startPage finds the Start page's view among the attached fragments, and list and
 * header reach its RecyclerView and the header row at position 1. editorApps reads the next
 * started intent, checks that it targets AdaptActivity_ and parses its data extra as AppEntry
 * JSON. The tests cover the menu, list refresh through onCancel, first-start benchmark
 * preferences, the empty-list error with retry, multi-select, and the About screen's buttons.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.device.yearclass.YearClass;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.torrotec.adapticons.adapter.LauncherAppListAdapter;
import pl.torrotec.adapticons.fragment.FragmentMainCustomize;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;

/** The start screen's menu and onCancel, the Start page and its multi-select, and the About screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuItemsReachStartPageAndCancelRefreshesPages() {
        TestApps.install("Mail", "Camera");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        TestApps.settle();

        shadowOf(main).clickMenuItem(R.id.about);
        assertStarted(main, AboutActivity_.class);
        shadowOf(main).clickMenuItem(R.id.open);
        // The open item needs a selection; with none it only shows the multiselect error toast.
        assertEquals(app.getString(R.string.error_multiselect_none), ShadowToast.getTextOfLatestToast());

        // Installing an app does not change the list by itself; onCancel reloads it, so the count
        // grows by one.
        int rows = list(main).getAdapter().getItemCount();
        TestApps.install("Zebra");
        main.onCancel();
        TestApps.settle();
        assertEquals(rows + 1, list(main).getAdapter().getItemCount());

        // The pages that the fragment manager restores after a rotation are refreshed too.
        MainActivity_ recreated = TestApps.recreate(controller).get();
        TestApps.settle();
        TestApps.install("Yak");
        recreated.onCancel();
        TestApps.settle();
        // The expected count is rows + 2 because both Zebra and Yak are installed by now.
        assertEquals(rows + 2, list(recreated).getAdapter().getItemCount());
    }

    @Test
    public void tapOnAppOpensEditorWithItAndFirstStartStoresYearClass() {
        TestApps.install("Mail", "Camera");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        TestApps.settle();

        AppPreferencesHelper prefs = new AppPreferencesHelper(app);
        // After the first start, didBenchmark is true and lowSpecDevice is true exactly when
        // YearClass reports a year before 2013.
        assertTrue(prefs.getDidBenchmark().get());
        assertEquals(YearClass.get(app) < 2013, prefs.getLowSpecDevice().get());

        // A single tap opens the editor with just that app, given by package name and launcher
        // activity class.
        TestApps.row(list(main), "Camera").performClick();
        AppEntry[] apps = editorApps(main);
        assertEquals(1, apps.length);
        assertEquals("com.test.camera", apps[0].getPackageName());
        assertEquals("com.test.camera.Main", apps[0].getClassName());
    }

    @Test
    public void emptyAppListShowsErrorAndRetryReloads() {
        TestApps.pauseFrames();
        // The app's own launcher activity is the only one; without it the list is empty.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, MainActivity_.class));
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        TestApps.settle();
        // The error view and the list swap visibility: while the app list is empty the error is
        // shown and the list is gone.
        View error = startPage(main).findViewById(R.id.viewError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, list(main).getVisibility());

        TestApps.install("Mail");
        // Tapping the error view reloads, which now finds Mail, and looking up the Mail row checks
        // that it is listed.
        error.performClick();
        TestApps.settle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, list(main).getVisibility());
        TestApps.row(list(main), "Mail");
    }

    @Test
    public void multiSelectOpensEditorWithSelection() {
        TestApps.install("Camera", "Mail", "Notes");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        TestApps.settle();
        RecyclerView list = list(main);
        LauncherAppListAdapter adapter = (LauncherAppListAdapter) list.getAdapter();
        View customize = startPage(main).findViewById(R.id.buttonCustomize);

        // long press, select all, select none: an empty selection only toasts
        TestApps.row(list, "Mail").performLongClick();
        TestApps.settle();
        // A long press enters selection mode: Customize appears and the pressed app is the
        // selected item.
        assertEquals(View.VISIBLE, customize.getVisibility());
        assertEquals("com.test.mail", adapter.getSelectedItems().get(0).getPackageName());
        header(list).findViewById(R.id.textViewSelectAll).performClick();
        // The item count minus two gives the app rows, since positions 0 and 1 are not apps.
        // Select all toggles, so the second tap clears the selection.
        int all = adapter.getItemCount() - 2;
        assertEquals(all, adapter.getSelectedItems().size());
        header(list).findViewById(R.id.textViewSelectAll).performClick();
        assertEquals(0, adapter.getSelectedItems().size());
        customize.performClick();
        assertEquals(app.getString(R.string.error_multiselect_none), ShadowToast.getTextOfLatestToast());
        // An empty selection starts no activity, so nothing is queued.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // select all, Customize -> editor with every app
        header(list).findViewById(R.id.textViewSelectAll).performClick();
        customize.performClick();
        assertEquals(all, editorApps(main).length);
        // Opening the editor leaves selection mode, which hides Customize again.
        assertEquals(View.GONE, customize.getVisibility());

        // cancel leaves selection mode
        TestApps.row(list, "Camera").performLongClick();
        TestApps.settle();
        // The header's cancel clears the selection and hides Customize.
        header(list).findViewById(R.id.textViewCancel).performClick();
        TestApps.settle();
        assertEquals(View.GONE, customize.getVisibility());
        assertEquals(0, adapter.getSelectedItems().size());

        // the `open` menu item -> editor with the selection
        TestApps.row(list, "Notes").performLongClick();
        // With only Notes selected, the open menu item starts the editor with that selection.
        shadowOf(main).clickMenuItem(R.id.open);
        AppEntry[] apps = editorApps(main);
        assertEquals("com.test.notes", apps[0].getPackageName());
        TestApps.settle();
        assertEquals(View.GONE, customize.getVisibility());
    }

    @Test
    public void aboutScreenActions() {
        TestApps.pauseFrames();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, AboutActivity_.intent(app).get()).setup().get();

        // Contact opens a chooser wrapping a SENDTO intent with a mailto URI.
        about.findViewById(R.id.contactMe).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        about.findViewById(R.id.support2).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getData() != null);

        about.findViewById(R.id.restorePurchase).performClick();
        // Restore purchase only shows a toast. After purchase and settling, checkForPrime still
        // reports false.
        assertEquals(app.getString(R.string.about_restore_soon), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.purchase).performClick();
        TestApps.settle();
        assertFalse(BillingManagerSingleton.getInstance(app).checkForPrime());

        // The close image finishes the activity.
        about.findViewById(R.id.imageViewClose).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * Returns the view of the first FragmentMainCustomize among the attached fragments, or fails
     * the test.
     */
    private static View startPage(MainActivity_ main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMainCustomize) return fragment.getView();
        }
        throw new AssertionError("no Start page");
    }

    private static RecyclerView list(MainActivity_ main) {
        return startPage(main).findViewById(R.id.recyclerView);
    }

    /**
     * Position 1 holds the header with the select all and cancel controls.
     */
    private static View header(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static void assertStarted(MainActivity_ main, Class<?> activity) {
        assertEquals(activity.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the next started activity, so each call checks a new start, and fails unless it
     * targets AdaptActivity_.
     */
    private static AppEntry[] editorApps(MainActivity_ main) {
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(AdaptActivity_.class.getName(), editor.getComponent().getClassName());
        return new Gson().fromJson(editor.getStringExtra("data"), AppEntry[].class);
    }
}
