/*
 * Robolectric tests for the icon pack. The first saves the opening grid as
 * target/iconpack-start.png, and the second checks that a tap under the pick action returns a
 * bitmap and finishes. The third parses the release APK's classes.dex by hand and checks that
 * every class type it references is either defined in it or comes from the JDK or Robolectric's
 * Android jar. grid() polls until every visible cell has a drawable, because the images are loaded
 * off the main thread.
 */
package pl.torrotec.adapticons.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The grid once ImageLoader has shown every icon. */
    private RecyclerView grid(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Polls for up to 100 rounds of a 20 ms sleep plus a looper idle, about 2 s in all; on
        // timeout the grid is returned as it is and the caller's assertions fail.
        for (int i = 0; i < 100 && !shown(grid); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    private boolean shown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null)
                return false;
        // An empty grid does not count as shown, so the wait cannot end before the first layout.
        return grid.getChildCount() > 0;
    }

    /**
     * The app's start (README): the first screen, drawn into target/iconpack-start.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheIconsNamedInDrawableXml() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = grid(activity);
        assertEquals(3, grid.getChildCount());

        android.view.View screen = activity.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(png));
        File file = new File("target/iconpack-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + file);
        // a tap outside the pick action leaves the app open
        grid.getChildAt(0).performClick();
        // Without the pick action the adapter has no listener, so the tap leaves the activity
        // open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pickReturnsTheTappedIconAsBitmap() throws Exception {
        Intent pick = new Intent("org.adw.launcher.icons.ACTION_PICK_ICON");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, pick).setup();
        Activity activity = controller.get();
        grid(activity).getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap icon = shadowOf(activity).getResultIntent().getParcelableExtra("icon");
        assertNotNull(icon);
        assertEquals(48, icon.getWidth());
    }

    /**
     * The template APK's classes.dex (what every exported pack runs) defines each class that its
     * code names, but for the platform's own (Android's and Java's).
     */
    @Test
    public void apkDexDefinesEveryClassItUses() throws Exception {
        ByteBuffer dex;
        // Reads the APK from target, so it must be built before the test runs; a missing file
        // fails with an IOException.
        try (ZipFile apk = new ZipFile("target/app-release.apk")) {
            // Dex header fields are little-endian.
            dex = ByteBuffer.wrap(apk.getInputStream(apk.getEntry("classes.dex")).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
        List<String> types = new ArrayList<>();
        // Header offset 0x40 holds type_ids_size and 0x44 holds type_ids_off; each type_id is a
        // 4-byte string index naming a descriptor such as Ljava/lang/String;.
        for (int i = 0; i < dex.getInt(0x40); i++)
            types.add(string(dex, dex.getInt(dex.getInt(0x44) + 4 * i)));
        Set<String> defined = new HashSet<>();
        for (int i = 0; i < dex.getInt(0x60); i++)
            defined.add(types.get(dex.getInt(dex.getInt(0x64) + 32 * i)));
        // Shows that the parsing found the pack's own activity before the defined set is trusted.
        assertTrue(defined.contains("L" + MainActivity.class.getName().replace('.', '/') + ";"));
        for (String type : types) {
            String name = type.replaceFirst("^\\[+", "");
            if (!name.startsWith("L") || defined.contains(name))
                continue;
            // Looks the class up on the test classpath; only the JDK runtime image (jrt URLs) or
            // an android-all jar passes, so a class found elsewhere or not at all fails the test.
            URL platform = getClass().getClassLoader().getResource(name.substring(1, name.length() - 1) + ".class");
            assertTrue(name + " is not in the dex", platform != null
                    && (platform.getProtocol().equals("jrt") || platform.getPath().contains("/android-all-")));
        }
    }

    /** A dex string by its id: a ULEB128 length, then the characters up to a zero byte. */
    private static String string(ByteBuffer dex, int id) {
        // 0x3c holds string_ids_off; each entry is a 4-byte offset to the string's data.
        int start = dex.getInt(dex.getInt(0x3c) + 4 * id);
        while (dex.get(start++) < 0) ;
        // The loop above skips the ULEB128 length: each byte with its high bit set, read as a
        // negative signed byte, is followed by another length byte, so start now points at the
        // first character.
        int end = start;
        while (dex.get(end) != 0)
            end++;
        // Class descriptors are ASCII, where the dex string encoding and standard UTF-8 give the
        // same characters.
        return new String(dex.array(), start, end - start, StandardCharsets.UTF_8);
    }
}
