/*
 * Extends AdaptActivity with the setup its screen needs and moves many of the parent's methods
 * onto a background executor or the main thread. onCreate runs init_ before the parent's onCreate,
 * so preferences, both exporters, the billing singleton, the intent extras and any saved state are
 * ready when the parent starts. setContentView then fires onViewChanged, which fills every view
 * field, attaches click handlers and ends with setupViews. Other code starts this screen through
 * intent(...), whose builder writes the "data" and "useSaveData" extras under the same keys that
 * loadExtras reads.
 */
package pl.torrotec.adapticons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;
import pl.torrotec.adapticons.utils.ThreadedIconExporter;
import pl.torrotec.adapticons.utils.ThreadedIconPackExporter;
import pl.torrotec.adapticons.view.MiddleLogoView;

public final class AdaptActivity_
  extends AdaptActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Each instance has its own notifier. onCreate makes it current so that the registration in
   * init_ attaches here, and every setContentView overload fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public AdaptActivity_() {
    super();
  }

  /**
   * Copies each extra only when its key is present, so a missing key leaves the field as it was
   * and a null bundle changes nothing. The keys must stay in step with AdaptActivityBuilder_.
   */
  private void loadExtras(Bundle extras) {
    if (extras != null) {
      if (extras.containsKey("data")) {
        initialJson = (extras.getString("data"));
      }
      if (extras.containsKey("useSaveData")) {
        useSavedData = (extras.getBoolean("useSaveData"));
      }
    }
  }

  /**
   * Returns a builder bound to this context. Chain data(...) and useSaveData(...), then start the
   * activity.
   */
  public static AdaptActivity_.AdaptActivityBuilder_ intent(Context context) {
    return new AdaptActivity_.AdaptActivityBuilder_(context);
  }

  /**
   * Builds the starter from a support fragment, so startForResult delivers the result to that
   * fragment instead of its activity.
   */
  public static AdaptActivity_.AdaptActivityBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new AdaptActivity_.AdaptActivityBuilder_(supportFragment);
  }

  /**
   * The order matters. Registration must happen while onCreate has this instance's notifier
   * installed, and extras are read before restoreState. Example: an intent with useSaveData=false
   * plus a saved bundle holding true ends with useSavedData=true.
   */
  private void init_(Bundle savedInstanceState) {
    prefs = new AppPreferencesHelper(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    pngExporter = ThreadedIconExporter.create(this);
    iconPackExporter = ThreadedIconPackExporter.create(this);
    proManager = BillingManagerSingleton.getInstance(this);
    loadExtras(getIntent().getExtras());
    restoreState(savedInstanceState);
  }

  /**
   * On a fresh start the bundle is null and the intent values stand. After recreation both fields
   * are overwritten; getBoolean and getInt give false and 0 for absent keys.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    useSavedData = savedInstanceState.getBoolean("useSaveData");
    currentIndex = savedInstanceState.getInt("selectedApp");
  }

  /**
   * Runs the real saveState on a background thread (serial "saveData") and returns at once, so
   * callers must not expect the data to be saved when this returns.
   */
  @Override
  void saveState() {
    // The "saveData" serial queues these saves one after another instead of letting two overlap.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "saveData") {


      public void execute() {
        try {
          AdaptActivity_.super.saveState();
        } catch (Throwable e) {
          // Throwables from the parent method are passed to the process-wide uncaught-exception
          // handler, so they are not lost inside the executor task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void shiftIcon(final int x, final int y) {
    // Hands the call to the main thread through UiThreadExecutor with no delay. The parent then
    // runs with the captured x and y offsets there, not on the caller's thread.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.shiftIcon(x, y);
      }

    }, 0);
  }

  /**
   * The install broadcasts run off the main thread. Any view or dialog work inside the super
   * method must post back to the UI thread itself.
   */
  @Override
  void saveIcons(final ProgressDialog dialog) {
    // An empty id and an empty serial give this task no id and no serial queue, so it can run at
    // the same time as other background calls.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.saveIcons(dialog);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void showPreview(final Bitmap bitmap) {
    // The bitmap from background rendering reaches the parent on the main thread, where view
    // updates are allowed.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showPreview(bitmap);
      }

    }, 0);
  }

  @Override
  void showToast(final String message) {
    // Lets background code report a message; the toast itself is shown from the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showToast(message);
      }

    }, 0);
  }

  /**
   * Loads the picked apps in the background; the dialog reference is handed to the worker thread,
   * so it may be touched after the activity has moved on.
   */
  @Override
  void loadIconsFromJson(final String json, final ProgressDialog dialog) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.loadIconsFromJson(json, dialog);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void addLoadedApps(final ArrayList<IconConfig> icons, final ProgressDialog dialog) {
    // Receives background load results on the main thread. The list and dialog references cross
    // threads as they are, so changes a worker makes to the list afterwards can be visible when
    // this task runs.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.addLoadedApps(icons, dialog);
      }

    }, 0);
  }

  @Override
  void showLoading() {
    // Sends the loading state to the main thread, so background methods may call it directly.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showLoading();
      }

    }, 0);
  }

  @Override
  void dismissAndFinish(final ProgressDialog dialog) {
    // Runs on the main thread, so closing the dialog and the activity happens there even when a
    // background task asks for it.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.dismissAndFinish(dialog);
      }

    }, 0);
  }

  /**
   * Saving to the gallery happens in the background. The toast comes back through showSavedToast,
   * which posts to the UI thread.
   */
  @Override
  void saveToGalleryDb(final String galleryName) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.saveToGalleryDb(galleryName);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void loadIcons() {
    // Runs the parent's loading off the main thread with no serial queue; each call starts its own
    // task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.loadIcons();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void onSaveClick() {
    // The click handling is queued on the main thread rather than run inline in the caller.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.onSaveClick();
      }

    }, 0);
  }

  @Override
  void setupAdapters() {
    // Adapter setup is sent to the main thread because it attaches data to the recycler views.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.setupAdapters();
      }

    }, 0);
  }

  @Override
  void addWidgetShortcut() {
    // Sent to the main thread like the other UI wrappers; the parent method runs there.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.addWidgetShortcut();
      }

    }, 0);
  }

  /**
   * Renders the preview in the background. Results reach the screen only through the UI-thread
   * wrappers such as showPreview and updatePreviewControls.
   */
  @Override
  void refreshPreview() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.refreshPreview();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @SuppressWarnings({
    "UnusedDeclaration"
  })
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is current only around init_ and the parent's onCreate, and the
    // previous one is put back afterwards. The later setContentView still fires this instance's
    // notifier directly.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the parent's onCreate, so every view field is still null while the
    // parent's onCreate runs.
    setContentView(R.layout.activity_adapt);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // These keys match restoreState, and "useSaveData" is also the intent extra name, so both
    // sources feed the same field.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("useSaveData", useSavedData);
    savedInstanceState.putInt("selectedApp", currentIndex);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs after each setContentView. Every field is reassigned, and a view missing from the
    // layout leaves its field null and its listener unset.
    layoutSelectedApps = hasViews.internalFindViewById(R.id.linearSelectedApps);
    iconsRecycler = hasViews.internalFindViewById(R.id.recyclerViewSelectedApps);
    shapesRecycler = hasViews.internalFindViewById(R.id.recyclerViewIconShapes);
    optionsRecycler = hasViews.internalFindViewById(R.id.recyclerViewMoreOptions);
    scrollView = hasViews.internalFindViewById(R.id.nestedScrollView);
    layoutContent = hasViews.internalFindViewById(R.id.linearContent);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    layoutPickBackground = hasViews.internalFindViewById(R.id.pickColorShape);
    buttonApplyStyle = hasViews.internalFindViewById(R.id.buttonApplyStyle);
    layoutIconPackNote = hasViews.internalFindViewById(R.id.noteHowToIconPack);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    logoView = hasViews.internalFindViewById(R.id.middleLogoView);
    previewImage = hasViews.internalFindViewById(R.id.imageViewIconPreview);
    imageBackButton = hasViews.internalFindViewById(R.id.back);
    imageBackground = hasViews.internalFindViewById(R.id.colorShapePreview);
    imageIcon = hasViews.internalFindViewById(R.id.iconPreview);
    seekBarIconSizeInside = hasViews.internalFindViewById(R.id.seekbarIconSizeInside);
    seekBarIconSizeOutside = hasViews.internalFindViewById(R.id.seekbarIconSizeOutside);
    seekBarRotation = hasViews.internalFindViewById(R.id.seekbarRotation);
    seekBarLongShadowOpacity = hasViews.internalFindViewById(R.id.seekbarLongShadowOpacity);
    seekBarBackgroundScale = hasViews.internalFindViewById(R.id.seekbarShapeBackgroundSale);
    headerIconSize = hasViews.internalFindViewById(R.id.headerInside);
    headerShapeSize = hasViews.internalFindViewById(R.id.headerOutside);
    layoutPreviewHeader = hasViews.internalFindViewById(R.id.header);
    textViewPreviewHeader = hasViews.internalFindViewById(R.id.textViewHeaderPreview);
    textViewDegrees = hasViews.internalFindViewById(R.id.headerRotationDeg);
    textViewOpacity = hasViews.internalFindViewById(R.id.headerLongShadowAlpha);
    textViewSizePx = hasViews.internalFindViewById(R.id.headerOutsideValue);
    textViewIconSizeValue = hasViews.internalFindViewById(R.id.headerInsideValue);
    textViewSelectedCount = hasViews.internalFindViewById(R.id.textViewSelectedApps);
    buttonMoveRight = hasViews.internalFindViewById(R.id.moveRight);
    buttonMoveLeft = hasViews.internalFindViewById(R.id.moveLeft);
    buttonMoveUp = hasViews.internalFindViewById(R.id.moveUp);
    buttonMoveDown = hasViews.internalFindViewById(R.id.moveDown);
    headerIconSettings = hasViews.internalFindViewById(R.id.headerIconSettings);
    layoutPositionControls = hasViews.internalFindViewById(R.id.linearPosition);
    layoutPositionArrows = hasViews.internalFindViewById(R.id.linearPositionArrows);
    headerShapeSettings = hasViews.internalFindViewById(R.id.headerShapeSettings);
    headerShapeBackground = hasViews.internalFindViewById(R.id.headerShapeColor);
    headerRotation = hasViews.internalFindViewById(R.id.headerRotation);
    layoutShadowControls = hasViews.internalFindViewById(R.id.linearLongShadowHeader);
    layoutRotationHeader = hasViews.internalFindViewById(R.id.linearHeaderRotation);
    headerBackgroundScale = hasViews.internalFindViewById(R.id.headerShapeBackgroundScale);
    buttonMoveMenu = hasViews.internalFindViewById(R.id.moveRecenter);
    switchLongShadow = hasViews.internalFindViewById(R.id.longShadowSwitch);
    // These four views only get click handlers and are not kept in fields.
    View view_squareYellow = hasViews.internalFindViewById(R.id.squareYellow);
    View view_squareWhite = hasViews.internalFindViewById(R.id.squareWhite);
    View view_iconPick = hasViews.internalFindViewById(R.id.iconPick);
    View view_closeNoteHowToIconPack = hasViews.internalFindViewById(R.id.closeNoteHowToIconPack);
    // Each handler calls through AdaptActivity_.this at click time, so any thread-switching
    // override of the target method also applies.
    if (layoutPickBackground!= null) {
      layoutPickBackground.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onBackgroundClick();
        }

      });
    }
    if (buttonApplyStyle!= null) {
      buttonApplyStyle.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onApplyStyleClick();
        }

      });
    }
    if (view_squareYellow!= null) {
      view_squareYellow.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.applyYellowTheme();
        }

      });
    }
    if (view_squareWhite!= null) {
      view_squareWhite.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.applyWhiteTheme();
        }

      });
    }
    if (view_iconPick!= null) {
      view_iconPick.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onPickIconClick();
        }

      });
    }
    if (buttonMoveUp!= null) {
      buttonMoveUp.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveUpClick();
        }

      });
    }
    if (buttonMoveDown!= null) {
      buttonMoveDown.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveDownClick();
        }

      });
    }
    if (buttonMoveLeft!= null) {
      buttonMoveLeft.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveLeftClick();
        }

      });
    }
    if (buttonMoveRight!= null) {
      buttonMoveRight.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveRightClick();
        }

      });
    }
    if (buttonMoveMenu!= null) {
      buttonMoveMenu.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveMenuClick();
        }

      });
    }
    if (view_closeNoteHowToIconPack!= null) {
      view_closeNoteHowToIconPack.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onCloseIconPackNoteClick();
        }

      });
    }
    if (imageBackButton!= null) {
      imageBackButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.showExitDialog();
        }

      });
    }
    // setupViews comes last, once all fields and click handlers are in place.
    setupViews();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload fires the notifier after the parent sets the content, so lookups in
    // onViewChanged see the new hierarchy.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads extras from the new intent, so initialJson and useSavedData follow it. Unlike
    // onCreate, no saved bundle is applied afterwards to override them.
    super.setIntent(newIntent);
    loadExtras(getIntent().getExtras());
  }

  @Override
  void showSavedToast() {
    // Background gallery saving relies on this to show its confirmation from the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showSavedToast();
      }

    }, 0);
  }

  @Override
  void showNoApps() {
    // Sent to the main thread so a background load can report an empty result.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showNoApps();
      }

    }, 0);
  }

  @Override
  void addPinShortcut() {
    // Like addWidgetShortcut, the parent method runs on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.addPinShortcut();
      }

    }, 0);
  }

  @Override
  void updatePreviewControls() {
    // Refreshes the controls from the main thread; background preview work reaches the screen
    // through this.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.updatePreviewControls();
      }

    }, 0);
  }

  /**
   * Assembles the Intent that targets AdaptActivity_. The extra keys written here are the ones
   * loadExtras and restoreState expect.
   */
  public static class AdaptActivityBuilder_
      extends ActivityIntentBuilder<AdaptActivity_.AdaptActivityBuilder_>
  {

    /**
     * Set only by the fragment constructor. When it is non-null, startForResult launches from that
     * fragment.
     */
    private Fragment supportFragment;
    private android.app.Fragment nativeFragment;

    public AdaptActivityBuilder_(Context context) {
      super(context, AdaptActivity_.class);
    }

    public AdaptActivityBuilder_(android.support.v4.app.Fragment supportFragment) {
      // The fragment's host activity serves as the context. getActivity() is null when the
      // fragment is detached, so build this only while it is attached.
      super(supportFragment.getActivity(), AdaptActivity_.class);
      this.supportFragment = supportFragment;
    }


    public AdaptActivity_.AdaptActivityBuilder_ data(String data) {
      return ((AdaptActivity_.AdaptActivityBuilder_) super.extra("data", data));
    }

    public AdaptActivity_.AdaptActivityBuilder_ useSaveData(boolean useSaveData) {
      return ((AdaptActivity_.AdaptActivityBuilder_) super.extra("useSaveData", useSaveData));
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The launcher is chosen in this order: support fragment, native fragment, Activity context
      // with a result, then a plain startActivity. Example: a builder made from
      // getApplicationContext() is not an Activity, so the last branch runs, requestCode is
      // ignored and no result comes back.
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (nativeFragment!= null) {
          nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }

        }

      }
      // The returned starter wraps the same context the builder was created with.
      return new PostActivityStarter(context);
    }

  }

}
