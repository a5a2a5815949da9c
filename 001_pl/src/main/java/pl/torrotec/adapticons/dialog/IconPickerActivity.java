/*
 * Lets the user choose an icon, optionally tint it with one color, and returns the result as the
 * path of a PNG file. The grid offers built-in drawables found by name through
 * IconUtils.readStaticIntField. Tapping one sets selectedIconRes; importing an image from an
 * icon-pack chooser or the gallery sets customIconUri instead. refreshPreview turns whichever
 * choice is current into the mutable iconBitmap, applyTint paints over it in place unless
 * tintColor holds the 666 marker, and saveIcon writes it to custom.png. Imports pass through
 * BillingManager.checkForPrime and a storage permission check, and are staged as gallerypick.png
 * before being reloaded by URI.
 */
package pl.torrotec.adapticons.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.ResourceIds;
import pl.torrotec.adapticons.adapter.IconPickerAdapter;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.CancelListener;
import pl.torrotec.adapticons.utils.GridSpacingItemDecoration;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.utils.ResultCallback;

/**
 * Also acts as the adapter's tap callback through accept. It stays registered with the
 * BillingManager from setupIconGrid until onDestroy.
 */
@EActivity(R.layout.dialog_iconpicker)
public class IconPickerActivity extends AppCompatActivity implements BillingManager.BillingListener, ResultCallback<Integer>, CancelListener {

    /**
     * Request codes only need to differ within each channel. The activity-result codes 1, 2 and 3
     * route onActivityResult, while permissionRequestCode reuses 1 but arrives through
     * onRequestPermissionsResult.
     */
    private final int colorRequestCode = 1, iconPackRequestCode = 2, galleryRequestCode = 3, permissionRequestCode = 1;

    @ViewById
    RecyclerView iconGrid;
    @ViewById
    ImageView iconPreview;

    @ViewById
    RadioButton originalColorRadio, colorPickRadio;

    /**
     * Key under which saveIcon puts the absolute path of the saved PNG into the result intent.
     */
    public static String iconExtraKey = "icon";

    // 666 means no tint, the icon keeps its original colors
    int tintColor = 666, selectedIconRes = -1;

    /**
     * When non-null, this URI takes priority over selectedIconRes in refreshPreview; accept clears
     * it so a grid choice wins again.
     */
    String customIconUri = null;

    /**
     * Mutable ARGB_8888 bitmap shown in the preview and drawn into directly by applyTint; saveIcon
     * does nothing while it is still null.
     */
    Bitmap iconBitmap = null;

    ImageLoader imageLoader = ImageLoader.getInstance();

    @Pref
    AppPreferencesHelper prefs;

    /**
     * Supplies checkForPrime, which gates importIcon.
     */
    @Bean
    BillingManager listenerRegistry;

    /**
     * Runs once the views are bound. Setting RESULT_CANCELED first means a back press or onCancel
     * returns no data.
     */
    @AfterViews
    void setupIconGrid()
    {
        setResult(RESULT_CANCELED);

        listenerRegistry.addListener(this);

        List<Integer> iconDrawables = new ArrayList<Integer>();

        // Probes ic_extra_icon1 through ic_extra_icon16 by name, passing 0 as the fallback; any
        // lookup that comes back 0 is left out, so gaps in the numbering are tolerated.
        for (int a = 1; a < 17; a++) {
            int currentIcon = IconUtils.readStaticIntField("ic_extra_icon" + a, ResourceIds.Drawable.class, 0);

            if (currentIcon != 0)
                iconDrawables.add(currentIcon);
        }

        // The two fixed vectors always sit after the extra icons and before ic_vector_1 to
        // ic_vector_53.
        iconDrawables.add(R.drawable.ic_vector_0);
        iconDrawables.add(R.drawable.ic_vector_00);

        for (int a = 1; a < 54; a++) {
            int currentIcon = IconUtils.readStaticIntField("ic_vector_" + a, ResourceIds.Drawable.class, 0);

            if (currentIcon != 0)
                iconDrawables.add(currentIcon);
        }

        // The same column count is given to both the decoration and the layout manager so the
        // gaps line up with the columns.
        int columnCount = 4;
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(columnCount, getResources().getDimensionPixelSize(R.dimen.icon_pick_spacing), false);
        iconGrid.addItemDecoration(itemDecoration);
        iconGrid.setHasFixedSize(true);
        iconGrid.setLayoutManager(new GridLayoutManager(this, columnCount));

        // The activity is passed both as context and as the ResultCallback whose accept receives
        // the tapped drawable id.
        IconPickerAdapter adapter = new IconPickerAdapter(this, iconDrawables, this, true);
        iconGrid.setAdapter(adapter);

        // The default preview is the first entry; the two fixed vectors are always added, so the
        // list is never empty here.
        if (selectedIconRes == -1) {
            selectedIconRes = iconDrawables.get(0);
        }

        refreshPreview();

        originalColorRadio.setChecked(true);

    }

    /**
     * Receives the tapped drawable id. Clearing customIconUri is required, because refreshPreview
     * would otherwise keep showing the imported image.
     */
    @Override
    public void accept(Integer value) {
        customIconUri = null;
        selectedIconRes = value;
        refreshPreview();
    }

    @Click
    void resetTint() {
        // refreshPreview rebuilds iconBitmap from its source, so colors painted by an earlier
        // applyTint are discarded rather than undone.
        tintColor = 666;
        refreshPreview();
    }

    @Click
    void pickColor() {
        // The current tint, possibly 666, is passed as the starting color; the answer comes back
        // in onActivityResult under colorRequestCode.
        ColorPickerActivity_.builder(this).oldColor(tintColor).startForResult(colorRequestCode);

    }

    @Click
    public void onCancel() {
        finish();
    }

    /**
     * Encodes the current preview, tint included, as lossless PNG into custom.png in the cache
     * dir, then finishes with the path as the result. Any I/O failure is only logged and the
     * activity stays open.
     */
    @Click
    void saveIcon() {
        if (iconBitmap == null)
            return;

        try {
            File out = new File(getCacheDir(), "custom.png");

            if (!getCacheDir().exists()) {
                getCacheDir().mkdirs();
            }

            if (!out.exists())
                out.createNewFile();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // Passing false opens the file in truncate mode, so a longer earlier file leaves no
            // trailing bytes.
            FileOutputStream iconStream = new FileOutputStream(out, false);

            iconStream.write(stream.toByteArray());
            iconStream.close();

            Intent output = new Intent();
            output.putExtra(iconExtraKey, out.getAbsolutePath());
            setResult(RESULT_OK, output);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently unless checkForPrime passes. If read-storage permission is missing, it asks
     * for it and returns; onRequestPermissionsResult calls this method again once the permission
     * is granted.
     */
    @Click
    void importIcon() {

        if (!listenerRegistry.checkForPrime()) return;


        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Item 0 of icon_pick_import sends the icon-pack pick action through a chooser, and item 1
        // opens the gallery; any other index does nothing.
        builder.setItems(getResources().getStringArray(R.array.icon_pick_import), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    try {
                        Intent getIconTaskIntent = new Intent("org.adw.launcher.icons.ACTION_PICK_ICON");
                        Intent finalIntent = Intent.createChooser(getIconTaskIntent, getString(R.string.iconpack_picker_select));
                        startActivityForResult(finalIntent, iconPackRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if (which == 1) {
                    openGalleryPicker();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.setTitle(R.string.icon_pick_import_icon);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * For an imported image, the loader decodes customIconUri asynchronously, and tinting and
     * display happen in onLoadingComplete. The early return keeps the synchronous tail from
     * running on the old bitmap. Otherwise the selected drawable is turned into a bitmap, copied,
     * tinted and shown at once.
     */
    void refreshPreview()
    {
        Drawable selectedIcon = null;

        if (customIconUri != null)
        {

            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            // Caching is off, so a rewritten gallerypick.png under the same URI is read again from
            // disk.
            optionsBuilder.cacheInMemory(false);
            optionsBuilder.cacheOnDisk(false);
            optionsBuilder.imageScaleType(ImageScaleType.NONE);
            optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            optionsBuilder.resetViewBeforeLoading(true);

            imageLoader.loadImage(customIconUri, optionsBuilder.build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    iconBitmap = loadedImage;
                    // Copied as mutable ARGB_8888 because applyTint draws into it through a
                    // Canvas.
                    iconBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    applyTint();

                    iconPreview.setImageBitmap(iconBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


            return;
        }
        else
        {
            selectedIcon = ContextCompat.getDrawable(this, selectedIconRes);

            selectedIcon.setFilterBitmap(true);

            // Drawables that are neither bitmaps nor vectors leave iconBitmap as it was before
            // this call.
            if (selectedIcon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) selectedIcon;
                bitmapDrawable.setAntiAlias(true);

                iconBitmap = bitmapDrawable.getBitmap();
            } else if (selectedIcon instanceof VectorDrawableCompat || selectedIcon instanceof VectorDrawable) {
                // Vectors have no backing bitmap, so they are drawn at their intrinsic pixel size
                // onto a fresh ARGB_8888 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(selectedIcon.getIntrinsicWidth(), selectedIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas iconCanvas = new Canvas(bitmap);
                selectedIcon.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
                selectedIcon.draw(iconCanvas);

                iconBitmap = bitmap;
            }

            // A Canvas can only draw into a mutable bitmap, and without the copy the bitmap path
            // would paint over the drawable's own bitmap.
            iconBitmap = iconBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        applyTint();

        iconPreview.setImageBitmap(iconBitmap);
    }

    /**
     * Redraws the bitmap onto itself through a SRC_IN filter, which takes the color from tintColor
     * and the alpha from each pixel. With an opaque tint, opaque pixels come out as tintColor and
     * fully transparent ones stay empty. Nothing happens while tintColor is 666.
     */
    void applyTint()
    {
        if (tintColor != 666) {

            Canvas iconCanvas = new Canvas(iconBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(colorFilter);

            iconCanvas.drawBitmap(iconBitmap, 0, 0, paint);
        }
    }

    /**
     * Any app offering image content may answer; the chosen URI returns under galleryRequestCode.
     */
    void openGalleryPicker()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Each successful branch updates tintColor or customIconUri and then reaches a single
     * refreshPreview; unknown codes return early. The whole body is wrapped, so a malformed result
     * or an I/O error is logged instead of crashing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK)
            {
                if (requestCode == colorRequestCode)
                {
                    // A missing extra yields 0, which as a color is fully transparent black.
                    tintColor = data.getIntExtra(ColorPickerActivity.EXTRA_COLOR, 0);
                    colorPickRadio.setChecked(true);
                }
                else
                if (requestCode == iconPackRequestCode)
                {
                    // Icon packs may answer with a content URI or with the bitmap itself in the
                    // icon extra; the URI is tried first.
                    Uri iconUri = data.getData();
                    Bitmap importedBitmap = null;

                    if (iconUri != null)
                        importedBitmap = IconUtils.decodeSampledBitmap(iconUri, getContentResolver());
                    else if (data.hasExtra("icon"))
                        importedBitmap = data.getParcelableExtra("icon");

                    if (importedBitmap == null)
                    {
                        Toast.makeText(this, R.string.iconpack_picker_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else {
                        File out = new File(getCacheDir(), "gallerypick.png");

                        if (!getCacheDir().exists()) {
                            getCacheDir().mkdirs();
                        }

                        if (!out.exists())
                            out.createNewFile();

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        importedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        FileOutputStream iconStream = new FileOutputStream(out, false);

                        iconStream.write(stream.toByteArray());
                        iconStream.close();

                        customIconUri = "file://" + out.getAbsolutePath();
                    }
                }
                else if (requestCode == galleryRequestCode)
                {
                    try {
                        // A failure in this block returns before refreshPreview, so the previous
                        // preview stays in place.
                        Bitmap importedBitmap = IconUtils.decodeSampledBitmap(data.getData(), getContentResolver());
                        File out = new File(getCacheDir(), "gallerypick.png");

                        if (!getCacheDir().exists()) {
                            getCacheDir().mkdirs();
                        }

                        if (!out.exists())
                            out.createNewFile();

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        importedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                        FileOutputStream iconStream = new FileOutputStream(out, false);

                        iconStream.write(stream.toByteArray());
                        iconStream.close();

                        customIconUri = "file://" + out.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                else
                {
                    return;
                }

                refreshPreview();
            }
            else if (requestCode == colorRequestCode && tintColor == 666)
            {
                originalColorRadio.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesChanged() {
    }

    public void onBillingReady() {
    }

    @Override
    public void onDestroy() {
        // Unregisters from the shared BillingManager so it no longer holds this finished activity
        // as a listener.
        listenerRegistry.removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calling importIcon again after a grant resumes the import the user started; a denial
        // does nothing further.
        if (requestCode == permissionRequestCode)
        {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                importIcon();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set in onResume so each time the dialog-style window comes back it spans the screen
        // width and sizes its height to its content.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
