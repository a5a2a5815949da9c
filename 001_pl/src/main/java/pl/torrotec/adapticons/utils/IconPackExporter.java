/*
 * Builds an icon-pack APK from the given icon configurations and hands it to the system installer.
 * exportIconPack shows a progress dialog and starts doExport. doExport copies a template APK out
 * of the assets, renders each icon to a PNG, writes appfilter.xml and drawable.xml, merges those
 * files into the template's zip entries and writes the result to signed.apk. It then signs that
 * into iconpack.apk with a keystore also copied from the assets. installApk deletes the
 * intermediate files and starts installation, while any exception in doExport ends in
 * showExportError. The path fields are set by doExport and read by the other steps, so those steps
 * only work after it has set them.
 */
package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import kellinwood.security.zipsigner.ZipSigner;
import kellinwood.security.zipsigner.optional.CustomKeySigner;
import kellinwood.security.zipsigner.optional.PasswordObfuscator;
import kellinwood.zipio.ZioEntry;
import kellinwood.zipio.ZipInput;
import kellinwood.zipio.ZipOutput;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.IconConfig;

@EBean
public class IconPackExporter {

    @RootContext
    Activity activity;

    /**
     * Working paths for one export, assigned in doExport: iconPackDir holds the APK files and
     * keystore, and exportDir mirrors the paths the added files take inside the APK.
     */
    private File iconPackDir;
    private File exportDir;
    private File assetsDir;
    private File drawableDir;
    private File apkFile;
    private File signedApkFile;
    private File keystoreFile;

    /**
     * True when some icons will be missing from the pack, either because the caller said so or
     * because rendering failed; installApk leaves the activity open when it is set.
     */
    private boolean hasUnexportedIcons;

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * iconCount is one past the last written index, as addIconsToZip passes it, so the loop lists
     * icon_1 to icon_(iconCount-1). With three icons rendered, iconCount is 4 and three items are
     * written; an iconCount of 1 gives the category with no items.
     */
    String buildDrawableXml(int iconCount) {
        //language=XML
        StringBuilder drawableBuilder = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<resources>\n" +
                        "    <version>1</version>\n" +
                        "\n" +
                        "    <category title=\"New Icons\" />");

        for (int i = 1; i < iconCount; i++) {
            drawableBuilder.append("<item drawable=\"icon_" + i + "\" />");
        }

        drawableBuilder.append("</resources>");

        return drawableBuilder.toString();
    }

    String buildAppFilterXml(ArrayList<IconConfig> icons){
        //language=XML
        StringBuilder appFilterBuilder = new StringBuilder()
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<resources>\n\n");

        // Each icon's icon-pack index is the file index set in addIconsToZip.
        // An app with no launcher activity has no component for a launcher to map, so it is left
        // out.
        for (IconConfig iconConfig : icons) {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(iconConfig.getApp().getPackageName());
            if (launchIntent == null)
                continue;
            // ComponentName.toString gives the ComponentInfo{package/class} form, which becomes
            // the component attribute.
            appFilterBuilder.append("<item" +
                    " component=\""+launchIntent.getComponent() +"\"" +
                    " drawable=\"icon_" +iconConfig.getIconPackIndex()+ "\"" +
                    "/>\n");
        }

        appFilterBuilder.append("\n</resources>");

        return appFilterBuilder.toString();
    }

    /**
     * Renders each icon into drawableDir, writes both XML files into assetsDir, then adds the
     * files of those two directories to the template's entry map. It returns the icons that threw
     * while rendering or saving. Such an icon is recorded instead of ending the export, and its
     * PNG slot goes to the next icon.
     */
    ArrayList<IconConfig> addIconsToZip(ZipInput input, ArrayList<IconConfig> icons) throws IOException {
        ArrayList<IconConfig> failedIcons = new ArrayList<>();
        int i = 1;
        for (IconConfig iconConfig : icons) {
            try {

                // The index is stored as the icon-pack index before rendering so buildAppFilterXml
                // can link the app to icon_<i>. The index only advances on success, so a failed
                // icon's index is reused by the next one.
                iconConfig.setIconPackIndex(i);

                Bitmap rendered = IconUtils.renderIcon(activity.getResources(), iconConfig, imageLoader);
                saveIcon("icon_" + i + ".png", rendered);

                i++;
            } catch (Exception e) {
                e.printStackTrace();
                failedIcons.add(iconConfig);
            }
        }

        // Failed icons are left out of appfilter.xml: their index went to the next icon.
        ArrayList<IconConfig> exported = new ArrayList<>(icons);
        exported.removeAll(failedIcons);
        writeTextFile("appfilter.xml", buildAppFilterXml(exported));
        writeTextFile("drawable.xml", buildDrawableXml(i));

        ArrayList<File> list = new ArrayList<>();
        // Only direct children are collected, and directories among them are skipped below, so
        // files nested deeper are not packed.
        list.addAll(Arrays.asList(assetsDir.listFiles()));
        list.addAll(Arrays.asList(drawableDir.listFiles()));

        String exportDirPath = exportDir.getAbsolutePath();
        for (File f : list) {
            if (f.isDirectory())
                continue;

            // With exportDir /d/iconpack/export, /d/iconpack/export/assets/appfilter.xml becomes
            // assets/appfilter.xml; substring(1) drops the slash left after the prefix is removed.
            String relpath = f.getAbsolutePath().replace(exportDirPath, "").substring(1);
            ZioEntry entry = new ZioEntry(relpath, f.getAbsolutePath());
            // Using the path as the key replaces any template entry at the same path, so the
            // pack's own files take the place of the template's.
            input.getEntries().put(relpath, entry);
        }

        return failedIcons;
    }

    /**
     * Runs on the UI thread because it creates and shows a dialog, built on the injected activity.
     * The dialog cannot be cancelled and stays until installApk or showExportError dismisses it.
     */
    @UiThread
    public void exportIconPack(final Activity activity, final ArrayList<IconConfig> icons, boolean hasUnexported) {
        hasUnexportedIcons = hasUnexported;
        ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.activity.getString(R.string.export_png_pleasewait));
        progressDialog.show();
        doExport(icons, progressDialog);
    }

    @UiThread
    void showExportError(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(activity, R.string.error_iconpack_export, Toast.LENGTH_LONG).show();
    }

    /**
     * Leaves an empty file at the path, deleting an existing one first, so each export starts from
     * empty files.
     */
    void recreateFile(File file) throws IOException {
        if (file.exists())
            file.delete();
        file.createNewFile();
    }

    /**
     * Writes the bitmap as PNG into drawableDir, replacing any file of that name;
     * try-with-resources closes the stream even if compress throws.
     */
    void saveIcon(String name, Bitmap bitmap) throws IOException {
        File file = new File(drawableDir, name);
        if (!file.exists())
            file.createNewFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        }
    }

    /**
     * Copies an asset to dest in 1 KB chunks. An IOException is printed and not rethrown, so the
     * caller carries on and only meets a missing or short copy when it later reads dest.
     */
    void copyAsset(String filename, File dest) {
        AssetManager assetManager = activity.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);

            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void writeTextFile(String name, String content) throws IOException {
        File file = new File(assetsDir, name);
        if (!file.exists())
            file.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(content.getBytes());
        fileOutputStream.close();
    }

    /**
     * Runs off the UI thread because it renders, copies and signs files. An exception from any
     * step ends the export in showExportError; on success installApk closes the dialog.
     */
    @Background
    void doExport(final ArrayList<IconConfig> icons, final ProgressDialog progressDialog) {
        try {
            iconPackDir = new File(activity.getExternalFilesDir(null) + "/iconpack/");

            if (iconPackDir.exists())
                iconPackDir.delete();
            iconPackDir.mkdirs();

            exportDir = new File(iconPackDir, "/export/");
            if (!exportDir.exists())
                exportDir.mkdirs();

            assetsDir = new File(exportDir, "/assets/");
            if (!assetsDir.exists())
                assetsDir.mkdirs();

            drawableDir = new File(exportDir, "/res/drawable-nodpi-v4/");
            if (!drawableDir.exists())
                drawableDir.mkdirs();

            // ZipInput.read is given a file path, so the template APK is first copied from the
            // assets to disk.
            apkFile = new File(iconPackDir, "app-release.apk");
            recreateFile(apkFile);
            copyAsset("app-release.apk", apkFile);

            signedApkFile = new File(iconPackDir, "signed.apk");
            recreateFile(signedApkFile);
            ZipInput apkSource = ZipInput.read(apkFile.getAbsolutePath());
            ZipOutput apkDest = new ZipOutput(signedApkFile);

            ArrayList<IconConfig> failedIcons = addIconsToZip(apkSource, icons);

            // Setting the flag before installApk keeps that method from finishing the activity,
            // which showExportErrors is given afterwards.
            if (failedIcons != null && failedIcons.size() > 0)
                hasUnexportedIcons = true;

            // Every entry in the merged map, whether from the template or added by addIconsToZip,
            // goes into signed.apk, which is not yet signed at this point.
            for (Map.Entry<String, ZioEntry> e : apkSource.getEntries().entrySet()) {
                apkDest.write(e.getValue());
                InputStream is = e.getValue().getInputStream();
                byte[] buffer = new byte[4048];
                while (is.available() > 0) {
                    try {
                        int read = is.read(buffer);
                        if (read > 0)
                            apkDest.writeBytes(buffer, 0, read);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Closing completes signed.apk before the signer reads it.
            apkDest.close();

            //Sign the new APK

            File newApkFile = new File(iconPackDir, "iconpack.apk");
            recreateFile(newApkFile);

            ZipSigner zipSigner = new ZipSigner();


            // The signing keystore is copied to a file because the password helpers and signZip
            // take its path.
            keystoreFile = new File(iconPackDir, "key.jks");
            recreateFile(keystoreFile);
            copyAsset("iconpack.jks", keystoreFile);

            String encodedKeystorePassword = PasswordObfuscator.getInstance().encodeKeystorePassword(keystoreFile.getAbsolutePath(), "iconpack");

            String encodedKeyPassword = PasswordObfuscator.getInstance().encodeAliasPassword(keystoreFile.getAbsolutePath(), "iconpack", "iconpack");

            char[] password = PasswordObfuscator.getInstance().decodeKeystorePassword(keystoreFile.getAbsolutePath(), encodedKeystorePassword);

            char[] keyPassword = PasswordObfuscator.getInstance().decodeAliasPassword(keystoreFile.getAbsolutePath(), "iconpack", encodedKeyPassword);

            // Signs signed.apk into iconpack.apk, the file installApk builds its URI from;
            // installApk is reached only if this did not throw.
            CustomKeySigner.signZip(zipSigner, keystoreFile.getAbsolutePath(), password,
                    "iconpack", keyPassword, "SHA1withRSA",
                    signedApkFile.getAbsolutePath(), newApkFile.getAbsolutePath()
            );

            installApk(progressDialog);

            if (failedIcons != null && failedIcons.size() > 0) {
                IconUtils.showExportErrors(activity, failedIcons);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showExportError(progressDialog);
        }
    }

    /**
     * Dismisses the dialog, deletes everything but iconpack.apk, then asks the system to install
     * it. A failed deletion is printed and does not stop installation.
     */
    @UiThread
    void installApk(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        File pathToApk = new File(iconPackDir, "iconpack.apk");

        // The authority must match a FileProvider declared for the app, otherwise getUriForFile
        // throws.
        Uri pathToApkUri = FileProvider.getUriForFile(activity, "pl.torrotec.adapticons.provider", pathToApk);

        try {
            IconUtils.deleteRecursively(exportDir);
            IconUtils.deleteRecursively(signedApkFile);
            IconUtils.deleteRecursively(apkFile);
            IconUtils.deleteRecursively(keystoreFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From Android O the user must allow this app as an install source;
        // canRequestPackageInstalls reports whether that has been done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // Check if we have the REQUEST_INSTALL_PACKAGES permission
            boolean permissionGranted = activity.getPackageManager().canRequestPackageInstalls();

            if (permissionGranted) {

                Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(pathToApkUri);
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(installIntent);
                // The activity is finished after the installer is launched only when every icon
                // made it into the pack.
                if (activity != null && !activity.isFinishing() && !hasUnexportedIcons)
                    activity.finish();

            } else {
                // Without that permission the user is sent to this app's unknown-sources screen,
                // with request code 5 to identify the result in onActivityResult.
                Toast.makeText(activity, R.string.export_apk_androido_info, Toast.LENGTH_LONG).show();
                final Intent intent = new Intent()
                        .setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                        .setData(Uri.parse(String.format("package:%s", activity.getPackageName())));

                activity.startActivityForResult(intent, 5);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }

        } else {

            // Below Android O three launches are tried in turn: ACTION_INSTALL_PACKAGE, then
            // ACTION_VIEW with the APK MIME type, then a chooser for the containing folder. Each
            // failure is printed before the next try, and only the first launch can finish the
            // activity.
            try {
                Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setData(pathToApkUri);
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(installIntent);
                if (activity != null && !activity.isFinishing() && !hasUnexportedIcons)
                    activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(pathToApkUri, "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(installIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.parse(pathToApk.getParent()), "resource/folder");
                        activity.startActivity(Intent.createChooser(installIntent, activity.getString(R.string.export_png_open)));
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }

                }
            }

        }


    }

}
