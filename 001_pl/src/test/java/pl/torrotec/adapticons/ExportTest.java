/*
 * Exercises the two exports offered by the editor's save dialog, PNG files and an installable icon
 * pack, for apps that TestApps installs under com.test. openEditorAndSave() opens the editor with
 * all of those apps, presses Save and taps the option by its title. Each test then settles until a
 * result dialog or a started intent appears and inspects the files under the external files dir.
 * Output is checked by decoding the PNGs, opening the APK as a zip and verifying its signature;
 * failures are found by matching the titles of error dialogs.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

import com.android.apksig.ApkVerifier;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.IconUtils;

/** Export PNG and export icon pack from the editor's save options. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * The application context, used for paths, strings and the shadow package manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void exportPngWritesDecodablePngs() throws Exception {
        TestApps.install("Mail", "Camera");
        // Two installed apps are expected to produce two PNGs.
        AdaptActivity_ editor = openEditorAndSave(R.string.export_png);
        TestApps.settleUntil(() -> exportResult() != null);

        // The PNGs are written to a png folder under the external files dir.
        File[] pngs = new File(app.getExternalFilesDir(null), "png").listFiles();
        assertEquals(2, pngs.length);
        for (File png : pngs) {
            byte[] bytes = Files.readAllBytes(png.toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            assertEquals(IconUtils.ICON_SIZE, bitmap.getWidth());
            assertEquals(IconUtils.ICON_SIZE, bitmap.getHeight());
        }
        // The success message names the folder that holds the PNGs.
        assertTrue(shadowOf(exportResult()).getMessage().toString().contains(pngs[0].getParent()));
        // "Keep the editor open" is unchecked, so closing the result ends the editor.
        exportResult().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApps.settle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void exportIconPackWritesSignedApkAndAsksInstaller() throws Exception {
        TestApps.install("Mail", "Camera");
        // Lets the package manager report that installs may be requested, so the editor can go on
        // to start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AdaptActivity_ editor = openEditorAndSave(R.string.export_iconpack);
        // Building and signing the APK happens after Save returns; the started installer intent
        // shows that it has finished.
        TestApps.settleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent install = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is handed over as a content Uri from the app's FileProvider, not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("pl.torrotec.adapticons.provider", install.getData().getAuthority());

        File apk = new File(app.getExternalFilesDir(null), "iconpack/iconpack.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            for (String entry : new String[]{"classes.dex", "resources.arsc", "AndroidManifest.xml"})
                assertNotNull(entry, zip.getEntry(entry));
            // The template's icon_N are 48 px placeholders; exported ones are rendered icons.
            assertEquals(IconUtils.ICON_SIZE, iconWidth(zip, 1));
            assertEquals(IconUtils.ICON_SIZE, iconWidth(zip, 2));
            String appfilter = read(zip, "assets/appfilter.xml");
            // Sorted by label: Camera is icon_1, Mail icon_2.
            assertTrue(appfilter, appfilter.contains("ComponentInfo{com.test.camera/com.test.camera.Main}\" drawable=\"icon_1\""));
            assertTrue(appfilter, appfilter.contains("ComponentInfo{com.test.mail/com.test.mail.Main}\" drawable=\"icon_2\""));
            String drawables = read(zip, "assets/drawable.xml");
            // Only two apps were exported, so icon_3 must not be listed.
            assertTrue(drawables.contains("icon_1") && drawables.contains("icon_2") && !drawables.contains("icon_3"));
        }
        // Capping the checked platform at 23 makes the v1 JAR signature the one that must verify;
        // any errors are shown if it fails.
        ApkVerifier.Result result = new ApkVerifier.Builder(apk).setMaxCheckedPlatformVersion(23).build().verify();
        assertTrue(result.getErrors().toString(), result.isVerified() && result.isVerifiedUsingV1Scheme());
        // The iconpack folder holds nothing but the APK.
        assertEquals(1, apk.getParentFile().list().length);
    }

    /**
     * An icon that fails to render is listed by label, while the others are still exported; an
     * app without a launcher activity gets no appfilter entry.
     */
    @Test
    public void iconThatFailsToRenderIsListedAndOthersExported() throws Exception {
        TestApps.install("Mail", "Ghost", "Tool");
        // Ghost has no icon the image loader can read, so renderIcon throws for it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(TestApps.packageOf("Ghost")).applicationInfo.icon = 0;
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        AdaptActivity_ editor = openEditorAndSave(R.string.export_png);
        // Ghost's failure shows as one error dialog whose message is its label, while the other
        // two PNGs are still written.
        TestApps.settleUntil(() -> errorDialogs().size() == 1);
        assertEquals("Ghost", shadowOf(errorDialogs().get(0)).getMessage().toString());
        assertEquals(2, new File(app.getExternalFilesDir(null), "png").list().length);

        String tool = TestApps.packageOf("Tool");
        // Removing Tool's Main activity leaves the app without a launcher activity while it is
        // still in the editor's list.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(tool, tool + ".Main"));
        save(editor, R.string.export_iconpack);
        // errorDialogs() also counts dismissed dialogs, so the icon pack run adds a second one.
        TestApps.settleUntil(() -> errorDialogs().size() == 2);
        assertEquals("Ghost", shadowOf(errorDialogs().get(1)).getMessage().toString());
        try (ZipFile zip = new ZipFile(new File(app.getExternalFilesDir(null), "iconpack/iconpack.apk"))) {
            // Ghost takes no number: Mail is icon_1, Tool is icon_2, and icon_3 keeps the
            // template's 48 px placeholder.
            assertEquals(IconUtils.ICON_SIZE, iconWidth(zip, 1));
            assertEquals(IconUtils.ICON_SIZE, iconWidth(zip, 2));
            assertEquals(48, iconWidth(zip, 3));
            String appfilter = read(zip, "assets/appfilter.xml");
            assertTrue(appfilter, appfilter.contains("com.test.mail.Main}\" drawable=\"icon_1\""));
            // Neither the app that failed nor the app without a launcher activity gets an
            // appfilter line.
            assertFalse(appfilter, appfilter.contains("com.test.ghost"));
            assertFalse(appfilter, appfilter.contains("com.test.tool"));
        }
        // The failure does not stop the export from reaching the installer.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(editor).getNextStartedActivity().getAction());
    }

    /** Opens the editor with the test apps, as the Start page's multi-select does, then Save. */
    private AdaptActivity_ openEditorAndSave(int option) {
        ArrayList<AppEntry> apps = IconUtils.listLauncherApps(app);
        // Drops the system's own apps from the listing, so only the installed test apps are
        // edited.
        apps.removeIf(entry -> !entry.getPackageName().startsWith("com.test."));
        String data = new Gson().toJson(apps);
        AdaptActivity_ editor = Robolectric.buildActivity(AdaptActivity_.class,
                AdaptActivity_.intent(app).data(data).get()).setup().get();
        // The icon list's adapter is set once the editor has loaded its apps; Save is pressed only
        // after that.
        TestApps.settleUntil(() -> editor.iconsRecycler.getAdapter() != null);
        save(editor, option);
        return editor;
    }

    /** Save in the toolbar, then the save option titled by option. */
    private static void save(AdaptActivity_ editor, int option) {
        shadowOf(editor).clickMenuItem(R.id.save);
        // The save options are filled in after the dialog shows; more than one child means the
        // list is populated.
        TestApps.settleUntil(() -> saveOptions() != null && saveOptions().getChildCount() > 1);
        TestApps.tapSaveOption(saveOptions(), editor.getString(option));
    }

    /** The list of the showing save dialog, or null. */
    private static RecyclerView saveOptions() {
        // The first showing dialog that contains a RecyclerView is taken as the save dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.recyclerView) != null)
                return dialog.findViewById(R.id.recyclerView);
        return null;
    }

    private AlertDialog exportResult() {
        // Matched by the PNG success title, and only while the dialog is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && app.getString(R.string.export_png_success_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                return (AlertDialog) dialog;
        return null;
    }

    private ArrayList<AlertDialog> errorDialogs() {
        ArrayList<AlertDialog> found = new ArrayList<>();
        // There is no isShowing check, so dismissed error dialogs stay counted and the count grows
        // across saves.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog
                    && app.getString(R.string.error_unexpected).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
                found.add((AlertDialog) dialog);
        return found;
    }


    private static int iconWidth(ZipFile zip, int n) throws Exception {
        // Each icon is stored in the APK as res/drawable-nodpi-v4/icon_N.png.
        byte[] png = readBytes(zip, "res/drawable-nodpi-v4/icon_" + n + ".png");
        return BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
    }

    private static byte[] readBytes(ZipFile zip, String entry) throws Exception {
        // The entry stream is closed after it has been read in full.
        try (InputStream in = zip.getInputStream(zip.getEntry(entry))) {
            return in.readAllBytes();
        }
    }

    private static String read(ZipFile zip, String entry) throws Exception {
        return new String(readBytes(zip, entry), StandardCharsets.UTF_8);
    }
}
