/*
 * Gives IconExporter's threading annotations their effect. Each override sends the base method to
 * the UI thread or to a background executor, so the chain exportIcons, exportInBackground,
 * showExportResult runs on the right threads. Instances come from create, which fills the
 * inherited context before any export.
 */
package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import pl.torrotec.adapticons.model.IconConfig;

public final class ThreadedIconExporter extends IconExporter {

    private Context rootContext;

    private ThreadedIconExporter(Context context) {
        rootContext = context;
        // This fills the inherited context field that the base class uses for dialogs, strings and
        // resources. It must run before any export.
        init_();
    }

    public static ThreadedIconExporter create(Context context) {
        return new ThreadedIconExporter(context);
    }

    private void init_() {
        context = this.rootContext;
    }

    @Override
    public void exportIcons(final Activity activity, final ArrayList<IconConfig> iconConfigs, final boolean finishActivityAfterExport) {
        // The base method creates a dialog, so the call is run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ThreadedIconExporter.super.exportIcons(activity, iconConfigs, finishActivityAfterExport);
            }
        }, 0L);
    }

    @Override
    void showExportResult(final ProgressDialog progressDialog, final File iconFile,
                          final ArrayList<IconConfig> errorConfigs) {
        // This is reached from the background loop, so the dialog work is moved back to the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ThreadedIconExporter.super.showExportResult(progressDialog, iconFile, errorConfigs);
            }
        }, 0L);
    }

    @Override
    void exportInBackground(final ArrayList<IconConfig> iconConfigs, final ProgressDialog progressDialog) {
        // The render-and-write loop runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ThreadedIconExporter.super.exportInBackground(iconConfigs, progressDialog);
                } catch (Throwable e) {
                    // Throwables escaping the base loop go to the default uncaught handler instead
                    // of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
