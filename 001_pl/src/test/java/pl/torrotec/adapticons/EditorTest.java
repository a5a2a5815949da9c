/*
 * Drives the icon editor under Robolectric with native graphics, opening it for an installed test
 * app the way the Start page does and checking results through the rendered preview. Most checks
 * pass a control action to changes(), which takes a snapshot of the preview's pixels, runs the
 * action and settles the looper until the pixels differ. option() and background() tap a row and
 * return the activity intent it started. A test then builds that picker from the intent, clicks in
 * it and feeds the picker's result intent back to the editor with receiveResult.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.util.Arrays;
import java.util.List;

import pl.torrotec.adapticons.dialog.*;
import pl.torrotec.adapticons.model.*;
import pl.torrotec.adapticons.utils.IconUtils;

/** The editor, its background, its options and leaving it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Runs after every test and calls ownPurchases with no products, so the product owned in
     * iconImportIsLockedUntilPaid does not leave the next test unlocked.
     */
    @After
    public void unpaid() {
        TestApps.ownPurchases();
    }

    @Test
    public void controlsRedrawThePreview() throws Exception {
        // editor() has already waited for the first preview drawable, so the first changes() call
        // has a baseline to compare against.
        AdaptActivity_ a = editor(false);
        IconConfig item = a.currentItem();
        // all shapes, premium ones unlocked as isSupported() says
        assertEquals(MaskShape.values().length, a.shapesRecycler.getAdapter().getItemCount());
        // The holder is looked up by ordinal, so the adapter's order must match MaskShape's
        // declaration order; a hidden premium badge means HEART can be used without buying.
        View heart = a.shapesRecycler.findViewHolderForAdapterPosition(MaskShape.HEART.ordinal()).itemView;
        assertEquals(View.GONE, heart.findViewById(R.id.imageViewPremium).getVisibility());
        changes(a, heart::performClick);
        assertEquals(MaskShape.HEART, item.getShape());
        changes(a, () -> a.seekBarIconSizeInside.setProgress(20));
        changes(a, () -> a.seekBarIconSizeOutside.setProgress(70));
        changes(a, () -> a.seekBarRotation.setProgress(45));
        changes(a, () -> a.switchLongShadow.setChecked(true));
        changes(a, () -> a.seekBarLongShadowOpacity.setProgress(200));
        // The preview after one step right from the centre, kept to compare against the preview
        // drawn after recentering.
        int[] moved = changes(a, a.buttonMoveRight::performClick);
        changes(a, a.buttonMoveDown::performClick);
        // Each arrow click moves the icon by exactly one unit, so one right and one down give (1,
        // 1).
        assertEquals(1, item.getIconOffsetX());
        assertEquals(1, item.getIconOffsetY());
        // a long press repeats 3 px steps while the arrow stays pressed
        a.buttonMoveUp.setPressed(true);
        a.buttonMoveUp.performLongClick();
        // Waits until the first repeat has taken the offset below 1; releasing the press and
        // settling then stops the repeats.
        TestApps.settleUntil(() -> item.getIconOffsetY() < 1);
        a.buttonMoveUp.setPressed(false);
        TestApps.settle();
        // Starting from 1 and stepping by 3, the offset lands on 1 - 3k; for example, two repeats
        // give -5, and (-5 - 1) % 3 == 0, so no single-unit step can have been mixed in.
        assertTrue(item.getIconOffsetY() < -1 && (item.getIconOffsetY() - 1) % 3 == 0);
        // move popup: icon moving off leaves it in place, recenter
        popup(a, 0);
        assertFalse(item.isMoveIcon());
        a.buttonMoveLeft.performClick();
        TestApps.settle();
        assertEquals(1, item.getIconOffsetX());
        // Entry 0 turns icon moving back on, then entry 2 recenters both offsets to 0.
        popup(a, 0);
        popup(a, 2);
        assertEquals(0, item.getIconOffsetX());
        assertEquals(0, item.getIconOffsetY());
        // Back at the centre, one step right must draw exactly the same pixels as the first time,
        // which shows that recentering restores the earlier state completely.
        assertArrayEquals(moved, changes(a, a.buttonMoveRight::performClick));
        // theme squares
        a.findViewById(R.id.squareWhite).performClick();
        assertEquals(a.getColor(R.color.colorGrayLight), ((ColorDrawable) a.toolbar.getBackground()).getColor());
        a.findViewById(R.id.squareYellow).performClick();
        assertEquals(a.getColor(R.color.colorYellowBg), ((ColorDrawable) a.toolbar.getBackground()).getColor());
    }

    @Test
    public void backgroundFromColourPickerBundledAndImport() throws Exception {
        AdaptActivity_ a = editor(false);
        IconConfig item = a.currentItem();
        // colour picker: presets plus the app icon's palette
        Intent pick = background(a, 0);
        ColorPickerActivity_ colours = Robolectric.buildActivity(ColorPickerActivity_.class, pick).setup().get();
        TestApps.settle();
        RecyclerView grid = colours.findViewById(R.id.recyclerView);
        // Position 23 holds the app header, so more than 24 entries means at least one palette
        // colour from the app icon follows it.
        assertTrue(grid.getAdapter().getItemCount() > 24);
        // Each swatch colours its own background, not the state that the resource shares.
        assertEquals(colours.getColor(R.color.white),
                ((GradientDrawable) colours.getDrawable(R.drawable.background_colorpicker_item)).getColor().getDefaultColor());
        assertEquals(colours.getString(R.string.colorpicker_header_app),
                TestApps.find(grid.findViewHolderForAdapterPosition(23).itemView, TextView.class).getText().toString());
        // Position 1 is a preset swatch; the picker's result intent is handed to the editor, which
        // redraws the preview with that colour.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        changes(a, () -> shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(colours).getResultIntent()));
        assertEquals(0xFFD50000, item.getBackgroundColor());
        Intent bundled = background(a, 1);
        // Entry 1 opens the bundled backgrounds; choosing one switches the fill type from a colour
        // to IMAGE.
        BackgroundPickerActivity_ backgrounds = Robolectric.buildActivity(BackgroundPickerActivity_.class, bundled).setup().get();
        TestApps.settle();
        ((RecyclerView) backgrounds.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        changes(a, () -> shadowOf(a).receiveResult(bundled, Activity.RESULT_OK, shadowOf(backgrounds).getResultIntent()));
        assertEquals(IconConfig.FillType.IMAGE, item.getFillType());
        // With an image fill, changing the scale bar redraws the preview.
        changes(a, () -> a.seekBarBackgroundScale.setProgress(40));
        // background moving on: the arrows move it
        popup(a, 1);
        changes(a, a.buttonMoveLeft::performClick);
        // Background moving is on, so one left step shifts the background's X offset to -1 and
        // leaves the icon where it is; popup entry 3 then recenters the background.
        assertEquals(-1, item.getBackgroundOffsetX());
        popup(a, 3);
        assertEquals(0, item.getBackgroundOffsetX());
        // import: storage permission, then a content Uri (the app's FileProvider here), at most 192 px
        background(a, 2);
        // The editor asks for read access before it opens the chooser, so the test grants the
        // permission in the shadow and delivers the result itself.
        String[] storage = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant array holds 0, which is PackageManager.PERMISSION_GRANTED, for the single
        // permission requested.
        a.onRequestPermissionsResult(6, storage, new int[]{0});
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // A 300 x 200 PNG is written to the cache dir and shared through the app's FileProvider,
        // which gives the editor a content Uri to read, as a gallery would.
        File file = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(300, 200, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri image = FileProvider.getUriForFile(a, "pl.torrotec.adapticons.provider", file);
        changes(a, () -> shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image)));
        // The import scales the longer side down to 192 and keeps the aspect ratio: 300 x 200
        // becomes 192 x (200 * 192 / 300) = 192 x 128.
        assertEquals(192, item.getBackgroundImage().getWidth());
        assertEquals(128, item.getBackgroundImage().getHeight());
    }

    @Test
    public void hexDialogRejectsInvalidInput() {
        // Builds the colour picker from the intent the editor started, then changes mode to reach
        // the hex button.
        ColorPickerActivity_ c = Robolectric.buildActivity(ColorPickerActivity_.class, background(editor(false), 0)).setup().get();
        c.findViewById(R.id.changeMode).performClick();
        c.findViewById(R.id.hex).performClick();
        AlertDialog hex = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = hex.findViewById(R.id.editText);
        Button select = hex.getButton(AlertDialog.BUTTON_POSITIVE);
        // The select button stays disabled while the text is not a full six-digit hex colour; both
        // the empty text and five digits are refused.
        assertFalse(select.isEnabled());
        input.setText("12345");
        assertFalse(select.isEnabled());
        input.setText("ff0000");
        assertTrue(select.isEnabled());
        select.performClick();
        assertFalse(hex.isShowing());
        c.findViewById(R.id.selectColour).performClick();
        // Six digits carry no alpha, and the colour comes back opaque: ff0000 returns 0xFFFF0000.
        assertEquals(0xFFFF0000, shadowOf(c).getResultIntent().getIntExtra(ColorPickerActivity.EXTRA_COLOR, 0));
    }

    @Test
    public void saveAndColourDialogsShowEveryControlOnSmallAndLargeScreens() {
        // The empty entry keeps Robolectric's default qualifiers, which give the small screen; the
        // second entry sets a larger phone size before the editor is built, so the layouts are
        // inflated for that size.
        for (String screen : new String[]{"", "w411dp-h731dp"}) {
            if (!screen.isEmpty())
                RuntimeEnvironment.setQualifiers(screen);
            AdaptActivity_ a = editor(false);
            a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            TestApps.settle();
            Dialog save = ShadowDialog.getLatestDialog();
            RecyclerView options = save.findViewById(R.id.recyclerView);
            View keepOpen = shown(save.findViewById(R.id.checkBoxDontClose));
            // The checkbox must sit wholly below the options list and is never overlapped by it.
            assertTrue(keepOpen.getTop() >= options.getBottom());
            // on the small default screen the options scroll above the checkbox
            assertEquals(screen.isEmpty(), options.canScrollVertically(1));
            // the colour picker's wheel mode shows all four buttons
            ColorPickerActivity_ c = Robolectric.buildActivity(ColorPickerActivity_.class, background(a, 0)).setup().get();
            c.findViewById(R.id.changeMode).performClick();
            TestApps.settle();
            for (int button : new int[]{R.id.changeMode, R.id.hex, R.id.cancel, R.id.selectColour})
                shown(c.findViewById(button));
        }
    }

    /** The label is wholly on screen on one line. */
    private static View shown(TextView view) {
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible; matching sizes
        // then rule out clipping, and a single layout line rules out wrapping.
        assertTrue(view.getGlobalVisibleRect(visible));
        assertEquals(view.getWidth(), visible.width());
        assertEquals(view.getHeight(), visible.height());
        assertEquals(1, view.getLayout().getLineCount());
        return view;
    }

    @Test
    public void optionsChangeIconNameAndBlackWhite() {
        AdaptActivity_ a = editor(false);
        IconConfig item = a.currentItem();
        // a built-in icon, tinted through the colour picker
        Intent pick = option(a, 0);
        IconPickerActivity_ icons = Robolectric.buildActivity(IconPickerActivity_.class, pick).setup().get();
        TestApps.settle();
        ((RecyclerView) icons.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        icons.findViewById(R.id.colorPick).performClick();
        Intent tint = shadowOf(icons).getNextStartedActivity();
        assertEquals(ColorPickerActivity_.class.getName(), tint.getComponent().getClassName());
        // The icon picker waits for the colour picker's result, so handing it green directly means
        // that activity never has to be built.
        shadowOf(icons).receiveResult(tint, Activity.RESULT_OK, new Intent().putExtra(ColorPickerActivity.EXTRA_COLOR, 0xFF00FF00));
        icons.findViewById(R.id.selectIcon).performClick();
        changes(a, () -> shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(icons).getResultIntent()));
        // Every fully opaque pixel must be green within a small tolerance for blending, and at
        // least one opaque pixel must exist so that an empty icon cannot pass.
        int opaque = 0;
        for (int p : pixels(item.getIcon()))
            if (Color.alpha(p) == 255) {
                opaque++;
                assertTrue(Color.red(p) + Color.blue(p) < 4 && Color.green(p) > 251);
            }
        assertTrue(opaque > 0);
        // name: the picker shows the old one; an empty name is returned and taken as it is
        for (String name : new String[]{"Post", ""}) {
            // A new picker is built for each round: the first shows Mail, and the second shows
            // Post, the name saved just before.
            NamePickerActivity_ names = Robolectric.buildActivity(NamePickerActivity_.class, option(a, 1)).setup().get();
            EditText edit = names.findViewById(R.id.editTextName);
            assertEquals(item.getApp().getLabel(), edit.getText().toString());
            edit.setText(name);
            names.findViewById(R.id.save).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(names).getResultCode());
            // The picker's own launch intent is the one the editor started, so it serves as the
            // request to match.
            shadowOf(a).receiveResult(names.getIntent(), Activity.RESULT_OK, shadowOf(names).getResultIntent());
            assertEquals(name, item.getApp().getLabel());
        }
        // black and white
        changes(a, () -> option(a, 2));
        assertTrue(item.isBlackWhite());
    }

    @Test
    public void iconImportIsLockedUntilPaid() {
        IconPickerActivity_ icons = Robolectric.buildActivity(IconPickerActivity_.class, option(editor(false), 0)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read access is granted first, so a permission prompt cannot be the dialog; unpaid, the
        // tap shows no dialog at all.
        icons.findViewById(R.id.importIcon).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // paid: the product the About screen's purchase buys is owned
        TestApps.ownPurchases("premium");
        icons.findViewById(R.id.importIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Entry 0 of the import dialog starts a chooser; the icon-pack pick action is read from
        // the intent it wraps in EXTRA_INTENT.
        Intent chooser = shadowOf(icons).getNextStartedActivity();
        assertEquals("org.adw.launcher.icons.ACTION_PICK_ICON", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ImageView preview = icons.findViewById(R.id.imageViewIconPick);
        // The bitmap returned in the icon extra becomes the picker's preview, and the centre pixel
        // of the 64 px square turns blue once it is shown.
        shadowOf(icons).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("icon", solid(64, 64, Color.BLUE)));
        TestApps.settleUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(32, 32) == Color.BLUE);
    }

    @Test
    public void backAsksBeforeLeavingAndForAResultSaveReturnsTheIcon() {
        AdaptActivity_ a = editor(false);
        // Back opens the exit dialog; its negative button dismisses the dialog and the editor
        // stays open.
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApps.settle();
        assertFalse(exit.isShowing() || a.isFinishing());
        // The toolbar's back image asks the same question, and the positive button finishes the
        // editor.
        a.imageBackButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApps.settle();
        assertTrue(a.isFinishing());
        // for a result (as ResultActivity starts it) Save returns the icon; Android would parcel it,
        // Robolectric hands over the bitmap the editor then recycles, so only its size is readable
        AdaptActivity_ r = editor(true);
        // When the editor has a calling activity, Save finishes with a result without any further
        // dialog being tapped.
        shadowOf(r).clickMenuItem(R.id.save);
        TestApps.settleUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        Intent result = shadowOf(r).getResultIntent();
        // The result carries the class name of the launcher activity and the label of the edited
        // app.
        assertEquals("com.test.mail.Main", result.getStringExtra("className"));
        assertEquals("Mail", result.getStringExtra("name"));
        Bitmap icon = result.getParcelableExtra("icon");
        assertEquals(IconUtils.ICON_SIZE, icon.getWidth());
        assertEquals(IconUtils.ICON_SIZE, icon.getHeight());
    }

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps full alpha, so pixel checks against Color constants compare exactly.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Taps an entry of the editor's option list; returns the started intent. */
    private static Intent option(AdaptActivity_ a, int entry) {
        // Returns null when the entry starts no activity, as the black-and-white entry does.
        a.optionsRecycler.findViewHolderForAdapterPosition(entry).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the background row and the given entry of its dialog; returns the started intent. */
    private static Intent background(AdaptActivity_ a, int entry) {
        // The item click goes through the AlertDialog's ListView the way a tap would; settling
        // lets the chosen entry start its activity or make its request.
        a.layoutPickBackground.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        TestApps.settle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the editor for a launcher app the way the Start page does. */
    private static AdaptActivity_ editor(boolean forResult) {
        TestApps.install("Mail");
        Application app = RuntimeEnvironment.getApplication();
        // The AppEntry comes from the same listing the app uses, so its fields match what the
        // Start page passes.
        AppEntry mail = IconUtils.listLauncherApps(app).stream().filter(e -> e.getLabel().equals("Mail")).findFirst().get();
        // The editor's data is a JSON array, so the single app is wrapped in brackets to make a
        // one-element list.
        var c = Robolectric.buildActivity(AdaptActivity_.class, AdaptActivity_.intent(app).data("[" + new Gson().toJson(mail) + "]").get());
        if (forResult)
            shadowOf(c.get()).setCallingActivity(new ComponentName(app, ResultActivity_.class));
        AdaptActivity_ a = c.setup().get();
        // The first preview is drawn after setup; waiting for it gives changes() a baseline.
        TestApps.settleUntil(() -> a.previewImage.getDrawable() != null);
        return a;
    }

    private static int[] pixels(AdaptActivity_ a) {
        return pixels(((BitmapDrawable) a.previewImage.getDrawable()).getBitmap());
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Runs the action and waits for the preview to be drawn anew, differing. */
    private static int[] changes(AdaptActivity_ a, Runnable action) {
        // Take a snapshot, run the action, then settle until any pixel differs; the pixels
        // returned let callers compare two states.
        int[] before = pixels(a);
        action.run();
        TestApps.settleUntil(() -> !Arrays.equals(before, pixels(a)));
        return pixels(a);
    }


    /** Clicks an entry of the editor's move popup (support PopupMenu, found among the windows). */
    private static void popup(AdaptActivity_ a, int position) {
        a.buttonMoveMenu.performClick();
        TestApps.settle();
        // The support PopupMenu shows in its own window rather than in a dialog, so its list is
        // searched for in the view of the newest window.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = TestApps.find(roots.get(roots.size() - 1), ListView.class);
        list.performItemClick(null, position, position);
        TestApps.settle();
    }

}
