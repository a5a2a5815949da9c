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
import pl.torrotec.adapticons.utils.AppPreferencesHelper_;
import pl.torrotec.adapticons.utils.BillingManagerSingleton_;
import pl.torrotec.adapticons.utils.ThreadedIconExporter_;
import pl.torrotec.adapticons.utils.ThreadedIconPackExporter_;
import pl.torrotec.adapticons.view.MiddleLogoView;

/**
 * Subclass of AdaptActivity that injects prefs, exporters and the billing manager, binds views and
 * click handlers, and routes the marked methods to the UI thread or a background executor. Start
 * it through intent() so this subclass, not AdaptActivity, is launched.
 */
public final class AdaptActivity_
  extends AdaptActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public AdaptActivity_() {
    super();
  }

  /**
   * Only keys present in the bundle overwrite the fields, so a missing "data" or "useSaveData"
   * leaves the current value untouched. A null bundle changes nothing.
   */
  private void loadExtras(Bundle extras) {
    if (extras != null) {
      if (extras.containsKey("data")) {
        data = (extras.getString("data"));
      }
      if (extras.containsKey("useSaveData")) {
        useSaveData = (extras.getBoolean("useSaveData"));
      }
    }
  }

  public static AdaptActivity_.AdaptActivityBuilder_ intent(Context context) {
    return new AdaptActivity_.AdaptActivityBuilder_(context);
  }

  public static AdaptActivity_.AdaptActivityBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new AdaptActivity_.AdaptActivityBuilder_(supportFragment);
  }

  /**
   * Order matters: dependencies are injected before the extras are read, and saved state is
   * restored last so it overrides the intent's "useSaveData".
   */
  private void init_(Bundle savedInstanceState) {
    prefs = new AppPreferencesHelper_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    exporter = ThreadedIconExporter_.getInstance_(this);
    packExporter = ThreadedIconPackExporter_.getInstance_(this);
    premiumManager = BillingManagerSingleton_.getInstance_((Context) this);
    loadExtras(getIntent().getExtras());
    restoreState(savedInstanceState);
  }

  /**
   * On a fresh start there is no saved state and the values from the extras stay. After recreation
   * both fields come from the bundle written in onSaveInstanceState.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }

    useSaveData = savedInstanceState.getBoolean("useSaveData");
    selectedApp = savedInstanceState.getInt("selectedApp");
  }

  /**
   * Runs the real saveData on a background thread and returns at once, so callers must not expect
   * the data to be saved when this returns.
   */
  @Override
  void saveData() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "saveData") {


      public void execute() {
        try {
          AdaptActivity_.super.saveData();
        } catch (Throwable e) {
          // Failures on the worker thread are passed to the default uncaught handler, which
          // normally ends the process, instead of being lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  /**
   * Safe to call from any thread; the UI work is posted to the main thread and runs after this
   * call returns.
   */
  @Override
  void showProgress(final int current, final int total) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showProgress(current, total);
      }

    }, 0);
  }

  /**
   * The export-finished handling runs off the main thread. Any view or dialog work inside the
   * super method must post back to the UI thread itself.
   */
  @Override
  void onExportFinished(final ProgressDialog dialog) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.onExportFinished(dialog);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void onIconLoaded(final Bitmap icon) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.onIconLoaded(icon);
      }

    }, 0);
  }

  @Override
  void showError(final String error) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showError(error);
      }

    }, 0);
  }

  /**
   * Exports in the background; the dialog reference is handed to the worker thread, so it may be
   * touched after the activity has moved on.
   */
  @Override
  void exportIconPack(final String packageName, final ProgressDialog dialog) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.exportIconPack(packageName, dialog);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void showIcons(final ArrayList<IconConfig> icons, final ProgressDialog dialog) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showIcons(icons, dialog);
      }

    }, 0);
  }

  @Override
  void showLoading() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.showLoading();
      }

    }, 0);
  }

  @Override
  void hideLoading(final ProgressDialog dialog) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.hideLoading(dialog);
      }

    }, 0);
  }

  /**
   * Loading happens in the background. The loaded bitmap comes back through onIconLoaded, which
   * posts to the UI thread.
   */
  @Override
  void loadIcon(final String packageName) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.loadIcon(packageName);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  /**
   * The initial data load is asynchronous, so views set up in onViewChanged may be shown before
   * this finishes.
   */
  @Override
  void initData() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.initData();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  void onRetryClick() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.onRetryClick();
      }

    }, 0);
  }

  @Override
  void updateAdapter() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.updateAdapter();
      }

    }, 0);
  }

  @Override
  void refreshViews() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.refreshViews();
      }

    }, 0);
  }

  /**
   * Loads the selected apps in the background. Results reach the screen only through the UI-thread
   * wrappers such as updateAdapter and notifyDataChanged.
   */
  @Override
  void loadSelectedApps() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          AdaptActivity_.super.loadSelectedApps();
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
    return (T)findViewById(id);
  }

  /**
   * The notifier is swapped in only around init_ and super.onCreate so that the listener
   * registration in init_ attaches to this activity's notifier. The previous one is then restored.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Content is set after super.onCreate, and this fires onViewChanged, so view fields are null
    // until this line runs.
    setContentView(R.layout.activity_adapt);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Writes the same keys that restoreState reads. Renaming one side without the other silently
    // loses the value after recreation.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("useSaveData", useSaveData);
    savedInstanceState.putInt("selectedApp", selectedApp);
  }

  /**
   * Each listener is attached only if its view exists in the current layout, so a layout without a
   * given id simply gets no handler for it.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    linearSelectedApps = ((LinearLayout) hasViews.internalFindViewById(R.id.linearSelectedApps));
    recyclerViewSelectedApps = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerViewSelectedApps));
    recyclerViewIconShapes = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerViewIconShapes));
    recyclerViewMoreOptions = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerViewMoreOptions));
    nestedScrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.nestedScrollView));
    linearContent = hasViews.internalFindViewById(R.id.linearContent);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    pickColorShape = hasViews.internalFindViewById(R.id.pickColorShape);
    buttonApplyStyle = hasViews.internalFindViewById(R.id.buttonApplyStyle);
    noteHowToIconPack = hasViews.internalFindViewById(R.id.noteHowToIconPack);
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    middleLogoView = ((MiddleLogoView) hasViews.internalFindViewById(R.id.middleLogoView));
    imageViewIconPreview = ((ImageView) hasViews.internalFindViewById(R.id.imageViewIconPreview));
    back = ((ImageView) hasViews.internalFindViewById(R.id.back));
    colorShapePreview = ((ImageView) hasViews.internalFindViewById(R.id.colorShapePreview));
    iconPreview = ((ImageView) hasViews.internalFindViewById(R.id.iconPreview));
    seekbarIconSizeInside = ((SeekBar) hasViews.internalFindViewById(R.id.seekbarIconSizeInside));
    seekbarIconSizeOutside = ((SeekBar) hasViews.internalFindViewById(R.id.seekbarIconSizeOutside));
    seekbarRotation = ((SeekBar) hasViews.internalFindViewById(R.id.seekbarRotation));
    seekbarLongShadowOpacity = ((SeekBar) hasViews.internalFindViewById(R.id.seekbarLongShadowOpacity));
    seekbarShapeBackgroundSale = ((SeekBar) hasViews.internalFindViewById(R.id.seekbarShapeBackgroundSale));
    headerInside = hasViews.internalFindViewById(R.id.headerInside);
    headerOutside = hasViews.internalFindViewById(R.id.headerOutside);
    header = hasViews.internalFindViewById(R.id.header);
    textViewHeaderPreview = ((TextView) hasViews.internalFindViewById(R.id.textViewHeaderPreview));
    headerRotationDeg = ((TextView) hasViews.internalFindViewById(R.id.headerRotationDeg));
    headerLongShadowAlpha = ((TextView) hasViews.internalFindViewById(R.id.headerLongShadowAlpha));
    headerOutsideValue = ((TextView) hasViews.internalFindViewById(R.id.headerOutsideValue));
    headerInsideValue = ((TextView) hasViews.internalFindViewById(R.id.headerInsideValue));
    textViewSelectedApps = ((TextView) hasViews.internalFindViewById(R.id.textViewSelectedApps));
    moveRight = hasViews.internalFindViewById(R.id.moveRight);
    moveLeft = hasViews.internalFindViewById(R.id.moveLeft);
    moveUp = hasViews.internalFindViewById(R.id.moveUp);
    moveDown = hasViews.internalFindViewById(R.id.moveDown);
    headerIconSettings = hasViews.internalFindViewById(R.id.headerIconSettings);
    linearPosition = hasViews.internalFindViewById(R.id.linearPosition);
    linearPositionArrows = hasViews.internalFindViewById(R.id.linearPositionArrows);
    headerShapeSettings = hasViews.internalFindViewById(R.id.headerShapeSettings);
    headerShapeColor = hasViews.internalFindViewById(R.id.headerShapeColor);
    headerRotation = hasViews.internalFindViewById(R.id.headerRotation);
    linearLongShadowHeader = hasViews.internalFindViewById(R.id.linearLongShadowHeader);
    linearHeaderRotation = hasViews.internalFindViewById(R.id.linearHeaderRotation);
    headerShapeBackgroundScale = hasViews.internalFindViewById(R.id.headerShapeBackgroundScale);
    moveRecenter = hasViews.internalFindViewById(R.id.moveRecenter);
    longShadowSwitch = ((Switch) hasViews.internalFindViewById(R.id.longShadowSwitch));
    // These views get only click handlers and are not kept as fields.
    View view_squareYellow = hasViews.internalFindViewById(R.id.squareYellow);
    View view_squareWhite = hasViews.internalFindViewById(R.id.squareWhite);
    View view_iconPick = hasViews.internalFindViewById(R.id.iconPick);
    View view_closeNoteHowToIconPack = hasViews.internalFindViewById(R.id.closeNoteHowToIconPack);
    if (pickColorShape!= null) {
      pickColorShape.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onPickColorClick();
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
          AdaptActivity_.this.onSquareYellowClick();
        }

      });
    }
    if (view_squareWhite!= null) {
      view_squareWhite.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onSquareWhiteClick();
        }

      });
    }
    if (view_iconPick!= null) {
      view_iconPick.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onIconPickClick();
        }

      });
    }
    if (moveUp!= null) {
      moveUp.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveUpClick();
        }

      });
    }
    if (moveDown!= null) {
      moveDown.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveDownClick();
        }

      });
    }
    if (moveLeft!= null) {
      moveLeft.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveLeftClick();
        }

      });
    }
    if (moveRight!= null) {
      moveRight.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveRightClick();
        }

      });
    }
    if (moveRecenter!= null) {
      moveRecenter.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onMoveRecenterClick();
        }

      });
    }
    if (view_closeNoteHowToIconPack!= null) {
      view_closeNoteHowToIconPack.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onCloseNoteClick();
        }

      });
    }
    if (back!= null) {
      back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AdaptActivity_.this.onBackClick();
        }

      });
    }
    // Runs last, once every view field and listener is in place.
    setupViews();
  }

  /**
   * Every setContentView overload re-binds views and listeners, so replacing the content refreshes
   * all view fields.
   */
  @Override
  public void setContentView(int layoutResID) {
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

  /**
   * Keeps the fields in step with a new intent, but only for keys that intent carries.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    loadExtras(getIntent().getExtras());
  }

  @Override
  void notifyDataChanged() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.notifyDataChanged();
      }

    }, 0);
  }

  @Override
  void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.hideProgress();
      }

    }, 0);
  }

  @Override
  void resetPreview() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.resetPreview();
      }

    }, 0);
  }

  @Override
  void updatePreview() {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        AdaptActivity_.super.updatePreview();
      }

    }, 0);
  }

  /**
   * Builds the launch intent for AdaptActivity_ with the "data" and "useSaveData" extras that
   * loadExtras reads.
   */
  public static class AdaptActivityBuilder_
      extends ActivityIntentBuilder<AdaptActivity_.AdaptActivityBuilder_>
  {

    private Fragment supportFragment;
    private android.app.Fragment nativeFragment;

    public AdaptActivityBuilder_(Context context) {
      super(context, AdaptActivity_.class);
    }

    public AdaptActivityBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), AdaptActivity_.class);
      this.supportFragment = supportFragment;
    }


    public AdaptActivity_.AdaptActivityBuilder_ data(String data) {
      return ((AdaptActivity_.AdaptActivityBuilder_) super.extra("data", data));
    }

    public AdaptActivity_.AdaptActivityBuilder_ useSaveData(boolean useSaveData) {
      return ((AdaptActivity_.AdaptActivityBuilder_) super.extra("useSaveData", useSaveData));
    }

    /**
     * A support fragment is preferred, then a native fragment, then an Activity context. A plain
     * context cannot receive a result, so the request code is dropped and the activity is just
     * started.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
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
      return new PostActivityStarter(context);
    }

  }

}
