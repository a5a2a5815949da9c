/*
 * Shows a colour picker that hands one chosen colour back to the caller as an int extra under
 * EXTRA_COLOR with RESULT_OK, or RESULT_CANCELED if the user leaves without choosing. initialize
 * builds a grid of fixed swatches and, when an icon URL is given, later appends colours extracted
 * from that image; a tapped swatch comes back through accept from the adapter. toggleMode switches
 * between that grid and a wheel with saturation/value and opacity bars. On the wheel, confirmColor
 * returns the wheel colour and showHexDialog lets the user type a hex value into the wheel. The
 * view fields and extras are filled by the generated subclass before initialize runs, so
 * initialize must not be called earlier.
 */
package pl.torrotec.adapticons.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.adapter.ColorPickerAdapter;
import pl.torrotec.adapticons.model.ColorItem;
import pl.torrotec.adapticons.utils.ResultCallback;

/**
 * The generated subclass inflates this layout; adapter taps arrive through the ResultCallback
 * implementation.
 */
@EActivity(R.layout.dialog_colorpicker)
public class ColorPickerActivity extends AppCompatActivity implements ResultCallback<ColorItem> {

    /**
     * Key for the result extra written by finishWithColor; the launch extras use different keys
     * ("icon" and "oldColor").
     */
    public static String EXTRA_COLOR = "color";

    @ViewById
    View linearSimple;

    @ViewById
    View linearAdvanced;

    @ViewById
    View selectColour;

    @ViewById
    View hexButton;

    @ViewById
    ColorPicker colorPicker;

    @ViewById
    SVBar svBar;

    @ViewById
    OpacityBar opacityBar;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    TextView modeToggleText;

    /**
     * Current hex dialog, kept so the text watcher can reach its select button; null before the
     * first dialog is built and after a hex colour is applied.
     */
    AlertDialog colorDialog;

    @Extra
    String iconUrl = null;

    // 666 means no previous color was passed
    @Extra
    int oldColor = 666;

    /**
     * Backing list shared by the adapter and the span lookup, holding headers and colour items in
     * display order; the palette callback appends to it after the image loads.
     */
    ArrayList<ColorItem> colors = new ArrayList<ColorItem>();

    boolean advancedMode = false;

    ImageLoader imageLoader = ImageLoader.getInstance();

    @AfterViews
    void initialize() {
        // Set first so that leaving by back or close() reports RESULT_CANCELED; only
        // finishWithColor replaces it.
        setResult(RESULT_CANCELED);

        // The header goes first and gets a full row; the 23 fixed colours after it fill four rows
        // of five plus a row of three.
        colors.add(new ColorItem(getString(R.string.colorpicker_header_material)));

        colors.add(new ColorItem(Color.parseColor("#D50000")));

        colors.add(new ColorItem(Color.parseColor("#F44336")));
        colors.add(new ColorItem(Color.parseColor("#E91E63")));
        colors.add(new ColorItem(Color.parseColor("#9C27B0")));
        colors.add(new ColorItem(Color.parseColor("#673AB7")));
        colors.add(new ColorItem(Color.parseColor("#3F51B5")));
        colors.add(new ColorItem(Color.parseColor("#2196F3")));
        colors.add(new ColorItem(Color.parseColor("#03A9F4")));
        colors.add(new ColorItem(Color.parseColor("#00BCD4")));
        colors.add(new ColorItem(Color.parseColor("#009688")));
        colors.add(new ColorItem(Color.parseColor("#4CAF50")));
        colors.add(new ColorItem(Color.parseColor("#8BC34A")));
        colors.add(new ColorItem(Color.parseColor("#CDDC39")));
        colors.add(new ColorItem(Color.parseColor("#FFEB3B")));
        colors.add(new ColorItem(Color.parseColor("#FFC107")));
        colors.add(new ColorItem(Color.parseColor("#FF9800")));
        colors.add(new ColorItem(Color.parseColor("#FF5722")));
        colors.add(new ColorItem(Color.parseColor("#795548")));
        colors.add(new ColorItem(Color.parseColor("#9E9E9E")));
        colors.add(new ColorItem(Color.parseColor("#607D8B")));

        colors.add(new ColorItem(Color.WHITE));
        colors.add(new ColorItem(Color.BLACK));

        // The adapter holds the same list, so items appended to colors later appear once
        // notifyDataSetChanged runs; this activity is passed as the callback for taps.
        final ColorPickerAdapter adapter = new ColorPickerAdapter(this, colors, this);
        if (!TextUtils.isEmpty(iconUrl)) {

            // add the icon's own palette colors once the image is loaded
            imageLoader.loadImage(iconUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                    Palette.PaletteAsyncListener listener = new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // The app header is added whenever the swatch list is non-null, even
                            // if it is empty. Each swatch adds up to three colours (RGB, body
                            // text, title text), each skipped when an equal ColorItem is already
                            // listed, as decided by ColorItem's equals.
                            if (palette.getSwatches() != null) {
                                colors.add(new ColorItem(getString(R.string.colorpicker_header_app)));
                                for (Palette.Swatch swatch : palette.getSwatches()) {
                                    if (!colors.contains(new ColorItem(swatch.getRgb())))
                                        colors.add(new ColorItem(swatch.getRgb()));

                                    if (!colors.contains(new ColorItem(swatch.getBodyTextColor())))
                                        colors.add(new ColorItem(swatch.getBodyTextColor()));

                                    if (!colors.contains(new ColorItem(swatch.getTitleTextColor())))
                                        colors.add(new ColorItem(swatch.getTitleTextColor()));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    };

                    // Generation runs asynchronously and extracts at most 8 colours, so the grid
                    // first shows only the fixed colours and grows when onGenerated fires.
                    Palette.from(bitmap).maximumColorCount(8).generate(listener);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        final GridLayoutManager manager = new GridLayoutManager(this, 5);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // color items take one cell, headers take the whole row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any item whose layout is not the colour-item layout counts as a header here;
                // with 5 columns a header returns 5 and a colour returns 1.
                if (colors.get(position).getLayoutRes() == R.layout.adapter_colorpicker_item) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });

        // Linking the bars makes colorPicker.getColor() include their saturation, value and
        // opacity changes.
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSVBar(svBar);
        colorPicker.setShowOldCenterColor(false);

        // A caller passing exactly 666 as a real colour is treated as no colour and leaves the
        // wheel at its default; a previous white starts the wheel at the app's primary colour
        // instead.
        if (oldColor != 666) {

            if (oldColor == Color.WHITE) {
                oldColor = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            colorPicker.setColor(oldColor);
        }
    }

    /**
     * Shared exit for swatch taps and the wheel confirm: packs the colour into the result intent,
     * marks RESULT_OK and closes.
     */
    void finishWithColor(int color) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_COLOR, color);

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Called by the adapter when a colour cell is tapped; it returns the colour directly,
     * bypassing the wheel.
     */
    @Override
    public void accept(ColorItem item) {
        finishWithColor(item.getColor());
    }

    /**
     * The mode flag and the views' visibility flip together; the wheel, its confirm button and the
     * hex button show only while advancedMode is true.
     */
    @Click
    void toggleMode() {

        advancedMode = !advancedMode;

        // The label names the mode a tap would switch to, not the current one.
        modeToggleText.setText(advancedMode ? R.string.colorpick_simple_mode : R.string.colorpick_advanced_mode);

        if (advancedMode) {
            linearAdvanced.setVisibility(View.VISIBLE);
            linearSimple.setVisibility(View.GONE);

            selectColour.setVisibility(View.VISIBLE);
            hexButton.setVisibility(View.VISIBLE);
        } else {
            linearAdvanced.setVisibility(View.GONE);
            linearSimple.setVisibility(View.VISIBLE);

            selectColour.setVisibility(View.GONE);
            hexButton.setVisibility(View.GONE);
        }
    }

    @Click
    void confirmColor() {
        // Returns the wheel's current colour, including any changes made through the bars.
        finishWithColor(colorPicker.getColor());
    }

    @Click
    void close() {
        // Leaves with the RESULT_CANCELED set in initialize.
        finish();
    }

    @Click
    void showHexDialog() {
        // The builder declares only a negative button; the positive button is set up after show()
        // with its own click listener, so tapping it does not auto-dismiss and the listener
        // dismisses explicitly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_colorpicker_hex, null, false);

        final EditText hexInput = view.findViewById(R.id.editText);
        hexInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher can fire before colorDialog is assigned below, and then there is no
                // button to update.
                if (colorDialog == null) return;

                // enable the select button only for a parsable color
                try {
                    // A '#' is prefixed, so "123456" or "80123456" parses and enables the button,
                    // while "1234", an empty field or non-hex text throws and disables it.
                    Color.parseColor("#" + hexInput.getText().toString());
                    colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } catch (Exception e) {
                    colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(view);
        builder.setTitle(R.string.colorpick_hex);

        colorDialog = builder.create();
        colorDialog.show();

        // Buttons exist only after show(); since no positive button was declared, it is labelled
        // and made visible here and starts disabled until the input parses.
        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.colorpick_select_color);
        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves the wheel; the user still has to confirm to return the colour. The
                // button is enabled only for parsable text, so this parse is expected to succeed.
                colorPicker.setColor(Color.parseColor("#" + hexInput.getText().toString()));
                colorDialog.dismiss();
                colorDialog = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so the window spans the full width and wraps its content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
