/*
 * Turns three custom URI schemes into in-memory PNG streams, so that installed apps' launcher
 * icons can be loaded by Universal Image Loader like any other image. The static builders make the
 * URIs, and the loader passes them to getStreamFromOtherSource. That method strips the scheme to
 * get a package name and asks PackageManager for the app's icon at xxhdpi. It then draws the whole
 * icon, only the adaptive foreground or only the adaptive background into a bitmap. It returns a
 * ContentLengthInputStream over the encoded bytes, or null when the package can't be read or the
 * drawable type isn't handled.
 */
package pl.torrotec.adapticons.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AdaptiveIconImageDownloader extends BaseImageDownloader {

    /**
     * The base class keeps this context, and getStreamFromOtherSource uses it for every
     * PackageManager lookup.
     */
    public AdaptiveIconImageDownloader(Context context) {
        super(context);
    }

    public static String packageIconUri(String packageName){
        return "packageIcon://" + packageName;
    }

    /**
     * On API 26 and later this URI yields only the foreground layer of an adaptive icon; on older
     * systems it is rewritten to the whole-icon scheme.
     */
    public static String adaptiveIconUri(String packageName){
        return "adaptiveIcon://" + packageName;
    }

    /**
     * This URI yields only the background layer, and has no fallback below API 26, where it ends
     * in null.
     */
    public static String adaptiveBackgroundUri(String packageName){
        return "adaptiveBackground://" + packageName;
    }

    /**
     * BaseImageDownloader sends here only those URIs whose scheme it doesn't recognise itself. The
     * result is a fully buffered PNG with its length known, or null.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) {
        // Adaptive icons need API 26, older systems fall back to the plain package icon
        if(imageUri.startsWith("adaptiveIcon://") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // After this rewrite the packageIcon branch below handles the request and returns the
            // whole icon.
            imageUri = imageUri.replace("adaptiveIcon://","packageIcon://");
        }
        if(imageUri.startsWith("packageIcon://")){
            // Stays null if any step below throws, so the catch leads to a null return.
            ContentLengthInputStream is = null;
            try {
                String packageName = imageUri.substring("packageIcon://".length());
                // An uninstalled package makes this throw NameNotFoundException, which the catch
                // below turns into a null result.
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Density xxhdpi asks for the xxhdpi variant so the encoded PNG is large enough for
                // big previews.
                Drawable iconDrawable = context.getPackageManager().getResourcesForApplication(info).getDrawableForDensity(info.icon,DisplayMetrics.DENSITY_XXHIGH,null);
                Bitmap bm = null;
                // A bitmap icon is encoded as it is, at whatever size the xxhdpi lookup produced.
                if(iconDrawable instanceof  BitmapDrawable){
                    bm = ((BitmapDrawable) iconDrawable).getBitmap();
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && iconDrawable instanceof AdaptiveIconDrawable){
                    // The background is placed at index 0 and the foreground at index 1, so the
                    // foreground is drawn on top. The result is the full square of both layers,
                    // not clipped to any launcher mask.
                    AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) iconDrawable;
                    Drawable[] layers = new Drawable[2];
                    layers[0] = adaptiveIconDrawable.getBackground();
                    layers[1] = adaptiveIconDrawable.getForeground();
                    LayerDrawable layerDrawable = new LayerDrawable(layers);
                    // ARGB_8888 keeps the alpha channel, so transparent parts of the layers stay
                    // transparent in the PNG.
                    bm = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),layerDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    layerDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                    layerDrawable.draw(canvas);
                }
                // Any other icon type, such as a vector icon, or an adaptive icon below API 26,
                // yields no stream.
                if(bm == null) return null;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapData = bos.toByteArray();
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
                is = new ContentLengthInputStream(bs, bitmapData.length);
                // A BitmapDrawable's bitmap is shared with the resource cache, so only a bitmap
                // drawn here is recycled.
                if (!(iconDrawable instanceof BitmapDrawable)) bm.recycle();
            } catch (Exception e) {
                // Any failure is only printed; the method then returns whatever is held, which is
                // null unless the stream was already built.
                e.printStackTrace();
            }
            return is;
        }
        else if(imageUri.startsWith("adaptiveIcon://")){
            // This branch is reached only on API 26 or later, because older systems had their
            // adaptiveIcon URIs rewritten above.
            try {
                String packageName = imageUri.substring("adaptiveIcon://".length());
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Drawable iconDrawable = context.getPackageManager().getResourcesForApplication(info).getDrawableForDensity(info.icon,DisplayMetrics.DENSITY_XXHIGH,null);
                // A package whose icon is not adaptive skips this block and reaches the final null
                // return.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && iconDrawable instanceof AdaptiveIconDrawable){
                    AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) iconDrawable;
                    Drawable foregroundDrawable = adaptiveIconDrawable.getForeground();
                    Log.d("DrawableClass","Class: " + foregroundDrawable.getClass() + " ");
                    Bitmap bm = null;
                    // Bitmap, layer and vector foregrounds are handled. Any other type leaves bm
                    // null, so compress throws, and the catch turns that into a null result.
                    if(foregroundDrawable instanceof BitmapDrawable){
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) foregroundDrawable;
                        bm = bitmapDrawable.getBitmap();
                    }
                    else if(foregroundDrawable instanceof LayerDrawable){
                        LayerDrawable layerDrawable = (LayerDrawable) foregroundDrawable;
                        bm = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(),layerDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                        // A drawable with empty bounds draws nothing, so the bounds must cover the
                        // whole bitmap before draw.
                        layerDrawable.setBounds(0,0,bm.getWidth(),bm.getHeight());
                        Canvas canvas = new Canvas(bm);
                        layerDrawable.draw(canvas);
                    }
                    else if(foregroundDrawable instanceof VectorDrawable){
                        VectorDrawable vectorDrawable = (VectorDrawable) foregroundDrawable;
                        bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),vectorDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        vectorDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                        vectorDrawable.draw(canvas);
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapData = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
                    ContentLengthInputStream cis = new ContentLengthInputStream(bs,bitmapData.length);
                    if (!(foregroundDrawable instanceof BitmapDrawable)) bm.recycle();
                    return cis;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(imageUri.startsWith("adaptiveBackground://")){
            // The icon lookup below is the same as in the other two branches, but only the
            // background layer is kept.
            try {
                String packageName = imageUri.substring("adaptiveBackground://".length());
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Drawable iconDrawable = context.getPackageManager().getResourcesForApplication(info).getDrawableForDensity(info.icon,DisplayMetrics.DENSITY_XXHIGH,null);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && iconDrawable instanceof AdaptiveIconDrawable){
                    AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) iconDrawable;
                    Drawable background = adaptiveIconDrawable.getBackground();
                    Bitmap bm = null;
                    // Vector, bitmap and colour backgrounds are handled; any other type leaves bm
                    // null and ends in a null result through the catch.
                    if(background instanceof VectorDrawable){
                        VectorDrawable vectorDrawable = (VectorDrawable) background;
                        bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),vectorDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bm);
                        vectorDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                        vectorDrawable.draw(canvas);
                    }
                    else if(background instanceof BitmapDrawable){
                        BitmapDrawable vectorDrawable = (BitmapDrawable) background;
                        bm = vectorDrawable.getBitmap();
                    }
                    else if(background instanceof ColorDrawable){
                        // A colour layer has no size of its own, so it takes the foreground's.
                        Drawable foreground = adaptiveIconDrawable.getForeground();
                        bm = Bitmap.createBitmap(foreground.getIntrinsicWidth(),foreground.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
                        // eraseColor fills every pixel with the layer's ARGB colour. For example,
                        // a 324×324 foreground gives a 324×324 square of that one colour.
                        bm.eraseColor(((ColorDrawable) background).getColor());
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapData = bos.toByteArray();
                    ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
                    ContentLengthInputStream cis = new ContentLengthInputStream(bs,bitmapData.length);
                    if (!(background instanceof BitmapDrawable)) bm.recycle();
                    return cis;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for unrecognised schemes, for non-adaptive icons on the two adaptive schemes,
        // and after an exception in either adaptive branch.
        return null;
    }
}
