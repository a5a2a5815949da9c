/*
 * Renders icon configurations to PNG files and reports the outcome in dialogs. exportIcons shows a
 * progress dialog that the user cannot cancel and stores the activity and finish flag. It then
 * hands the configs to exportInBackground, which renders and writes each one in turn and collects
 * the ones that fail. showExportResult dismisses the progress dialog, offers the last written
 * file, and lists any failures. The annotated threads take effect through the subclass that
 * overrides these methods.
 */
package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.IconConfig;

@EBean
public class IconExporter {

    /**
     * Set by each exportIcons call and read later by the close button, so a newer export replaces
     * the activity that an older dialog would finish.
     */
    private Activity activity;

    @RootContext
    Context context;

    /**
     * This shared loader instance is handed to renderIcon for every config.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean finishActivity;

    @UiThread
    public void exportIcons(Activity activity, ArrayList<IconConfig> iconConfigs, boolean finishActivityAfterExport) {
        this.activity = activity;
        this.finishActivity = finishActivityAfterExport;
        final ProgressDialog pd = new ProgressDialog(context);
        // The dialog cannot be cancelled, so it stays up until showExportResult dismisses it.
        pd.setCancelable(false);
        pd.setMessage(context.getString(R.string.export_png_pleasewait));
        pd.show();

        exportInBackground(iconConfigs, pd);
    }

    @UiThread
    void showExportResult(final ProgressDialog progressDialog, final File iconFile, ArrayList<IconConfig> errorConfigs) {
        // iconFile holds only the most recent file returned by exportIconToPng. It is null when
        // the list is empty or no export succeeded, and then only the progress and error handling
        // below runs.
        if(iconFile != null){

            final String msg = context.getString(R.string.export_png_success) + iconFile.getAbsolutePath();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msg);
            builder.setTitle(R.string.export_png_success_title);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is finished only when the export was asked to finish it.
                    if(activity != null && !activity.isFinishing() && finishActivity) {
                        activity.finish();
                    }
                }
            });

            builder.setPositiveButton(R.string.export_png_open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A failure to start the chooser is printed and swallowed, so the click does
                    // not crash the app.
                    try {
                        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                        browseIntent.setDataAndType(Uri.parse(iconFile.getAbsolutePath()), "resource/folder");
                        context.startActivity(Intent.createChooser(browseIntent,
                                context.getString(R.string.export_png_open)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // The isShowing check avoids dismissing a dialog that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Errors are reported on their own, so a partial success shows both the success dialog and
        // the error list.
        if (errorConfigs != null && errorConfigs.size() > 0) {
            IconUtils.showExportErrors(context, errorConfigs);
        }
    }

    @Background
    void exportInBackground(ArrayList<IconConfig> iconConfigs, ProgressDialog progressDialog) {
        ArrayList<IconConfig> errorConfigs = new ArrayList<>();
        File iconFile = null;
        // Each config is tried on its own, so one failure does not stop the rest.
        for (IconConfig iconConfig : iconConfigs) {
            Bitmap iconBitmap = null;
            try {
                iconBitmap = IconUtils.renderIcon(context.getResources(), iconConfig, imageLoader);
                iconFile = IconUtils.exportIconToPng(context, iconBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                errorConfigs.add(iconConfig);
            } finally {
                // This runs on both success and failure. The bitmap stays null if rendering threw,
                // and it is not recycled twice.
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    iconBitmap.recycle();
                }
            }
        }

        showExportResult(progressDialog, iconFile, errorConfigs);
    }


}
