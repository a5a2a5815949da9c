/*
 * Runs IconPackExporter's steps on the threads their annotations name. exportIconPack,
 * showExportError and installApk are posted to the UI thread with no delay, and doExport goes to
 * the AndroidAnnotations background executor. Because the base methods call each other through
 * these overrides, one export moves from the UI thread to a background thread and back to the UI
 * thread for its result.
 */
package pl.torrotec.adapticons.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import pl.torrotec.adapticons.model.IconConfig;

public final class ThreadedIconPackExporter extends IconPackExporter {

    private Context context;

    private ThreadedIconPackExporter(Context context) {
        this.context = context;
        bindActivity();
    }

    public static ThreadedIconPackExporter create(Context context) {
        return new ThreadedIconPackExporter(context);
    }

    /**
     * The exporter needs an Activity for resources, assets, dialogs and intents; with any other
     * context, activity stays null and only a warning is logged.
     */
    private void bindActivity() {
        if (context instanceof Activity) {
            this.activity = (Activity) this.context;
        } else {
            Log.w("ExportAPK_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    @Override
    public void exportIconPack(final Activity activity, final ArrayList<IconConfig> icons, final boolean hasUnexported) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ThreadedIconPackExporter.super.exportIconPack(activity, icons, hasUnexported);
            }

        }, 0L);
    }

    @Override
    void showExportError(final ProgressDialog progressDialog) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ThreadedIconPackExporter.super.showExportError(progressDialog);
            }

        }, 0L);
    }

    @Override
    void doExport(final ArrayList<IconConfig> icons, final ProgressDialog progressDialog) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                // The base doExport catches only Exception, so any other Throwable escaping it is
                // passed to the default uncaught-exception handler instead of staying inside the
                // executor.
                try {
                    ThreadedIconPackExporter.super.doExport(icons, progressDialog);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void installApk(final ProgressDialog progressDialog) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ThreadedIconPackExporter.super.installApk(progressDialog);
            }

        }, 0L);
    }

}
