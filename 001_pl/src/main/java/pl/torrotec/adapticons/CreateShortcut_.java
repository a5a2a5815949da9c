/*
 * Extends CreateShortcut with startup setup and thread switching. onCreate prepares preferences
 * and the billing singleton before the parent's onCreate, then sets the result layout, which fills
 * the recycler, progress bar, toolbar and error view fields and calls initViews. loadApps runs on
 * a background thread, while showLoading, showError and showApps are sent to the main thread, so a
 * background load can report its outcome through them. Tapping the error view calls onRetryClick.
 */
package pl.torrotec.adapticons;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;
import pl.torrotec.adapticons.view.ErrorView;

public final class CreateShortcut_
  extends CreateShortcut
  implements HasViews, OnViewChangedListener
{

  /**
   * The notifier fired by every setContentView overload; this is what triggers onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public CreateShortcut_() {
    super();
  }

  /**
   * Runs while this instance's notifier is current, so the listener registration attaches here. No
   * intent extras or saved state are read.
   */
  private void init_(Bundle savedInstanceState) {
    prefs = new AppPreferencesHelper(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    premiumManager = BillingManagerSingleton.getInstance(this);
  }

  @Override
  public void showLoading() {
    // Queued on the main thread so loadApps can call it from its worker.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        CreateShortcut_.super.showLoading();
      }

    }, 0);
  }

  @Override
  public void showError(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        CreateShortcut_.super.showError(message);
      }

    }, 0);
  }

  @Override
  public void showApps(final ArrayList<AppEntry> apps) {
    // The app list reference is passed to the main thread as it is and handed to the parent there.
    UiThreadExecutor.runTask("", new Runnable() {


      public void run() {
        CreateShortcut_.super.showApps(apps);
      }

    }, 0);
  }

  @Override
  public void loadApps() {
    // No id and no serial queue, so each call, such as one per retry, starts its own task.
    // Throwables go to the default uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      public void execute() {
        try {
          CreateShortcut_.super.loadApps();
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
    // The notifier swap covers only init_ and the parent's onCreate; the layout is set afterwards,
    // so view fields are null during the parent's onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_result);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field stays null if its id is absent from the layout.
    recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    toolbar = hasViews.internalFindViewById(R.id.toolbar);
    errorView = hasViews.internalFindViewById(R.id.viewError);
    // The retry handler is attached only when the error view exists.
    if (errorView!= null) {
      errorView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          CreateShortcut_.this.onRetryClick();
        }

      });
    }
    // initViews runs after all lookups and the retry listener are in place.
    initViews();
  }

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

}
