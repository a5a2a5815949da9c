package pl.torrotec.adapticons.utils;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.model.MaskShape;
import pl.torrotec.adapticons.widget.IconWidget;
import pl.torrotec.adapticons.widget.WidgetBroadcast;

/**
 * Static helpers: icon rendering, the launcher app list, pinning and saving shortcuts, export
 * files and small reflection and Base64 helpers.
 */
public class IconUtils {

    /** Every rendered icon is this many pixels square; the shape size is a percentage of it. */
    public static final int ICON_SIZE = 192;

    /** Imported images are halved while both sides stay at least this size. */
    private static final int DECODE_SIZE = 512;

    /**
     * Draws the icon for one config: the background (colour, or the image scaled by
     * backgroundScale % and moved by the background offsets), the long shadow and the app icon at
     * iconSize + 10 % moved by the icon offsets, all cut to the shape's mask rotated by
     * shapeRotation degrees. MaskShape.NONE draws the icon alone on the whole canvas. Without a
     * cached icon bitmap the icon is loaded synchronously from getIconUri(); a failed load throws.
     */
    public static Bitmap renderIcon(Resources resources, IconConfig config, ImageLoader imageLoader) {
        Bitmap icon = config.getIcon();
        if (icon == null)
            icon = imageLoader.loadImageSync(config.getIconUri());
        if (icon == null)
            throw new IllegalStateException("Unable to load icon " + config.getIconUri());

        boolean shaped = config.getShape() != MaskShape.NONE;
        int size = shaped ? ICON_SIZE * config.getShapeSize() / 100 : ICON_SIZE;
        float left = (ICON_SIZE - size) / 2f;
        RectF shapeRect = new RectF(left, left, left + size, left + size);

        Bitmap result = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (shaped) {
            Bitmap background = config.getBackgroundImage();
            if (config.getFillType() == IconConfig.FillType.IMAGE && background != null) {
                // The image first covers the shape, then backgroundScale % resizes it around the
                // shape's centre.
                float scale = Math.max(size / (float) background.getWidth(), size / (float) background.getHeight())
                        * config.getBackgroundScale() / 100f;
                canvas.drawBitmap(background, null, centredRect(shapeRect, background.getWidth() * scale,
                        background.getHeight() * scale, config.getBackgroundOffsetX(), config.getBackgroundOffsetY()), paint);
            } else {
                // The whole canvas, so a rotated mask is filled too.
                canvas.drawColor(config.getBackgroundColor());
            }
        }

        float iconScale = size * (config.getIconSize() + 10) / 100f / Math.max(icon.getWidth(), icon.getHeight());
        RectF iconRect = centredRect(shapeRect, icon.getWidth() * iconScale, icon.getHeight() * iconScale,
                config.getIconOffsetX(), config.getIconOffsetY());

        if (shaped && config.hasLongShadow()) {
            // Long shadow: the icon's silhouette in black, dragged diagonally to the bottom right.
            Bitmap shadow = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            Canvas shadowCanvas = new Canvas(shadow);
            Paint silhouette = new Paint(Paint.FILTER_BITMAP_FLAG);
            silhouette.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
            for (int i = 1; i < ICON_SIZE; i++) {
                RectF step = new RectF(iconRect);
                step.offset(i, i);
                shadowCanvas.drawBitmap(icon, null, step, silhouette);
            }
            // The editor shows longShadowOpacity inverted (0 reads 100 %), so it is drawn that way.
            Paint shadowPaint = new Paint();
            shadowPaint.setAlpha(255 - config.getLongShadowOpacity());
            canvas.drawBitmap(shadow, 0, 0, shadowPaint);
            shadow.recycle();
        }

        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (config.isBlackWhite()) {
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0);
            iconPaint.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        canvas.drawBitmap(icon, null, iconRect, iconPaint);

        if (shaped) {
            // Only the opaque area of the mask drawable is kept.
            Bitmap mask = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            maskCanvas.rotate(config.getShapeRotation(), shapeRect.centerX(), shapeRect.centerY());
            Drawable maskDrawable = resources.getDrawable(config.getShape().getMaskResource());
            Rect bounds = new Rect();
            shapeRect.round(bounds);
            maskDrawable.setBounds(bounds);
            maskDrawable.draw(maskCanvas);
            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, 0, 0, maskPaint);
            mask.recycle();
        }
        return result;
    }

    private static RectF centredRect(RectF in, float width, float height, float dx, float dy) {
        float x = in.centerX() - width / 2 + dx;
        float y = in.centerY() - height / 2 + dy;
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * One entry per package with a MAIN/LAUNCHER activity, sorted by label. The class name is the
     * launcher activity's and adaptive marks an adaptive icon.
     */
    public static ArrayList<AppEntry> listLauncherApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ArrayList<AppEntry> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcherIntent, 0)) {
            AppEntry app = new AppEntry();
            app.setLabel(String.valueOf(info.loadLabel(pm)));
            app.setPackageName(info.activityInfo.packageName);
            app.setClassName(info.activityInfo.name);
            app.setAdaptive(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasAdaptiveIcon(pm, info.activityInfo.applicationInfo));
            if (!apps.contains(app))
                apps.add(app);
        }
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry a, AppEntry b) {
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        return apps;
    }

    /**
     * Reads the icon as AdaptiveIconImageDownloader does; PackageManager.getApplicationIcon would
     * wrap a plain icon in an adaptive one.
     */
    static boolean hasAdaptiveIcon(PackageManager pm, ApplicationInfo info) {
        try {
            return pm.getResourcesForApplication(info).getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXHIGH, null) instanceof AdaptiveIconDrawable;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a public static int field by name, e.g. a drawable id from ResourceIds; a missing
     * field gives defaultValue.
     */
    public static int readStaticIntField(String name, Class<?> fieldOwner, int defaultValue) {
        try {
            return fieldOwner.getField(name).getInt(null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An intent that starts the app's launcher activity; without a class name the package's own
     * launch activity is used.
     */
    public static Intent createLaunchIntent(Context context, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent launchIntent = TextUtils.isEmpty(className) ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (!TextUtils.isEmpty(className))
            intent.setComponent(new ComponentName(packageName, className));
        else if (launchIntent != null)
            intent.setComponent(launchIntent.getComponent());
        else
            intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    private static Intent createLaunchIntent(Context context, IconConfig config) {
        return createLaunchIntent(context, config.getApp().getPackageName(), config.getApp().getClassName());
    }

    /**
     * Asks the launcher (API 26+) to pin a shortcut with the rendered icon. When it is placed,
     * IconBroadcast gets type "shortcut". Throws when the launcher refuses the request.
     */
    public static void requestPinShortcut(Context context, IconConfig config) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, config.getApp().getPackageName() + "_" + System.currentTimeMillis())
                .setShortLabel(config.getApp().getLabel())
                .setIcon(Icon.createWithBitmap(renderIcon(context.getResources(), config, ImageLoader.getInstance())))
                .setIntent(createLaunchIntent(context, config))
                .build();
        Intent callback = new Intent(context, IconBroadcast.class);
        callback.putExtra("type", "shortcut");
        PendingIntent pendingCallback = PendingIntent.getBroadcast(context, 0, callback,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (!shortcutManager.requestPinShortcut(shortcut, pendingCallback.getIntentSender()))
            throw new IllegalStateException("Pinning shortcuts is not supported");
    }

    /**
     * Asks the launcher (API 26+) to pin an IconWidget. When it is placed, WidgetBroadcast gets
     * the widget id with the rendered icon, package name and label. Throws when refused.
     */
    public static void requestPinWidget(Context context, IconConfig config) {
        Intent callback = new Intent(context, WidgetBroadcast.class);
        callback.putExtra("icon", renderIcon(context.getResources(), config, ImageLoader.getInstance()));
        callback.putExtra("packageName", config.getApp().getPackageName());
        callback.putExtra("name", config.getApp().getLabel());
        // Mutable, so the launcher can add EXTRA_APPWIDGET_ID.
        PendingIntent pendingCallback = PendingIntent.getBroadcast(context, 1, callback,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (!AppWidgetManager.getInstance(context).requestPinAppWidget(new ComponentName(context, IconWidget.class), null, pendingCallback))
            throw new IllegalStateException("Pinning widgets is not supported");
    }

    /**
     * Legacy (below API 26) home-screen shortcut through the launcher's INSTALL_SHORTCUT broadcast.
     */
    public static void sendInstallShortcutBroadcast(Context context, IconConfig config) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createLaunchIntent(context, config));
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, config.getApp().getLabel());
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, renderIcon(context.getResources(), config, ImageLoader.getInstance()));
        context.sendBroadcast(install);
    }

    /**
     * Writes the bitmap as a new PNG file in the app's external files folder "png" and returns it.
     */
    public static File exportIconToPng(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getExternalFilesDir(null), "png");
        if (!dir.exists())
            dir.mkdirs();
        File file = File.createTempFile("icon_", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Lists the labels of the icons that failed to export in a dialog; safe to call from a
     * background thread.
     */
    public static void showExportErrors(final Context context, ArrayList<IconConfig> errorConfigs) {
        final StringBuilder message = new StringBuilder();
        for (IconConfig config : errorConfigs)
            message.append(config.getApp().getLabel()).append('\n');
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.error_unexpected)
                        .setMessage(message.toString().trim())
                        .setNegativeButton(R.string.close, null)
                        .show();
            }
        });
    }

    /**
     * Decodes an image, sampled down by powers of two toward DECODE_SIZE.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, ContentResolver resolver) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= DECODE_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= DECODE_SIZE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    /**
     * The first key in the image loader's memory cache, or null when it is empty.
     */
    public static String getFirstCachedKey() {
        Collection<String> keys = ImageLoader.getInstance().getMemoryCache().keys();
        return keys.isEmpty() ? null : keys.iterator().next();
    }

    public static byte[] encodeBase64(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
