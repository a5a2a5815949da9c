/*
 * Runs an editor screen where the user styles a list of app icons one at a time and then saves or
 * exports them. The user can change each icon's shape, sizes, rotation, offsets, background fill,
 * long shadow and black-and-white mode. Items come either from the initialJson extra or from
 * App.iconsJson after a recreation, and are built into IconConfig objects on a background thread.
 * The item at currentIndex drives the seek bars and the preview. Every control writes into
 * currentItem() and calls refreshPreview, which renders off the UI thread; updatePreviewControls
 * then syncs the widgets and reserializes every item into App.iconsJson through saveState. Saving
 * fans out to pinned shortcuts or widgets (one item per saveReceiver broadcast), legacy install
 * broadcasts, the icon pack and PNG exporters, or a Realm gallery record with a composite preview.
 */
package pl.torrotec.adapticons;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.torrotec.adapticons.adapter.AppListAdapter;
import pl.torrotec.adapticons.adapter.OptionsAdapter;
import pl.torrotec.adapticons.adapter.PickMethodAdapter;
import pl.torrotec.adapticons.adapter.ShapeAdapter;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.model.AppInfo;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.model.IconConfig.FillType;
import pl.torrotec.adapticons.model.IconRecord;
import pl.torrotec.adapticons.model.MaskShape;
import pl.torrotec.adapticons.model.SaveOption;
import pl.torrotec.adapticons.dialog.AppPickerActivity;
import pl.torrotec.adapticons.dialog.AppPickerActivity_;
import pl.torrotec.adapticons.dialog.BackgroundPickerActivity_;
import pl.torrotec.adapticons.dialog.ColorPickerActivity;
import pl.torrotec.adapticons.dialog.ColorPickerActivity_;
import pl.torrotec.adapticons.dialog.IconPickerActivity;
import pl.torrotec.adapticons.dialog.IconPickerActivity_;
import pl.torrotec.adapticons.dialog.NamePickerActivity;
import pl.torrotec.adapticons.dialog.NamePickerActivity_;
import pl.torrotec.adapticons.fragment.FragmentMainGallery;
import pl.torrotec.adapticons.utils.IconBroadcast;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.IconPackExporter;
import pl.torrotec.adapticons.utils.IconExporter;
import pl.torrotec.adapticons.utils.GridSpacingItemDecoration;
import pl.torrotec.adapticons.utils.ResultCallback;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.CancelListener;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;
import pl.torrotec.adapticons.view.MiddleLogoView;

@EActivity(R.layout.activity_adapt)
public class AdaptActivity extends AppCompatActivity implements BillingManager.BillingListener, ResultCallback<Object>, CompletionListener, CancelListener {

    @InstanceState
    int currentIndex = 0;
    /**
     * Request codes passed to startActivityForResult and requestPermissions. Code 5, the
     * unknown-sources settings screen that IconPackExporter opens, appears only as a literal.
     */
    private final int requestPickIcon = 1;
    private final int requestPickName = 2;
    private final int requestPickColor = 3;
    private final int requestPickApps = 4;
    private final int requestImportImage = 7;
    private final int requestPickBackground = 8;
    private final int requestStoragePermission = 6;

    @ViewById
    TextView textViewOpacity, textViewSizePx, textViewIconSizeValue, textViewSelectedCount;
    @ViewById
    View buttonMoveUp, buttonMoveDown, buttonMoveLeft, buttonMoveRight, layoutPositionArrows, layoutPickBackground, headerShapeSize, headerRotation, layoutPositionControls, headerIconSettings;
    @ViewById
    View layoutShadowControls, headerBackgroundScale, headerIconSize, buttonMoveMenu;
    @ViewById
    Switch switchLongShadow;
    /**
     * Supplies the low-spec-device flag read by the seek bar listener and the
     * showNoteHowToIconPack flag that controls layoutIconPackNote.
     */
    @Pref
    AppPreferencesHelper prefs;
    /**
     * JSON array of AppEntry objects; it is parsed only on a first launch, when no restored
     * session is used.
     */
    @Extra
    public String initialJson = null;
    /**
     * Starts false on a fresh launch. setupViews then clears App.iconsJson and flips this flag, so
     * a later recreation restores items from App.iconsJson instead of reparsing initialJson.
     */
    @Extra
    @InstanceState
    boolean useSavedData = false;
    @Bean
    IconExporter pngExporter;
    @Bean
    IconPackExporter iconPackExporter;

    @ViewById
    LinearLayout layoutSelectedApps;
    /**
     * isSupported() gates edit mode in the app grid, premium shapes and importing a background
     * image from storage.
     */
    @Bean
    BillingManager proManager;
    AppListAdapter iconGridAdapter;
    ShapeAdapter shapeAdapter;
    OptionsAdapter optionsAdapter;
    @ViewById
    RecyclerView iconsRecycler;
    @ViewById
    RecyclerView shapesRecycler;
    @ViewById
    RecyclerView optionsRecycler;
    @ViewById
    NestedScrollView scrollView;
    @ViewById
    View layoutContent, progressBar, layoutRotationHeader, buttonApplyStyle, layoutIconPackNote;

    @ViewById
    Toolbar toolbar;
    @ViewById
    MiddleLogoView logoView;
    @ViewById
    ImageView previewImage, imageBackButton, imageBackground, imageIcon;
    @ViewById
    SeekBar seekBarIconSizeInside, seekBarIconSizeOutside, seekBarRotation, seekBarLongShadowOpacity, seekBarBackgroundScale;
    @ViewById
    View headerShapeSettings, headerShapeBackground, layoutPreviewHeader;
    @ViewById
    TextView textViewPreviewHeader, textViewDegrees;

    /**
     * Ordered list of the icons being edited. loadIcons replaces it from a worker thread, and the
     * UI thread adds to and removes from it.
     */
    ArrayList<IconConfig> iconItems = new ArrayList<>();
    List<MaskShape> shapes = null;
    /**
     * Held in a field so the multi-choice listener can reach the positive button of the dialog it
     * belongs to.
     */
    AlertDialog applyStyleDialog = null;
    AlertDialog savePickDialog = null, nameDialog = null;
    /**
     * Also serves as the lock in saveState, so only one serialization pass reads the items at a
     * time.
     */
    Gson gson = new Gson();
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Returns null only when the list is missing or empty. Otherwise it indexes directly with
     * currentIndex, so callers that skip the null check assume at least one item exists.
     */
    IconConfig currentItem() {

        if (iconItems == null || iconItems.size() == 0)
            return null;

        return iconItems.get(currentIndex);
    }

    /**
     * The save menu item is looked up inside the toolbar. Before the menu is inflated the lookup
     * returns null and the color is not applied.
     */
    void setSaveButtonColor(int textColor) {

        TextView textItem = toolbar.findViewById(R.id.save);

        if (textItem != null) {

            textItem.setTextColor(textColor);
        }
    }

    /**
     * Runs once after view injection. It locks the orientation, decides between a fresh and a
     * restored session, wires the seek bars, arrows and recyclers, registers the pin receiver and
     * finally starts loading icons.
     */
    @AfterViews
    void setupViews() {


        // The sensor variant of the current orientation lets the screen flip 180 degrees but never
        // switch between portrait and landscape.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // First launch only: discard serialized items left by an earlier session so loadIcons
        // builds from initialJson. Because the flag is @InstanceState, a recreated activity skips
        // this step and takes the restore branch.
        if (!useSavedData) {
            App.iconsJson = null;
            useSavedData = true;
        }

        // When started for a result, the default outcome is cancelled until onSaveClick sets
        // RESULT_OK with the rendered icon.
        if (getCallingActivity() != null) {
            setResult(RESULT_CANCELED);
        }

        proManager.addListener(this);

        setSupportActionBar(toolbar);

        applyYellowTheme();

        imageBackButton.setVisibility(View.VISIBLE);
        // With padding removed, each bar's track spans the full width of its view.
        seekBarIconSizeInside.setPadding(0, 0, 0, 0);
        seekBarIconSizeOutside.setPadding(0, 0, 0, 0);
        seekBarRotation.setPadding(0, 0, 0, 0);
        seekBarLongShadowOpacity.setPadding(0, 0, 0, 0);
        seekBarBackgroundScale.setPadding(0, 0, 0, 0);


        shapes = Arrays.asList(MaskShape.values());
        scrollView.setNestedScrollingEnabled(false);

        iconsRecycler.setHasFixedSize(true);
        // Five-column grid of the selected apps. The spacing decoration below is given the same
        // span count of 5 so it can compute column edges.
        iconsRecycler.setLayoutManager(new GridLayoutManager(AdaptActivity.this, 5));
        ViewCompat.setNestedScrollingEnabled(iconsRecycler, false);
        int spacing = getResources().getDimensionPixelSize(R.dimen.adapt_selected_apps_spacing);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(5, spacing, false);
        iconsRecycler.addItemDecoration(itemDecoration);

        shapesRecycler.setHasFixedSize(true);
        // Shape picker grid with four columns.
        shapesRecycler.setLayoutManager(new GridLayoutManager(AdaptActivity.this, 4));
        ViewCompat.setNestedScrollingEnabled(shapesRecycler, false);

        optionsRecycler.setHasFixedSize(true);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(AdaptActivity.this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecorator = new DividerItemDecoration(AdaptActivity.this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(AdaptActivity.this, R.drawable.divider_custom_images));
        optionsRecycler.addItemDecoration(itemDecorator);

        ViewCompat.setNestedScrollingEnabled(optionsRecycler, false);

        // Depending on the preference, changes are applied while dragging or only when the seek bar is released
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress can still arrive while the activity is closing or before items have
                // loaded; both cases are ignored.
                if (isFinishing()) {
                    return;
                }

                if (currentItem() == null) {
                    return;
                }

                // On a low-spec device this handler does nothing, and the same field update
                // happens once in onStopTrackingTouch instead.
                if (prefs.getLowSpecDevice().get())
                    return;

                // Each bar writes its raw progress into a single IconConfig field, so the value
                // ranges come from the bars' max settings in the layout.
                if (seekBar.getId() == R.id.seekbarIconSizeInside) {

                    currentItem().setIconSize(progress);
                } else if (seekBar.getId() == R.id.seekbarIconSizeOutside) {

                    currentItem().setShapeSize(progress);
                } else if (seekBar.getId() == R.id.seekbarRotation) {

                    currentItem().setShapeRotation(progress);
                } else if (seekBar.getId() == R.id.seekbarShapeBackgroundSale) {
                    currentItem().setBackgroundScale(seekBar.getProgress());
                } else if (seekBar.getId() == R.id.seekbarLongShadowOpacity) {
                    currentItem().setLongShadowOpacity(seekBar.getProgress());
                }

                // In live mode this queues a background render for every progress step during a
                // drag.
                refreshPreview();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (isFinishing()) {
                    return;
                }

                if (currentItem() == null) {
                    return;
                }

                // Mirror of the live handler: it acts only on a low-spec device, updating once on
                // release.
                if (!prefs.getLowSpecDevice().get())
                    return;

                int progress = seekBar.getProgress();

                if (seekBar.getId() == R.id.seekbarIconSizeInside) {

                    currentItem().setIconSize(progress);
                } else if (seekBar.getId() == R.id.seekbarIconSizeOutside) {

                    currentItem().setShapeSize(progress);
                } else if (seekBar.getId() == R.id.seekbarRotation) {

                    currentItem().setShapeRotation(progress);
                } else if (seekBar.getId() == R.id.seekbarShapeBackgroundSale) {
                    currentItem().setBackgroundScale(seekBar.getProgress());
                } else if (seekBar.getId() == R.id.seekbarLongShadowOpacity) {
                    currentItem().setLongShadowOpacity(seekBar.getProgress());
                }

                refreshPreview();
            }
        };

        seekBarIconSizeInside.setOnSeekBarChangeListener(seekListener);
        seekBarIconSizeOutside.setOnSeekBarChangeListener(seekListener);
        seekBarRotation.setOnSeekBarChangeListener(seekListener);
        seekBarLongShadowOpacity.setOnSeekBarChangeListener(seekListener);
        seekBarBackgroundScale.setOnSeekBarChangeListener(seekListener);

        // A long press on an arrow starts a Timer that first fires after 25 ms and then every 50
        // ms, moving by 3 px per tick while the arrow stays pressed. The first tick that finds the
        // view released cancels the timer.
        final View.OnLongClickListener repeatMoveListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on its own thread; shiftIcon is @UiThread, so each move
                        // is posted to the main thread.
                        if (view.isPressed()) {

                            if (view.getId() == R.id.moveUp) {
                                shiftIcon(0, -3);
                            } else if (view.getId() == R.id.moveDown) {
                                shiftIcon(0, 3);
                            } else if (view.getId() == R.id.moveLeft) {
                                shiftIcon(-3, 0);
                            } else if (view.getId() == R.id.moveRight) {
                                shiftIcon(3, 0);
                            }

                            refreshPreview();
                        } else {
                            if (timer != null)
                                timer.cancel();
                        }
                    }
                }, 25, 50);

                // Returning false leaves the long press unconsumed, so the ordinary click handler
                // also runs when the finger lifts and adds a 1 px step.
                return false;
            }
        };

        // Toggling writes the flag into the current item and re-renders. updatePreviewControls
        // also calls setChecked, which fires this listener with the value already stored.
        switchLongShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                if (currentItem() == null)
                    return;

                currentItem().setLongShadow(checked);

                refreshPreview();
            }
        });

        buttonMoveLeft.setOnLongClickListener(repeatMoveListener);
        buttonMoveRight.setOnLongClickListener(repeatMoveListener);
        buttonMoveDown.setOnLongClickListener(repeatMoveListener);
        buttonMoveUp.setOnLongClickListener(repeatMoveListener);


        // Shows the progress bar and schedules loadIcons.
        showLoading();

        // NEXT_ACTION broadcasts drive the shortcut and widget pinning sequence in saveReceiver.
        // The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(saveReceiver, new IntentFilter(IconBroadcast.NEXT_ACTION));

        // Adapters are still null at this point, so this call has no effect; setupAdapters repeats
        // it once they exist.
        updateAdapters();

        layoutIconPackNote.setVisibility(prefs.getShowNoteHowToIconPack().get() ? View.VISIBLE : View.GONE);
    }

    @UiThread
    void showLoading() {
        // Hides layoutContent and shows progressBar, then posts loadIcons so it starts after the
        // content view's next layout pass. setupAdapters later swaps the two visibilities back.
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                loadIcons();
            }
        });
    }

    /**
     * Builds iconItems on a worker thread and then hands off to setupAdapters on the UI thread.
     * Any exception, including the deliberate one when nothing survives a restore, skips
     * setupAdapters.
     */
    @Background
    void loadIcons() {

        try {

            // Restore path: each saved item is kept only if its package still has a launch intent.
            // prepareAfterRestore rebuilds per-item state, and an item that throws is silently
            // dropped.
            if (useSavedData && App.iconsJson != null) {

                ArrayList<IconConfig> restoredItems = gson.fromJson(App.iconsJson,
                        new TypeToken<ArrayList<IconConfig>>() {
                        }.getType());
                PackageManager packageManager = getPackageManager();
                iconItems = new ArrayList<>();

                for (IconConfig restoredItem : restoredItems) {

                    try {

                        Intent launchIntent = packageManager.getLaunchIntentForPackage(restoredItem.getApp().getPackageName());

                        if (launchIntent != null) {

                            restoredItem.restoreBitmaps();
                            iconItems.add(restoredItem);
                        }

                    } catch (Exception ignored) {
                    }
                }


                // The restored index is kept within the apps that are still installed.
                if (currentIndex >= iconItems.size()) {
                    currentIndex = Math.max(0, iconItems.size() - 1);
                }

                // If every app is gone, showNoApps toasts and finishes. The throw then jumps to
                // the catch so setupAdapters is never reached.
                if (iconItems.size() == 0) {
                    showNoApps();
                    throw new Exception();
                }
            } else {

                // Fresh path: apps with adaptive icons get their background layer loaded as an
                // IMAGE fill. All other apps get a COLOR fill taken from the icon's dominant
                // Palette color.
                ArrayList<AppEntry> appEntries = gson.fromJson(initialJson,
                        new TypeToken<ArrayList<AppEntry>>() {
                        }.getType());

                iconItems = new ArrayList<>();

                for (AppEntry appEntry : appEntries) {
                    IconConfig item = new IconConfig(appEntry);

                    if (item.getApp().isAdaptive()) {

                        item.setBackgroundImage(imageLoader.loadImageSync(AdaptiveIconImageDownloader.adaptiveBackgroundUri(item.getApp().getPackageName())));
                        item.setFillType(FillType.IMAGE);
                    } else {

                        // White fallback, used when Palette finds no dominant swatch or when
                        // loading or analysing the icon throws.
                        int backgroundColor = Color.WHITE;

                        try {

                            backgroundColor = Palette.from(imageLoader.loadImageSync(item.getIconUri())).generate().getDominantColor(Color.WHITE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item.setBackgroundColor(backgroundColor);

                    }

                    iconItems.add(item);
                }


            }

            setupAdapters();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * serial = "saveData" makes these calls run one at a time in the order they were queued.
     */
    @Background(serial = "saveData")
    void saveState() {

        try {
            synchronized (gson) {
                // Joins each item's toJson output with commas inside brackets, so two items become
                // "[a,b]" and an empty list becomes "[]". The result replaces App.iconsJson, which
                // loadIcons reads back on recreation and saveToGalleryDb stores.
                // A copy is read, as the UI thread can add or remove items meanwhile.
                ArrayList<IconConfig> items = new ArrayList<>(iconItems);
                StringBuilder serializedItems = new StringBuilder();
                serializedItems.append("[");
                for (int i = 0; i < items.size(); i++) {
                    serializedItems.append(items.get(i).toJson(gson));
                    if (i < items.size() - 1)
                        serializedItems.append(",");
                }
                serializedItems.append("]");

                App.iconsJson = serializedItems.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posted to the UI thread because loadIcons calls it from a worker.
     */
    @UiThread
    void showNoApps() {
        Toast.makeText(AdaptActivity.this, R.string.gallery_no_apps, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Pushes the current billing state into whichever adapters exist. It runs again on purchase
     * changes and on cancel callbacks.
     */
    void updateAdapters() {

        boolean isSupported = proManager.isSupported();

        if (iconGridAdapter != null) {
            iconGridAdapter.setEditMode(isSupported);
        }

        if (shapeAdapter != null) {
            shapeAdapter.setPremiumUnlocked(isSupported);
        }
    }

    /**
     * Creates the three adapters once items are loaded. Option entries are identified later in
     * accept() by their title strings, so titles must match the resources used there.
     */
    @UiThread
    void setupAdapters() {
        logoView.finishLoading();

        ArrayList<AppInfo> options = new ArrayList<>();
        AppInfo blackAndWhite = new AppInfo();
        blackAndWhite.setTitle(getString(R.string.option_bw));
        blackAndWhite.setDescription(getString(R.string.option_bw_description));
        blackAndWhite.setCheckable(true);
        blackAndWhite.setIcon(R.drawable.ic_blackwhite);

        AppInfo changeIcon = new AppInfo();
        changeIcon.setTitle(getString(R.string.option_change_icon));
        changeIcon.setDescription(getString(R.string.option_change_icon_description));
        changeIcon.setIcon(R.drawable.ic_android);


        AppInfo changeName = new AppInfo();
        changeName.setTitle(getString(R.string.option_change_name));
        changeName.setDescription(getString(R.string.option_change_name_description));
        changeName.setIcon(R.drawable.ic_title);


        // Display order of the options is change icon, change name, then black and white.
        options.add(changeIcon);
        options.add(changeName);
        options.add(blackAndWhite);

        // The boolean argument tells the grid whether the activity was started for a result. The
        // two inline callbacks handle the add tile (opening the app picker) and item removal.
        iconsRecycler.setAdapter(iconGridAdapter = new AppListAdapter(
                this,
                getCallingActivity() != null,
                proManager.isSupported(),
                iconItems,
                this,
                new ResultCallback<Object>() {
                    @Override
                    public void accept(Object item) {
                        pickApps();
                    }
                }, new ResultCallback<Object>() {
            @Override
            public void accept(Object item) {

                // The index is adjusted before removal so it stays valid afterwards. For example,
                // with three items and index 2, the index becomes 1 and the list shrinks to two.
                // An index below the last position is left unchanged, whichever item is removed,
                // and it never goes below 0, so apps added later start at the first item.
                if (currentIndex >= iconItems.size() - 1) {
                    currentIndex = Math.max(0, iconItems.size() - 2);
                }

                iconItems.remove(item);
                iconGridAdapter.notifyDataSetChanged();
                refreshPreview();

            }
        }, this));

        shapesRecycler.setAdapter(shapeAdapter = new ShapeAdapter(this, proManager.isSupported(), shapes, this, this));
        optionsRecycler.setAdapter(optionsAdapter = new OptionsAdapter(this, options, this));

        // Reverses the visibility set in showLoading now that the adapters are attached.
        layoutContent.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        refreshPreview();

        updateAdapters();
    }

    /**
     * Copies every field of the current item into the widgets, recolors the preview background and
     * toggles controls by shape. It ends with saveState, so every preview refresh also persists
     * all items.
     */
    @UiThread
    void updatePreviewControls() {

        if (isFinishing()) {
            return;
        }

        if (currentItem() == null) {
            return;
        }

        // setProgress calls reach the shared seek listener with fromUser false. They write the
        // values just read back into the same item.
        seekBarIconSizeInside.setProgress(currentItem().getIconSize());
        seekBarIconSizeOutside.setProgress(currentItem().getShapeSize());
        seekBarRotation.setProgress(currentItem().getShapeRotation());
        seekBarLongShadowOpacity.setProgress(currentItem().getLongShadowOpacity());
        seekBarBackgroundScale.setProgress(currentItem().getBackgroundScale());

        // The background view's drawable is cast to GradientDrawable. A COLOR fill tints it and
        // clears any image, while an IMAGE fill uses a white base with the bitmap on top.
        GradientDrawable gradient = (GradientDrawable) imageBackground.getBackground();

        if (currentItem().getFillType() == FillType.COLOR) {
            gradient.setColor(currentItem().getBackgroundColor());
            imageBackground.setImageBitmap(null);
        } else {
            gradient.setColor(Color.WHITE);
            imageBackground.setImageBitmap(currentItem().getBackgroundImage());
        }

        imageIcon.setImageBitmap(currentItem().getIcon());

        // With MaskShape.NONE, every shape-dependent control is hidden and only
        // headerIconSettings is shown.
        boolean isShapeNone = currentItem().getShape() == MaskShape.NONE;

        layoutPickBackground.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        headerShapeSize.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        headerRotation.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);

        headerShapeBackground.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        seekBarIconSizeOutside.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        headerBackgroundScale.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);

        seekBarRotation.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        layoutPositionControls.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        layoutRotationHeader.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        layoutShadowControls.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);

        switchLongShadow.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        seekBarLongShadowOpacity.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);

        textViewSizePx.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        textViewIconSizeValue.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);
        seekBarBackgroundScale.setVisibility(isShapeNone ? View.GONE : View.VISIBLE);

        headerIconSettings.setVisibility(isShapeNone ? View.VISIBLE : View.GONE);
        // Background scale only makes sense for an image fill, so the bar is disabled for a color
        // fill.
        seekBarBackgroundScale.setEnabled(currentItem().getFillType() == FillType.IMAGE);

        textViewDegrees.setText(seekBarRotation.getProgress() + "\u00b0");
        // Size is shown as a percentage of 192 px, so progress 50 displays 96px. The scale label
        // adds 10 to the inner size progress, so progress 90 displays 100%.
        textViewSizePx.setText(seekBarIconSizeOutside.getProgress() * IconUtils.ICON_SIZE / 100 + "px");
        textViewIconSizeValue.setText((seekBarIconSizeInside.getProgress() + 10) + "%");

        switchLongShadow.setChecked(currentItem().hasLongShadow());
        seekBarLongShadowOpacity.setEnabled(switchLongShadow.isChecked());

        // Opacity progress 0..255 is mapped to 0..100 with integer division and then inverted. For
        // example, 0 shows 100%, 128 shows 50% (12800 / 255 = 50) and 255 shows 0%.
        int alpha = 100 - (currentItem().getLongShadowOpacity() * 100 / 255);
        textViewOpacity.setText(alpha + "%");

        // Apply style needs at least two items; with one item the button is dimmed but stays
        // clickable, and its handler shows a toast.
        buttonApplyStyle.setAlpha(iconItems.size() > 1 ? 1.0f : 0.4f);

        if (shapeAdapter != null) {
            shapeAdapter.select(currentItem().getShape());
        }

        if (optionsAdapter != null) {
            optionsAdapter.applySettings(currentItem());
        }

        if (iconGridAdapter != null) {
            iconGridAdapter.selectPosition(currentIndex);
        }

        saveState();

        textViewSelectedCount.setText(getString(R.string.adapt_selected_apps) + " (" + iconItems.size() + ")");

    }

    /**
     * Collects each current package name once and passes the list to the picker so apps already in
     * the editor are excluded. The choice returns under requestPickApps.
     */
    void pickApps() {

        ArrayList<String> excludedPackages = new ArrayList<>();

        for (IconConfig configItem : iconItems) {
            if (!excludedPackages.contains(configItem.getApp().getPackageName()))
                excludedPackages.add(configItem.getApp().getPackageName());
        }

        AppPickerActivity_.intentBuilder(AdaptActivity.this).withExcludedPackages(excludedPackages).startForResult(requestPickApps);
    }

    /**
     * A null bitmap leaves the previous preview in place. A recycled bitmap is skipped because
     * drawing it would throw.
     */
    @UiThread
    void showPreview(Bitmap bitmap) {

        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return;
            }

            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Renders on a worker thread. When the icon bitmap is not yet cached on the item, the icon is
     * loaded asynchronously and this method is called again on completion. updatePreviewControls
     * runs in both cases, so the controls can update before the image appears.
     */
    @Background
    void refreshPreview() {


        if (currentItem() == null)
            return;


        if (currentItem().getIcon() != null) {

            try {
                // A render failure shows an error toast and leaves the previous preview on screen.
                showPreview(IconUtils.renderIcon(getResources(), currentItem(), imageLoader));
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.error_unable_parse_icon));
            }

        } else {

            imageLoader.loadImage(currentItem().getIconUri(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Caching the bitmap on the item makes the repeated call take the render
                    // branch.
                    currentItem().setIcon(bitmap);

                    refreshPreview();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }

        updatePreviewControls();
    }

    /**
     * Moves the icon, the background or both by the given pixel delta, depending on the item's
     * move flags. The arrow taps use steps of 1 and the long-press repeat uses steps of 3.
     */
    @UiThread
    void shiftIcon(int x, int y) {

        if (currentItem().isMoveIcon()) {
            currentItem().setIconOffsetX(currentItem().getIconOffsetX() + x);
            currentItem().setIconOffsetY(currentItem().getIconOffsetY() + y);
        }

        if (currentItem().isMoveBackground()) {
            currentItem().setBackgroundOffsetX(currentItem().getBackgroundOffsetX() + x);
            currentItem().setBackgroundOffsetY(currentItem().getBackgroundOffsetY() + y);
        }

        refreshPreview();
    }

    /**
     * Offers three background sources: the color picker (requestPickColor), the bundled
     * background picker (requestPickBackground) or an image from storage (requestImportImage).
     * Their results are applied in onActivityResult.
     */
    @Click
    void onBackgroundClick() {

        final String optionPickColor = getString(R.string.adapt_select_static_color);
        final String optionSelect = getString(R.string.adapt_background_select);
        final String optionImport = getString(R.string.adapt_background_importimage);

        final String[] options = {optionPickColor, optionSelect, optionImport};

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The tapped entry is identified by comparing its string with each option's text.
                final String selection = options[which];

                if (selection.equals(optionPickColor)) {

                    ColorPickerActivity_.builder(AdaptActivity.this).icon(currentItem().getIconUri()).oldColor(currentItem().getBackgroundColor()).startForResult(requestPickColor);
                } else if (selection.equals(optionSelect)) {

                    BackgroundPickerActivity_.intentBuilder(AdaptActivity.this).startForResult(requestPickBackground);
                } else if (selection.equals(optionImport)) {

                    // Importing is limited to supported users; other users get no feedback.
                    if (!proManager.isSupported()) {
                        return;
                    }

                    // Without storage permission the request is made here, and
                    // onRequestPermissionsResult opens the chooser once access is granted.
                    if (ContextCompat.checkSelfPermission(AdaptActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(AdaptActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                requestStoragePermission);

                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, requestImportImage);
                }
            }
        });

        alert.setTitle(R.string.adapt_background_change_title);
        alert.setNegativeButton(R.string.cancel, null);
        alert.create().show();

    }

    /**
     * Copies the checked style properties from the current item onto every other item in the list.
     */
    @Click
    void onApplyStyleClick() {

        if (iconItems.size() <= 1) {
            Toast.makeText(AdaptActivity.this, R.string.adapt_selectmore, Toast.LENGTH_SHORT).show();
            return;
        }

        final String[] styleNames = getResources().getStringArray(R.array.adapt_apply_style);
        // All entries start checked.
        final boolean[] checked = new boolean[styleNames.length];

        // default auto check
        for (int i = 0; i < checked.length; i++)
            checked[i] = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(AdaptActivity.this);
        builder.setTitle(R.string.adapt_applystyle_title);
        builder.setMultiChoiceItems(R.array.adapt_apply_style, checked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if (applyStyleDialog == null)
                    return;

                // After each toggle, the positive button is enabled while at least one entry stays
                // checked and disabled when none are.
                checked[which] = isChecked;

                boolean itemChecked = false;
                for (boolean check : checked) {
                    if (check) {
                        applyStyleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        itemChecked = true;
                        break;
                    }
                }

                if (itemChecked == false) {
                    applyStyleDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }

        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.adapt_applystyle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Each checked display string is matched case-insensitively against a separate
                // string resource. An array entry that matches none of them copies nothing. The
                // source item itself is skipped by identity.
                IconConfig source = currentItem();

                for (IconConfig target : iconItems) {

                    if (target == source)
                        continue;

                    for (int i = 0; i < checked.length; i++) {
                        boolean checkedItem = checked[i];
                        String name = styleNames[i];

                        if (checkedItem) {
                            if (name.equalsIgnoreCase(getString(R.string.selected_shape))) {
                                target.setShape(source.getShape());
                            } else if (name.equalsIgnoreCase(getString(R.string.icon_size_inside))) {
                                target.setIconSize(source.getIconSize());
                            } else if (name.equalsIgnoreCase(getString(R.string.shape_size))) {
                                target.setShapeSize(source.getShapeSize());
                            } else if (name.equalsIgnoreCase(getString(R.string.adapt_applystyle_bw))) {
                                target.setBlackWhite(source.isBlackWhite());
                            } else if (name.equalsIgnoreCase(getString(R.string.icon_position_inside))) {
                                target.setIconOffsetX(source.getIconOffsetX());
                                target.setIconOffsetY(source.getIconOffsetY());
                            } else if (name.equalsIgnoreCase(getString(R.string.shape_rotation))) {
                                target.setShapeRotation(source.getShapeRotation());
                            } else if (name.equalsIgnoreCase(getString(R.string.adapt_longshadow_opacity_option_long))) {
                                target.setLongShadow(source.hasLongShadow());
                                target.setLongShadowOpacity(source.getLongShadowOpacity());
                            } else if (name.equalsIgnoreCase(getString(R.string.shape_background2))) {
                                target.setFillType(source.getFillType());
                                target.setBackgroundImage(source.getBackgroundImage());
                                target.setBackgroundColor(source.getBackgroundColor());
                            } else if (name.equalsIgnoreCase(getString(R.string.shape_background_position))) {
                                target.setBackgroundOffsetX(source.getBackgroundOffsetX());
                                target.setBackgroundOffsetY(source.getBackgroundOffsetY());
                            } else if (name.equalsIgnoreCase(getString(R.string.shape_background2_scale))) {
                                target.setBackgroundScale(source.getBackgroundScale());
                            }
                        }
                    }

                }

                // Refreshing ends in saveState, so the stored items carry the copied style.
                refreshPreview();
            }

        });

        applyStyleDialog = builder.create();
        applyStyleDialog.show();
    }

    /**
     * Called from setupViews as well as on click. It sets the yellow toolbar and preview header
     * with white text and icons.
     */
    @Click
    void applyYellowTheme() {

        // Setting SYSTEM_UI_FLAG_VISIBLE clears the light-status-bar flag on API 23 and later, so
        // status bar icons draw light again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellowBg));
        layoutPreviewHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellowBg));
        logoView.getLogoImage().setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        imageBackButton.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        textViewPreviewHeader.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        setSaveButtonColor(ContextCompat.getColor(this, android.R.color.white));
    }

    @Click
    void applyWhiteTheme() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the light-status-bar flag makes status icons dark so they stay
            // visible on the light gray bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        int textIconColor = ContextCompat.getColor(this, R.color.colorGrayDark);
        int backgroundColor = ContextCompat.getColor(this, R.color.colorGrayLight);


        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorGrayLightStatus));

        toolbar.setBackgroundColor(backgroundColor);
        layoutPreviewHeader.setBackgroundColor(backgroundColor);
        logoView.getLogoImage().setColorFilter(textIconColor);
        imageBackButton.setColorFilter(textIconColor);
        textViewPreviewHeader.setTextColor(textIconColor);

        setSaveButtonColor(textIconColor);
    }

    @Click
    void onPickIconClick() {
        IconPickerActivity_.builderFor(this).startForResult(requestPickIcon);
    }

    @Click
    void onMoveUpClick() {
        // Single taps move by 1 px; negative y moves up.
        shiftIcon(0, -1);
    }

    @Click
    void onMoveDownClick() {
        shiftIcon(0, 1);
    }

    @Click
    void onMoveLeftClick() {
        shiftIcon(-1, 0);
    }

    /**
     * Dispatches each picker result by request code. The whole body is wrapped in a catch-all, so
     * a missing extra or a missing current item only logs a stack trace.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        try {

            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {

                if (requestCode == requestPickColor) {

                    // A missing extra yields color 0.
                    int backgroundColor = data.getIntExtra(ColorPickerActivity.EXTRA_COLOR, 0);

                    currentItem().setBackgroundColor(backgroundColor);
                    currentItem().setFillType(FillType.COLOR);

                    refreshPreview();

                } else if (requestCode == requestPickIcon) {
                    // The icon picker returns a file path. It is loaded at full size as ARGB_8888
                    // with caching off, and the loaded bitmap replaces the current icon.
                    final String iconFilePath = data.getStringExtra(IconPickerActivity.iconExtraKey);

                    String imagePath = Uri.fromFile(new File(iconFilePath)).toString();
                    DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
                    imageOptionsBuilder.cacheInMemory(false);
                    imageOptionsBuilder.cacheOnDisk(false);
                    imageOptionsBuilder.imageScaleType(ImageScaleType.NONE);
                    imageOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
                    imageOptionsBuilder.resetViewBeforeLoading(true);

                    imageLoader.loadImage(imagePath, imageOptionsBuilder.build(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            currentItem().setIcon(loadedImage);


                            refreshPreview();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });


                } else if (requestCode == requestPickName) {


                    String name = data.getStringExtra(NamePickerActivity.nameExtraKey);

                    currentItem().getApp().setLabel(name);

                    refreshPreview();

                } else if (requestCode == requestPickApps) {

                    // The dialog cannot be cancelled and is dismissed in addLoadedApps once the
                    // new items are appended. The extra carries the AppEntry JSON for the picked
                    // apps.
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.adapt_appicker_add_loading));
                    progressDialog.show();

                    String pickedAppsJson = data.getStringExtra(AppPickerActivity.pickedAppsExtraKey);
                    loadIconsFromJson(pickedAppsJson, progressDialog);

                } else if (requestCode == requestImportImage) {
                    try {

                        // The chosen image is decoded as RGB_565 with sample-size scaling. The
                        // post-processor then caps the longer side at 192 px while keeping the
                        // aspect ratio.
                        Uri selectedImageUri = data.getData();

                        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
                        imageOptionsBuilder.cacheInMemory(false);
                        imageOptionsBuilder.cacheOnDisk(false);
                        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
                        imageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
                        imageOptionsBuilder.postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bmp) {

                                // Example: 400x300 becomes 192x144 (300*192/400), and 300x400
                                // becomes 144x192. An image with both sides at most 192 is
                                // returned unchanged.
                                if (bmp.getHeight() > 192 || bmp.getWidth() > 192) {


                                    if (bmp.getWidth() < bmp.getHeight()) {

                                        int scaleWidth = bmp.getWidth() * 192 / bmp.getHeight();
                                        return Bitmap.createScaledBitmap(bmp, scaleWidth, 192, true);

                                    } else {
                                        int scaleHeight = bmp.getHeight() * 192 / bmp.getWidth();
                                        bmp = Bitmap.createScaledBitmap(bmp, 192, scaleHeight, true);
                                    }
                                }

                                return bmp;
                            }
                        });

                        Bitmap importBitmap = imageLoader.loadImageSync(selectedImageUri.toString(), imageOptionsBuilder.build());

                        currentItem().setBackgroundImage(importBitmap);
                        currentItem().setFillType(FillType.IMAGE);

                        refreshPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == requestPickBackground) {
                    try {

                        // The background picker returns a file path, which is loaded unscaled with
                        // caching off.
                        String backgroundFilePath = data.getStringExtra(BackgroundPickerActivity_.backgroundExtraKey);

                        String backgroundPath = Uri.fromFile(new File(backgroundFilePath)).toString();
                        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
                        imageOptionsBuilder.cacheInMemory(false);
                        imageOptionsBuilder.cacheOnDisk(false);
                        imageOptionsBuilder.imageScaleType(ImageScaleType.NONE);

                        Bitmap importBitmap = imageLoader.loadImageSync(backgroundPath, imageOptionsBuilder.build());

                        currentItem().setBackgroundImage(importBitmap);
                        currentItem().setFillType(FillType.IMAGE);

                        refreshPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 5) {

                    // Handled only on API 26 and later. When the app may request package installs,
                    // it hands iconpack/iconpack.apk in the app's external files directory to the
                    // system installer.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        return;

                    if (getPackageManager().canRequestPackageInstalls()) {

                        File iconPackDir = null;
                        try {
                            iconPackDir = new File(getExternalFilesDir(null) + "/iconpack/");

                            // The APK is exposed through a FileProvider content URI, and the
                            // read-permission flag below lets the installer open it.
                            Uri apkUri = FileProvider.getUriForFile(this, "pl.torrotec.adapticons.provider", new File(iconPackDir, "iconpack.apk"));
                            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                            intent.setData(apkUri);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                            if (isFinishing())
                                return;

                            // With keepEditorOpen set, the editor stays open after the installer
                            // starts; otherwise the activity finishes.
                            if (keepEditorOpen)
                                return;

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_export_iconpack_error, Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Returning cancelled from code 5 is reported with the same export error toast.
                if (requestCode == 5) {
                    Toast.makeText(this, R.string.error_export_iconpack_error, Toast.LENGTH_SHORT).show();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {

        // Back never closes the editor directly; it always asks for confirmation first.
        showExitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adapt, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // Undoes the billing listener and the local receiver registered in setupViews.
        proManager.removeListener(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveReceiver);
        super.onDestroy();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The save item opens the save-method dialog or returns a result, and saveToGallery goes
        // straight to the name dialog.
        if (id == R.id.save) {

            onSaveClick();
        } else if (id == R.id.saveToGallery) {

            showNameDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Permission state is re-checked directly rather than read from grantResults; when
        // granted, the image chooser opens as if the user had tapped import again.
        switch (requestCode) {
            case requestStoragePermission: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, requestImportImage);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shared callback from the shape, option and icon grid adapters. A shape sets the current
     * item's shape, the black-and-white option toggles that flag, and an Integer selects a new
     * current index. The name and icon options open pickers and return early, since their results
     * arrive in onActivityResult. Any other type is ignored.
     */
    @Override
    public void accept(Object item) {

        if (item instanceof MaskShape) {

            currentItem().setShape((MaskShape) item);
        } else if (item instanceof AppInfo) {

            AppInfo option = (AppInfo) item;

            if (option.getTitle().equalsIgnoreCase(getString(R.string.option_bw))) {

                currentItem().setBlackWhite(option.isChecked());
            } else {

                if (option.getTitle().equalsIgnoreCase(getString(R.string.option_change_name))) {
                    NamePickerActivity_.builderFor(this).oldName(currentItem().getApp().getLabel()).startForResult(requestPickName);
                    return;
                }

                if (option.getTitle().equalsIgnoreCase(getString(R.string.option_change_icon))) {
                    IconPickerActivity_.builderFor(this).startForResult(requestPickIcon);
                    return;
                }

                return;
            }
        } else if (item instanceof Integer) {

            currentIndex = (Integer) item;
        } else {
            return;
        }

        refreshPreview();
    }

    @Override
    public void onCancel() {
        // Both cancel and purchase changes re-apply billing state to the adapters.
        updateAdapters();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onPurchasesChanged() {
        updateAdapters();
    }

    @Click
    void onMoveRightClick() {
        shiftIcon(1, 0);
    }

    /**
     * The popup shows each move toggle's current state. Moving and recentering the background are
     * enabled only for an image fill.
     */
    @Click
    void onMoveMenuClick() {
        PopupMenu popup = new PopupMenu(this, buttonMoveMenu);
        popup.inflate(R.menu.adapt_move);

        popup.getMenu().findItem(R.id.moveIcon).setChecked(currentItem().isMoveIcon());
        popup.getMenu().findItem(R.id.moveBackground).setChecked(currentItem().isMoveBackground());
        popup.getMenu().findItem(R.id.recenterBackground).setEnabled(currentItem().getFillType() == FillType.IMAGE);
        popup.getMenu().findItem(R.id.moveBackground).setEnabled(currentItem().getFillType() == FillType.IMAGE);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Toggles change only the move flags, so no re-render is needed. Recentering
                // zeroes the offsets and then re-renders.
                if (item.getItemId() == R.id.moveBackground) {

                    currentItem().setMoveBackground(!currentItem().isMoveBackground());
                    return false;
                } else if (item.getItemId() == R.id.moveIcon) {
                    currentItem().setMoveIcon(!currentItem().isMoveIcon());
                    return false;
                } else if (item.getItemId() == R.id.recenterIcon) {

                    currentItem().setIconOffsetX(0);
                    currentItem().setIconOffsetY(0);
                } else if (item.getItemId() == R.id.recenterBackground) {
                    currentItem().setBackgroundOffsetX(0);
                    currentItem().setBackgroundOffsetY(0);
                } else {
                    return false;
                }

                refreshPreview();
                return false;
            }
        });

        popup.show();
    }

    /**
     * Turns off the how-to-icon-pack note for good and hides layoutIconPackNote.
     */
    @Click
    void onCloseIconPackNoteClick() {

        prefs.edit().editShowNoteHowToIconPack().put(false).apply();
        layoutIconPackNote.setVisibility(prefs.getShowNoteHowToIconPack().get() ? View.VISIBLE : View.GONE);
    }

    @Click
    void showExitDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(
                AdaptActivity.this);

        alert.setTitle(R.string.exit_confirm);
        alert.setMessage(R.string.exit_description);

        alert.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        alert.setNegativeButton(R.string.cancel, null);

        alert.create().show();
    }

    /**
     * Same per-app preparation as the fresh path in loadIcons: adaptive apps get an image
     * background, others get the dominant color or white. The difference is that results are
     * appended through addLoadedApps instead of replacing the list.
     */
    @Background
    void loadIconsFromJson(String json, final ProgressDialog progressDialog) {

        try {

            ArrayList<AppEntry> appEntries = gson.fromJson(json,
                    new TypeToken<ArrayList<AppEntry>>() {
                    }.getType());

            ArrayList<IconConfig> items = new ArrayList<>();

            for (AppEntry appEntry : appEntries) {
                IconConfig item = new IconConfig(appEntry);

                if (item.getApp().isAdaptive()) {

                    item.setBackgroundImage(imageLoader.loadImageSync(AdaptiveIconImageDownloader.adaptiveBackgroundUri(item.getApp().getPackageName())));
                    item.setFillType(FillType.IMAGE);
                } else {

                    int backgroundColor = Color.WHITE;

                    try {

                        backgroundColor = Palette.from(imageLoader.loadImageSync(item.getIconUri())).generate().getDominantColor(Color.WHITE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setBackgroundColor(backgroundColor);
                }

                items.add(item);
            }

            addLoadedApps(items, progressDialog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread so the list change and adapter notification happen together. It also
     * dismisses the progress dialog shown when the picker returned.
     */
    @UiThread
    void addLoadedApps(ArrayList<IconConfig> icons, ProgressDialog progressDialog) {
        iconItems.addAll(icons);
        iconGridAdapter.notifyDataSetChanged();

        buttonApplyStyle.setEnabled(iconItems.size() > 1);

        refreshPreview();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Drives multi-item pinning. addPinShortcut or addWidgetShortcut pins index 0, and each
     * NEXT_ACTION broadcast with a non-empty "type" pins the next item. For example, with three
     * items two broadcasts pin items 1 and 2, and the third shows the completion toast and
     * finishes unless keepEditorOpen is set.
     */
    private final BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null) {
                return;
            }

            if (!intent.hasExtra("type")) {
                return;
            }

            String type = intent.getStringExtra("type");

            if (TextUtils.isEmpty(type)) {
                return;
            }

            if ((currentPosition + 1) < iconItems.size()) {

                currentPosition++;


                try {


                    // Type "widget" pins a widget; any other non-empty type pins a shortcut.
                    if (type.equalsIgnoreCase("widget")) {
                        IconUtils.requestPinWidget(AdaptActivity.this, iconItems.get(currentPosition));
                    } else {
                        IconUtils.requestPinShortcut(AdaptActivity.this, iconItems.get(currentPosition));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                Toast.makeText(context, R.string.save_complete, Toast.LENGTH_SHORT).show();

                if (keepEditorOpen == false)
                    finish();
            }

        }
    };

    /**
     * When started for a result, renders only the current item and returns the bitmap with its
     * package, class and name, then finishes. Otherwise it shows the save-method dialog built from
     * buildSaveOptions.
     */
    @UiThread
    void onSaveClick() {

        if (currentItem() == null)
            return;


        if (getCallingActivity() != null) {

            try {

                Bitmap bitmap = IconUtils.renderIcon(getResources(), currentItem(), ImageLoader.getInstance());

                Intent intent = new Intent();
                intent.putExtra("icon", bitmap);
                intent.putExtra("packageName", currentItem().getApp().getPackageName());
                intent.putExtra("className", currentItem().getApp().getClassName());
                intent.putExtra("name", currentItem().getApp().getLabel());
                setResult(RESULT_OK, intent);
                finish();

                try {

                    bitmap.recycle();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }


        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_pickmethod, null, false);
        final RecyclerView saveOptionsRecycler = customView.findViewById(R.id.recyclerView);
        final CheckBox keepEditorOpenCheckBox = customView.findViewById(R.id.checkBoxDontClose);


        final ResultCallback<SaveOption> listener = new ResultCallback<SaveOption>() {
            @Override
            public void accept(SaveOption saveOption) {

                // The checkbox is read when an option is picked. Its value sets whether later
                // completion steps skip finish().
                keepEditorOpen = keepEditorOpenCheckBox.isChecked();

                if (saveOption.getTitleRes() == R.string.save_androido_pinshortcut) {

                    addPinShortcut();
                } else if (saveOption.getTitleRes() == R.string.save_androido_pinwidget) {

                    addWidgetShortcut();
                } else if (saveOption.getTitleRes() == R.string.save_androido_instructions) {


                    showAndroidOInstructions();
                } else if (saveOption.getTitleRes() == R.string.save_addicon) {

                    ProgressDialog progressDialog = new ProgressDialog(AdaptActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.save_message));
                    progressDialog.show();

                    saveIcons(progressDialog);
                } else if (saveOption.getTitleRes() == R.string.export_iconpack) {

                    try {
                        // Icon pack export refuses lists over 1000 items with a toast. This early
                        // return also leaves the method dialog open.
                        if (iconItems.size() > 1000) {
                            Toast.makeText(AdaptActivity.this, R.string.export_iconpack_over100, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (iconPackExporter != null) {
                            iconPackExporter.exportIconPack(AdaptActivity.this, iconItems, keepEditorOpen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (saveOption.getTitleRes() == R.string.export_png) {


                    if (pngExporter != null) {
                        pngExporter.exportIcons(AdaptActivity.this, iconItems, !keepEditorOpen);
                    }
                }

                // After any handled choice the method dialog closes; progress and completion are
                // reported by each save path.
                if (savePickDialog != null && savePickDialog.isShowing()) {
                    savePickDialog.dismiss();
                }
            }
        };

        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_custom_images));

        saveOptionsRecycler.addItemDecoration(itemDecorator);


        saveOptionsRecycler.setHasFixedSize(true);
        saveOptionsRecycler.setLayoutManager(new LinearLayoutManager(AdaptActivity.this, LinearLayoutManager.VERTICAL, false));
        saveOptionsRecycler.setAdapter(new PickMethodAdapter(AdaptActivity.this, buildSaveOptions(), listener, iconItems.size()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.gallery_save_for_later, null);
        builder.setView(customView);
        savePickDialog = builder.create();
        savePickDialog.show();

        // Replacing the neutral button's listener after show() stops AlertDialog from dismissing
        // the method dialog automatically, so the name dialog opens on top of it.
        savePickDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameDialog();
            }
        });

    }

    /**
     * On API 26 and later the list starts with pin shortcut, pin widget and the instructions entry
     * (five options in total). Older versions get the legacy add-icon entry instead (three in
     * total). Icon pack and PNG export always come last.
     */
    ArrayList<SaveOption> buildSaveOptions() {

        ArrayList<SaveOption> list = new ArrayList<>();

        SaveOption platformSaveOption = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            list.add(new SaveOption(R.string.save_androido_pinshortcut, R.string.save_androido_pinshortcut_description, R.drawable.img_androido_shortcut));
            list.add(new SaveOption(R.string.save_androido_pinwidget, R.string.save_androido_pinwidget_description, R.drawable.img_androido_widget));

            platformSaveOption = new SaveOption(R.string.save_androido_instructions, R.string.save_androido_instructions_description, R.drawable.img_androido_instructions);
        } else {


            platformSaveOption = new SaveOption(R.string.save_addicon, R.string.save_addicon_description, R.drawable.img_shortcutnative);
        }

        list.add(platformSaveOption);
        list.add(new SaveOption(R.string.export_iconpack, R.string.export_iconpack_description, R.drawable.img_export_apk));
        list.add(new SaveOption(R.string.export_png, R.string.export_png_description, R.drawable.img_export_png));

        return list;
    }

    /**
     * Sends one install-shortcut broadcast per item and pauses 500 ms between them when there are
     * several. A failure on one item is logged and the loop continues.
     */
    @Background
    void saveIcons(ProgressDialog progressDialog) {

        if (iconItems != null) {

            for (IconConfig configItem : iconItems) {

                try {
                    IconUtils.sendInstallShortcutBroadcast(AdaptActivity.this, configItem);

                    if (iconItems.size() > 1)
                        Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        dismissAndFinish(progressDialog);
    }

    /**
     * Closes the progress dialog and finishes unless keepEditorOpen is set. The toast still shows
     * because it uses the activity context before destruction.
     */
    @UiThread
    void dismissAndFinish(ProgressDialog progressDialog) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (keepEditorOpen == false)
            finish();

        Toast.makeText(AdaptActivity.this, R.string.save_complete, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a gallery name. An empty name shows an error toast and leaves the dialog open,
     * while a non-empty one starts the Realm save and closes the dialog.
     */
    void showNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customView = LayoutInflater.from(AdaptActivity.this).inflate(R.layout.dialog_namepicker, null, false);

        final TextView textViewTitle = customView.findViewById(R.id.textViewTitle);
        final EditText nameEdit = customView.findViewById(R.id.editTextName);
        final View saveButton = customView.findViewById(R.id.save);
        final View cancelButton = customView.findViewById(R.id.cancel);


        textViewTitle.setText(R.string.gallery_save_for_later);
        nameEdit.setHint(R.string.gallery_enter_name);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(nameEdit.getText())) {
                    Toast.makeText(AdaptActivity.this, R.string.gallery_save_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                saveToGalleryDb(nameEdit.getText().toString());

                if (nameDialog != null && nameDialog.isShowing()) {
                    nameDialog.dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (nameDialog != null && nameDialog.isShowing()) {
                    nameDialog.dismiss();
                }
            }
        });

        builder.setView(customView);
        nameDialog = builder.create();
        nameDialog.show();
    }

    /**
     * Opens a Realm instance for this worker thread and closes it in finally. Inside one
     * transaction it builds an 800x400 preview, tints it, encodes it as JPEG and stores a gallery
     * record.
     */
    @Background
    void saveToGalleryDb(final String galleryName) {

        Realm realm = Realm.getDefaultInstance();

        try {

            final int colorPrimary = getResources().getColor(R.color.colorPrimary);

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    Bitmap bmp = null;
                    Bitmap originalBitmap = null;
                    Canvas canvas = null;


                    bmp = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bmp);

                    try {

                        // A single item is drawn centered at its rendered size.
                        if (iconItems.size() == 1) {

                            Bitmap renderedIcon = IconUtils.renderIcon(getResources(), iconItems.get(0), imageLoader);

                            canvas.drawBitmap(renderedIcon, (bmp.getWidth() / 2) - (renderedIcon.getWidth() / 2), (bmp.getHeight() / 2) - (renderedIcon.getHeight() / 2), null);
                        } else {

                            // At most 4 icons, drawn in a centered row
                            int iconCount = iconItems.size() > 4 ? 4 : iconItems.size();
                            // Up to four icons are scaled to 128 px with 25 px gaps. For four
                            // icons, totalWidth = 128*4 + 3*25 = 587 and startLeft = 400 - 293 =
                            // 107; icon 2 lands at x = 256 + 107 + 50 = 413, and every icon at y =
                            // 200 - 64 = 136.
                            int previewIconSize = 128;
                            int spacerX = 25;

                            // Total width of all icons with spacing
                            int totalWidth = (previewIconSize * iconCount) + (iconCount - 1) * spacerX;

                            // Get x start point to place all icons together centered
                            int startLeft = canvas.getWidth() / 2 - totalWidth / 2;

                            for (int i = 0; i < iconCount; i++) {

                                Bitmap scaledPreviewBitmap = IconUtils.renderIcon(getResources(), iconItems.get(i), imageLoader);

                                if (scaledPreviewBitmap.getHeight() != previewIconSize || scaledPreviewBitmap.getWidth() != previewIconSize) {

                                    scaledPreviewBitmap = Bitmap.createScaledBitmap(scaledPreviewBitmap, previewIconSize, previewIconSize, true);
                                }

                                int iconTop = ((bmp.getHeight() / 2) - (scaledPreviewBitmap.getHeight() / 2));
                                int iconLeft = scaledPreviewBitmap.getWidth() * i + startLeft + spacerX * i;

                                canvas.drawBitmap(scaledPreviewBitmap, iconLeft, iconTop, null);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each Palette getter returns colorPrimary when its swatch is missing, so
                    // equality means "not found". The chain tries dominant, muted, light muted and
                    // dark muted in that order, then falls back to colorPrimary itself.
                    Palette palette = Palette.from(bmp).generate();


                    int color = palette.getDominantColor(colorPrimary);

                    if (color == colorPrimary) {
                        color = palette.getMutedColor(colorPrimary);
                    }

                    if (color == colorPrimary) {
                        color = palette.getLightMutedColor(colorPrimary);
                    }

                    if (color == colorPrimary) {
                        color = palette.getDarkMutedColor(colorPrimary);
                    }

                    // Alpha 230 of 255 lets a little of the white base show through the tint.
                    color = ColorUtils.setAlphaComponent(color, 230);


                    // set overlay color and white background
                    originalBitmap = bmp;

                    // The final bitmap has no alpha channel. It is filled white, then the
                    // translucent tint is painted over it, then the transparent icon strip is
                    // drawn on top.
                    bmp = Bitmap.createBitmap(800, 400, Bitmap.Config.RGB_565);
                    canvas = new Canvas(bmp);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.FILL);

                    canvas.drawPaint(paint);

                    paint.setColor(color);
                    canvas.drawPaint(paint);

                    canvas.drawBitmap(originalBitmap, 0, 0, null);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] jpegBytes = baos.toByteArray();

                    // The record stores App.iconsJson as last written by saveState, together with
                    // the name, the current time and the JPEG preview bytes.
                    IconRecord iconRecord = realm.createObject(IconRecord.class);
                    iconRecord.setCreatedAt(System.currentTimeMillis());
                    iconRecord.setName(galleryName);
                    iconRecord.setJson(App.iconsJson);
                    iconRecord.setPreview(jpegBytes);


                }
            });

            // Once the record is committed, tells the gallery screen to reload its list; the toast
            // is posted to the UI thread.
            LocalBroadcastManager.getInstance(AdaptActivity.this).sendBroadcast(new Intent(FragmentMainGallery.REFRESH_ACTION));

            showSavedToast();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }


    }

    @UiThread
    void showSavedToast() {
        Toast.makeText(AdaptActivity.this, R.string.gallery_saved, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void showToast(String message) {
        Toast.makeText(AdaptActivity.this, message, Toast.LENGTH_LONG).show();
    }

    void showAndroidOInstructions() {

        View customView = LayoutInflater.from(AdaptActivity.this).inflate(R.layout.dialog_android_o, null, false);


        AlertDialog.Builder builder = new AlertDialog.Builder(AdaptActivity.this);
        builder.setTitle(R.string.androido_get_rid_header);
        builder.setNegativeButton(R.string.close, null);
        builder.setView(customView);
        builder.create().show();
    }

    /**
     * Starts the widget pinning sequence at item 0; saveReceiver advances through the remaining
     * items. A failure on the first request shows a not-supported toast.
     */
    @UiThread
    void addWidgetShortcut() {
        currentPosition = 0;

        try {
            IconUtils.requestPinWidget(AdaptActivity.this, iconItems.get(currentPosition));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_androido_pinwidget_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Position within the pinning sequence, separate from currentIndex, which tracks the item
     * being edited.
     */
    int currentPosition = 0;

    /**
     * Starts the shortcut pinning sequence at item 0; saveReceiver advances through the rest. A
     * failure on the first request shows a not-supported toast.
     */
    @UiThread
    void addPinShortcut() {
        currentPosition = 0;

        try {
            IconUtils.requestPinShortcut(AdaptActivity.this, iconItems.get(currentPosition));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_androido_pinshortcut_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set from the save dialog's checkbox. When true, the finish() calls after pinning, installing
     * an icon pack and legacy saving are skipped, so the editor stays open.
     */
    boolean keepEditorOpen = false;

}
