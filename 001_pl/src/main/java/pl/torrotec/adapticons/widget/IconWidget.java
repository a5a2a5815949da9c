/*
 * Home-screen widget provider that shows one chosen app as a label and an icon, and launches that
 * app when tapped. Each widget id gets its label and package name from the shared preferences that
 * IconWidgetConfigureActivity writes. Its icon comes from a PNG named widget_<id>.png in a
 * widgeticons folder beside the cache directory. updateWidget is the one path that builds the
 * RemoteViews: the system's update callback calls it for each id, and the configure activity and
 * WidgetBroadcast call it after saving new data. Deleting a widget removes both its preferences
 * and its icon file.
 */
package pl.torrotec.adapticons.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.IconUtils;

public class IconWidget extends AppWidgetProvider {

    /**
     * Builds and pushes the view for one widget id. The config must already be saved, because a
     * missing entry reads back as empty strings.
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        final ImageLoader imageLoader = ImageLoader.getInstance();
        AppEntry app = IconWidgetConfigureActivity.loadWidgetConfig(context, appWidgetId);
        final Intent shortcutIntent = IconUtils.createLaunchIntent(context, app.getPackageName(), app.getClassName());
        // Request code 0 with FLAG_CANCEL_CURRENT means any existing matching pending intent is
        // cancelled and replaced by one that holds this launch intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, shortcutIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_icon);
        views.setTextViewText(R.id.textView, app.getLabel());


        // An unconfigured id has an empty package name, so no tap target is set for it.
        if(!TextUtils.isEmpty(app.getPackageName())) {
            views.setOnClickPendingIntent(R.id.content, pendingIntent);
        }

        // Widget icons are stored in a folder beside the cache directory
        File cacheDir = new File(context.getCacheDir() + "/../widgeticons/");
        final File iconFile = new File(cacheDir, "widget_" + appWidgetId + ".png");
        if(iconFile.exists()) {
            // The load is asynchronous. Both result callbacks change the shared views object and
            // push it again, so the widget is updated a second time once the file is decoded or
            // fails to load.
            imageLoader.loadImage("file:///" + iconFile.getAbsolutePath(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    views.setImageViewResource(R.id.imageView, R.drawable.ic_launcher_big);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    views.setImageViewBitmap(R.id.imageView, bitmap);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } else {
            views.setImageViewResource(R.id.imageView, R.drawable.ic_launcher_big);
        }


        // Pushed at once so the label and tap target appear without waiting for the icon. When the
        // file exists, the icon is set only by the later callback.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each id's preferences and icon file are removed. A failure on one file is printed, and
        // the loop goes on to the next id.
        for (int appWidgetId : appWidgetIds) {
            IconWidgetConfigureActivity.deleteWidgetConfig(context, appWidgetId);
            try {
                File cacheDir = new File(context.getCacheDir() + "/../widgeticons/");
                File iconFile = new File(cacheDir, "widget_" + appWidgetId + ".png");
                if (iconFile.exists()) {
                    iconFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Rebuilds every id the system asks for, and each call reads its own saved config.
        for (int appWidgetId : appWidgetIds) {

            updateWidget(context, appWidgetManager, appWidgetId);


        }
    }


}
