/*
 * Drives the main screen and the editor under Robolectric to check that a styled icon set is saved
 * into the Realm-backed gallery, and what the gallery page does with it. Each test starts from
 * start(), which installs a test app named Mail and launches MainActivity_. nameDialog() then goes
 * from the Start page through the editor's save menu to the name dialog, and save() types a name
 * and confirms. Records are read back from the default Realm through records(). popup() drives a
 * row's overflow menu by finding its ListView in the newest window. Most steps are followed by
 * TestApps.settle() before anything is asserted.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.torrotec.adapticons.fragment.FragmentMainCustomize_;
import pl.torrotec.adapticons.fragment.FragmentMainGallery;
import pl.torrotec.adapticons.fragment.FragmentMainGallery_;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.model.IconRecord;
import pl.torrotec.adapticons.model.XorCodec;

/** Save to gallery and the gallery page, with the empty name, empty gallery and missing record rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void editorSavesItemsToGalleryWithJpegPreview() {
        MainActivity_ main = start();
        save(nameDialog(main), "Mail style");

        // A single save gives exactly one record, and its json field holds the editor's items as
        // an IconConfig array.
        List<IconRecord> records = records();
        assertEquals(1, records.size());
        IconRecord record = records.get(0);
        assertEquals("Mail style", record.getName());
        assertEquals(main.getString(R.string.gallery_saved), ShadowToast.getTextOfLatestToast());
        IconConfig[] items = new Gson().fromJson(record.getJson(), IconConfig[].class);
        assertEquals("com.test.mail", items[0].getApp().getPackageName());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the preview is stored as JPEG bytes; it
        // decodes to an 800 by 400 bitmap.
        assertEquals((byte) 0xFF, record.getPreview()[0]);
        assertEquals((byte) 0xD8, record.getPreview()[1]);
        Bitmap preview = BitmapFactory.decodeByteArray(record.getPreview(), 0, record.getPreview().length);
        assertEquals(800, preview.getWidth());
        assertEquals(400, preview.getHeight());
    }

    @Test
    public void galleryListsOpensSharesAndDeletesRecord() throws Exception {
        MainActivity_ main = start();
        save(nameDialog(main), "Mail style");
        IconRecord record = records().get(0);
        RecyclerView gallery = list(main, FragmentMainGallery_.class);
        // Adapter position 0 is a header whose button starts an ACTION_VIEW intent (clicked
        // below); the one saved record sits at position 1.
        View row = gallery.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Mail style", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Tapping the row starts the editor, and building AdaptActivity_ from that started intent
        // shows that the record's items come back in iconItems.
        row.performClick();
        AdaptActivity_ reopened = Robolectric.buildActivity(AdaptActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestApps.settle();
        assertEquals("com.test.mail", reopened.iconItems.get(0).getApp().getPackageName());

        // Share wraps the send intent in a chooser, so the real intent is read from EXTRA_INTENT;
        // its EXTRA_STREAM list carries two URIs.
        popup(main, row.findViewById(R.id.more), R.id.share);
        TestApps.settle();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first shared file is XorCodec-encoded text that decodes to a JSON object with the
        // record's createdAt, its json as label and its preview bytes as data; the second file
        // must decode as an image.
        JsonObject shared = new Gson().fromJson(XorCodec.decode(new String(open(main, files.get(0)).readAllBytes())), JsonObject.class);
        assertEquals(record.getCreatedAt(), shared.get("createdAt").getAsLong());
        assertEquals(record.getJson(), shared.get("label").getAsString());
        assertArrayEquals(record.getPreview(), new Gson().fromJson(shared.get("data"), byte[].class));
        assertNotNull(BitmapFactory.decodeStream(open(main, files.get(1))));

        // Deleting the only record empties Realm and brings the galleryInfo view back.
        popup(main, row.findViewById(R.id.more), R.id.delete);
        TestApps.settle();
        assertTrue(records().isEmpty());
        assertEquals(View.VISIBLE, ((View) gallery.getParent()).findViewById(R.id.galleryInfo).getVisibility());
    }

    @Test
    public void emptyGalleryEmptyNameAndVanishedRecord() {
        MainActivity_ main = start();
        RecyclerView gallery = list(main, FragmentMainGallery_.class);
        // galleryInfo is reached through the list's parent, so it is a sibling of the
        // RecyclerView; with no records it is shown and the list is gone.
        View empty = ((View) gallery.getParent()).findViewById(R.id.galleryInfo);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, gallery.getVisibility());
        empty.findViewById(R.id.button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // An empty name is refused with a toast, the dialog stays open and nothing is written, so
        // the same dialog is reused below for a valid name.
        Dialog dialog = nameDialog(main);
        save(dialog, "");
        assertEquals(main.getString(R.string.gallery_save_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(records().isEmpty());

        // Deleted, then shared and deleted again from its row before the list reloads: the
        // queries find no record.
        save(dialog, "Mail style");
        View more = gallery.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more);
        popup(main, more, R.id.delete);
        popup(main, more, R.id.share);
        popup(main, more, R.id.delete);
        TestApps.settle();
        // The share finds no record and shows its error toast, no dialog is left showing, and the
        // gallery ends empty.
        assertEquals(main.getString(R.string.gallery_share_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void galleryLeftWhileLoadingStaysQuiet() throws Exception {
        TestApps.install("Mail");
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        TestApps.settle();
        // The refresh broadcast makes the gallery reload, and idling the main looper delivers the
        // broadcast.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent(FragmentMainGallery.REFRESH_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The reload ends in the background and posts its result; the screen is left before it runs.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        // Tearing the activity down before the posted result runs, then settling, makes that
        // result run against a destroyed screen; the test passes as long as nothing throws.
        controller.pause().stop().destroy();
        TestApps.settle();
    }

    /**
     * Installs the Mail test app before launching, so the Start page has a Mail row for nameDialog
     * to tap.
     */
    private static MainActivity_ start() {
        TestApps.install("Mail");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        TestApps.settle();
        return main;
    }

    /**
     * Returns the RecyclerView of the first attached fragment that is an instance of page, and
     * fails with an AssertionError naming the class if there is none.
     */
    private static <T extends Fragment> RecyclerView list(MainActivity_ main, Class<T> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView().findViewById(R.id.recyclerView);
        }
        throw new AssertionError(page);
    }

    /** Opens the editor on Mail from the Start page, then the save options' "save for later" name dialog. */
    private static Dialog nameDialog(MainActivity_ main) {
        RecyclerView apps = list(main, FragmentMainCustomize_.class);
        ArrayList<View> mail = new ArrayList<>();
        // Positions 0 and 1 are not app rows, so the scan starts at 2 and stops at the first row
        // holding the text Mail; the clickable row is the parent of the found text view.
        for (int i = 2; mail.isEmpty(); i++) {
            apps.findViewHolderForAdapterPosition(i).itemView.findViewsWithText(mail, "Mail", View.FIND_VIEWS_WITH_TEXT);
        }
        ((View) mail.get(0).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AdaptActivity_ editor = Robolectric.buildActivity(AdaptActivity_.class, intent).setup().get();
        TestApps.settle();
        // The save menu item opens an AlertDialog of save options, and its neutral button opens
        // the name dialog, which then becomes the latest dialog.
        shadowOf(editor).clickMenuItem(R.id.save);
        TestApps.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        // Presses the dialog's own save button without dismissing the dialog, so callers can still
        // check whether it is showing.
        dialog.findViewById(R.id.save).performClick();
        TestApps.settle();
    }

    /** Taps a gallery row's more button and the item of the popup menu it shows. */
    private static void popup(MainActivity_ main, View more, int itemId) {
        more.performClick();
        // The popup menu is its own window, so the newest view held by the window manager contains
        // its ListView; each position whose MenuItem id matches itemId is clicked.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView menu = TestApps.find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, 0);
        }
    }


    private static InputStream open(Context context, Uri uri) throws Exception {
        return context.getContentResolver().openInputStream(uri);
    }

    private static List<IconRecord> records() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm detaches the results, so the list stays readable after the finally
            // block closes this Realm instance.
            return realm.copyFromRealm(realm.where(IconRecord.class).findAll());
        } finally {
            realm.close();
        }
    }
}
