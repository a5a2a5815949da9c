/*
 * Configuration screen for the icon widget. It reuses ResultActivity's app and icon picker. When
 * an icon is chosen, it writes the icon PNG, saves the app label and package name for the widget
 * id, redraws the widget and returns RESULT_OK. Its static helpers own the per-widget shared
 * preferences, kept in a file named after IconWidget's class, and IconWidget and WidgetBroadcast
 * use them too.
 */
package pl.torrotec.adapticons.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.androidannotations.annotations.EActivity;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.ResultActivity;
import pl.torrotec.adapticons.model.AppEntry;

@EActivity(R.layout.activity_result)
public class IconWidgetConfigureActivity extends ResultActivity {

    /**
     * Stays INVALID_APPWIDGET_ID until initViews reads the id from the launching intent.
     * onIconPicked uses it in the icon file name and in the preference keys.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void initViews() {
        super.initViews();
        // When the intent has no extras, the id keeps its invalid default and the screen is not
        // closed.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish();
            }
        }
    }

    /**
     * Only the label and package name are read back, and missing keys give empty strings. The keys
     * embed the id, so for id 7 it reads appwidget_7_name and appwidget_7_packagename.
     */
    public static AppEntry loadWidgetConfig(Context context, int appWidgetId) {
        AppEntry appEntry = new AppEntry();
        SharedPreferences prefs = context.getSharedPreferences(IconWidget.class.getName(), Context.MODE_PRIVATE);
        appEntry.setLabel(prefs.getString("appwidget_" + appWidgetId + "_name", ""));
        appEntry.setPackageName(prefs.getString("appwidget_" + appWidgetId + "_packagename", ""));
        Log.d("IconConfigurexxx", "get packageName: " + appEntry.getPackageName());
        return appEntry;
    }

    // Stores the app name and package name for this widget
    public static void saveWidgetConfig(Context context, int appWidgetId, String name, String packageName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IconWidget.class.getName(), Context.MODE_PRIVATE).edit();
        editor.putString("appwidget_" + appWidgetId + "_packagename", packageName);
        editor.putString("appwidget_" + appWidgetId + "_name", name);
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // loadWidgetConfig call made right after sees the new values.
        editor.apply();
        Log.d("IconConfigurexxx", "save packageName: " + packageName);
    }

    /**
     * Removes the same two keys that saveWidgetConfig writes. Removing a key that is not present
     * has no effect.
     */
    public static void deleteWidgetConfig(Context context, int appWidgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(IconWidget.class.getName(), Context.MODE_PRIVATE).edit();
        editor.remove("appwidget_" + appWidgetId + "_packagename");
        editor.remove("appwidget_" + appWidgetId + "_name");
        editor.apply();
    }

    @Override
    public void onIconPicked(Bitmap iconBitmap, String packageName, String name, Intent shortcutIntent) {
        super.onIconPicked(iconBitmap, packageName, name, shortcutIntent);
        File cacheDir = new File(getCacheDir() + "/../widgeticons/");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File iconFile = new File(cacheDir, "widget_" + widgetId + ".png");
        // An icon file that already exists for this id is left as it is; only the config below is
        // rewritten.
        if(!iconFile.exists()) {
            try {
                iconFile.createNewFile();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // The bitmap is encoded to PNG in memory first and then written in one go. The
                // false flag truncates the file created above.
                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(iconFile, false)) {
                    fileOutputStream.write(stream.toByteArray());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The config is saved before updateWidget because that method reads it back from
        // preferences.
        saveWidgetConfig(this, widgetId, name, packageName);
        IconWidget.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The id in the result tells the widget host which widget was configured.
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
