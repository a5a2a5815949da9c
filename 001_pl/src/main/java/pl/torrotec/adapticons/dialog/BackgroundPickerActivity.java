/*
 * Shows a four-column grid of bundled background images grouped under section headings. When one
 * is tapped, its bitmap is written as a PNG to a cache file and the file's absolute path is
 * returned. setupViews builds the list in display order, with each heading entry followed by its
 * images; a span lookup gives headings a full row. The adapter reports a tap through accept, which
 * writes the file and finishes the activity. The cache file name is fixed, so each pick overwrites
 * the last one.
 */
package pl.torrotec.adapticons.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.adapter.AdaptIconAdapter;
import pl.torrotec.adapticons.model.ImageSource;
import pl.torrotec.adapticons.utils.ResultCallback;

@EActivity(R.layout.dialog_backgroundpicker)
public class BackgroundPickerActivity extends AppCompatActivity implements ResultCallback<ImageSource> {

    /**
     * Key of the result extra that holds the absolute path of the written PNG.
     */
    public static String backgroundExtraKey = "bg";

    @ViewById RecyclerView recyclerView;
    /**
     * List order is display order, and each heading comes right before its group.
     */
    List<ImageSource> backgrounds = new ArrayList<>();
    GridLayoutManager layoutManager;

    @AfterViews
    void setupViews() {
        // Stays cancelled unless accept manages to write a file.
        setResult(RESULT_CANCELED);
        // Entries built from a string are the headings; the span lookup below gives them a full
        // row when hasTitle is true.
        backgrounds.add(new ImageSource(getString(R.string.backgrounds_material)));
        backgrounds.add(new ImageSource(R.drawable.bg_1));
        backgrounds.add(new ImageSource(R.drawable.bg_29));
        backgrounds.add(new ImageSource(R.drawable.bg_30));
        backgrounds.add(new ImageSource(R.drawable.bg_31));
        backgrounds.add(new ImageSource(R.drawable.bg_32));
        backgrounds.add(new ImageSource(R.drawable.bg_33));
        backgrounds.add(new ImageSource(R.drawable.bg_34));
        backgrounds.add(new ImageSource(getString(R.string.material_gradients)));
        backgrounds.add(new ImageSource(R.drawable.bg_2));
        backgrounds.add(new ImageSource(R.drawable.bg_17));
        backgrounds.add(new ImageSource(R.drawable.bg_18));
        backgrounds.add(new ImageSource(R.drawable.bg_19));
        backgrounds.add(new ImageSource(R.drawable.bg_20));
        backgrounds.add(new ImageSource(R.drawable.bg_21));
        backgrounds.add(new ImageSource(R.drawable.bg_22));
        backgrounds.add(new ImageSource(R.drawable.bg_7));
        backgrounds.add(new ImageSource(R.drawable.bg_11));
        backgrounds.add(new ImageSource(getString(R.string.background_textures)));
        backgrounds.add(new ImageSource(R.drawable.bg_24));
        backgrounds.add(new ImageSource(R.drawable.bg_25));
        backgrounds.add(new ImageSource(R.drawable.bg_26));
        backgrounds.add(new ImageSource(R.drawable.bg_27));
        backgrounds.add(new ImageSource(R.drawable.bg_28));
        backgrounds.add(new ImageSource(getString(R.string.backgrounds_polygons)));
        backgrounds.add(new ImageSource(R.drawable.bg_8));
        backgrounds.add(new ImageSource(R.drawable.bg_9));
        backgrounds.add(new ImageSource(R.drawable.bg_13));
        backgrounds.add(new ImageSource(R.drawable.bg_14));
        backgrounds.add(new ImageSource(R.drawable.bg_15));
        backgrounds.add(new ImageSource(R.drawable.bg_16));
        backgrounds.add(new ImageSource(getString(R.string.backgrounds_stripes)));
        backgrounds.add(new ImageSource(R.drawable.bg_3));
        backgrounds.add(new ImageSource(R.drawable.bg_4));
        backgrounds.add(new ImageSource(R.drawable.bg_5));
        backgrounds.add(new ImageSource(R.drawable.bg_6));
        backgrounds.add(new ImageSource(getString(R.string.background_other)));
        backgrounds.add(new ImageSource(R.drawable.bg_10));
        backgrounds.add(new ImageSource(R.drawable.bg_12));
        backgrounds.add(new ImageSource(R.drawable.bg_23));
        backgrounds.add(new ImageSource(R.drawable.bg_35));
        backgrounds.add(new ImageSource(R.drawable.bg_36));
        backgrounds.add(new ImageSource(R.drawable.bg_37));
        backgrounds.add(new ImageSource(R.drawable.bg_38));
        recyclerView.setHasFixedSize(true);
        // Four columns: the first group's seven images fill one row of 4 and one of 3, and the
        // next heading, needing all 4 spans, starts a new row.
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Passing this as the callback routes each tap to accept.
        AdaptIconAdapter adapter = new AdaptIconAdapter(this, backgrounds, this);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section titles take the whole row, backgrounds one cell
                return backgrounds.get(position).hasTitle() ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void accept(ImageSource backgroundSource) {
        // Writes the chosen drawable as a PNG into the cache and returns its path
        try {
            // Fixed name: every pick overwrites this file, and the returned path never changes.
            File cache = new File(getCacheDir(), "custombackground.png");
            // The cache directory is created if it is missing.
            if (!getCacheDir().exists())
                getCacheDir().mkdirs();
            if (!cache.exists())
                cache.createNewFile();
            Drawable drawable = ContextCompat.getDrawable(this, backgroundSource.getResourceId());
            drawable.setFilterBitmap(true);
            // The cast only works for bitmap-backed drawables; any other kind throws, which is
            // printed below, and the dialog stays open with the cancelled result.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.setAntiAlias(true);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            // Passing false overwrites rather than appends, and try-with-resources closes the
            // stream even if the write fails.
            try (FileOutputStream fo = new FileOutputStream(cache, false)) {
                fo.write(bytes.toByteArray());
            }
            Intent resultIntent = new Intent();
            // Only the path is returned, so the caller reads the image from the file.
            resultIntent.putExtra(backgroundExtraKey, cache.getAbsolutePath());
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Click
    void onCancelClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resized on every resume to full width and content height, as in the app picker.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
