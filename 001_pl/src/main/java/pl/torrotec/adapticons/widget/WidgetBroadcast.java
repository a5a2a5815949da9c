/*
 * Takes an icon, package name and label for a widget id from a broadcast and writes the icon to
 * that widget's PNG file. It then saves the config, redraws the widget and notifies IconBroadcast
 * with type "widget". Intents that lack an icon extra, a valid widget id or a package name are
 * ignored.
 */
package pl.torrotec.adapticons.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import pl.torrotec.adapticons.utils.IconBroadcast;

public class WidgetBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("icon")) {
            return;
        }

        int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }

        Bitmap bitmap = intent.getParcelableExtra("icon");
        String packageName = intent.getStringExtra("packageName");
        String name = intent.getStringExtra("name");
        // The label may be null; only a missing package name stops the update.
        if(packageName == null) {
            return;
        }

        File cacheDir = new File(context.getCacheDir() + "/../widgeticons/");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File iconFile = new File(cacheDir, "widget_" + appWidgetId + ".png");
        // A new icon replaces the one an earlier broadcast wrote.
        try {
            // Any failure while writing, including a null bitmap, is only printed. The config
            // below is still saved and the widget is still redrawn.
            iconFile.createNewFile();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            try (FileOutputStream fileOutputStream = new FileOutputStream(iconFile, false)) {
                fileOutputStream.write(stream.toByteArray());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("WidgetBroadcastxxx", "packageName: " + packageName);
        // Saved before updateWidget, because that method reads the config back from preferences.
        IconWidgetConfigureActivity.saveWidgetConfig(context, appWidgetId, name, packageName);
        IconWidget.updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
        Intent broadcast = new Intent(context, IconBroadcast.class);
        broadcast.putExtra("type", "widget");
        context.sendBroadcast(broadcast);
    }
}
