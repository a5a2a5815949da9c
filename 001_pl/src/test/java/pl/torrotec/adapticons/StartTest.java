/*
 * Installs three fake launcher apps, starts the main activity and checks that its pager has two
 * pages and that the second tab, labelled Gallery, switches the pager to page 1. It then draws the
 * first page into a PNG under target and checks that the file is not empty.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The start screen, also the app's start in the README (writes target/adapticons-start.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startScreenShowsStartAndGalleryPages() throws Exception {
        TestApps.install("Mail", "Camera", "Notes");
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        // Lets the main looper and background loading of the installed apps finish before the
        // views are read.
        TestApps.settle();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Gallery", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Goes back to tab 0 so that the screenshot shows the first page.
        tabs.getChildAt(0).performClick();

        File png = TestApps.screenshot(activity, "adapticons-start");
        assertTrue(png.length() > 0);
        System.out.println("First screen: " + png);
    }
}
