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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The grid once ImageLoader has shown every icon. */
    private RecyclerView grid(Activity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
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
}
