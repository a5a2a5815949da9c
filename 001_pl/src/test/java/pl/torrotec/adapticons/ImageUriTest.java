package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The packageIcon://, adaptiveIcon:// and adaptiveBackground:// URIs of App's ImageLoader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUriTest {

    @Test
    public void urisServeTheLayersOfAnAdaptiveIcon() throws Exception {
        // TestApps gives its apps android's default icon, an AdaptiveIconDrawable.
        TestApps.install("Mail", "Tint");
        Bitmap icon = load("packageIcon://com.test.mail");
        Bitmap foreground = load("adaptiveIcon://com.test.mail");
        Bitmap background = load("adaptiveBackground://com.test.mail");

        // c is the centre pixel, and >>> 24 reads the alpha byte. The composed icon is opaque in
        // the corner, where it equals the background and the foreground is transparent. In the
        // centre it equals the foreground but not the background.
        int c = icon.getWidth() / 2;
        assertEquals(0xFF, icon.getPixel(0, 0) >>> 24);
        assertEquals(background.getPixel(0, 0), icon.getPixel(0, 0));
        assertEquals(0, foreground.getPixel(0, 0) >>> 24);
        assertEquals(foreground.getPixel(c, c), icon.getPixel(c, c));
        assertNotEquals(background.getPixel(c, c), icon.getPixel(c, c));

        // A colour background is served at the foreground's size.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo("com.test.tint").applicationInfo;
        // Looked up at density 480, this system drawable is adaptive with a ColorDrawable
        // background, and the served background must be that colour at the foreground's intrinsic
        // width.
        info.icon = Resources.getSystem().getIdentifier("ic_accessibility_color_correction", "drawable", "android");
        AdaptiveIconDrawable tint = (AdaptiveIconDrawable) pm.getResourcesForApplication(info).getDrawableForDensity(info.icon, 480, null);
        Bitmap colour = load("adaptiveBackground://com.test.tint");
        assertEquals(tint.getForeground().getIntrinsicWidth(), colour.getWidth());
        assertEquals(((ColorDrawable) tint.getBackground()).getColor(), colour.getPixel(0, 0));
    }

    @Test
    public void plainIconHasNoAdaptiveLayersAndMissingAppNoIcon() throws Exception {
        TestApps.install("Old");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo info = shadowOf(pm).getInternalMutablePackageInfo("com.test.old").applicationInfo;
        info.icon = android.R.mipmap.sym_def_app_icon;
        Bitmap expected = ((BitmapDrawable) pm.getResourcesForApplication(info).getDrawableForDensity(info.icon, 480, null)).getBitmap();

        Bitmap icon = load("packageIcon://com.test.old");
        assertEquals(expected.getWidth(), icon.getWidth());
        assertEquals(expected.getPixel(72, 72), icon.getPixel(72, 72));
        assertNull(load("adaptiveIcon://com.test.old"));
        assertNull(load("adaptiveBackground://com.test.old"));
        // A package that is not installed gives null instead of an icon.
        assertNull(load("packageIcon://com.test.missing"));
    }

    private static Bitmap load(String uri) {
        return ImageLoader.getInstance().loadImageSync(uri);
    }
}
