/*
 * Subclass that supplies the wiring the annotations on IconWidgetConfigureActivity ask for. It
 * fills the preference helper and billing manager fields, finds the layout's views and hooks the
 * error view's click to onRetryClick. Every setContentView variant notifies a per-instance
 * notifier, which calls onViewChanged; that binds the views and then calls initViews, so initViews
 * runs only after the layout is set. showLoading, showError and showApps run on the UI thread,
 * while loadApps runs on a background executor, so loading can report results from a worker
 * thread.
 */
package pl.torrotec.adapticons.widget;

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

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;
import pl.torrotec.adapticons.view.ErrorView;

public final class IconWidgetConfigureActivity_ extends IconWidgetConfigureActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's own notifier is installed while init_ runs, so the registration made
        // there lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which binds the views and runs initViews
        // after super.onCreate has finished.
        setContentView(R.layout.activity_result);
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new AppPreferencesHelper(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        premiumManager = BillingManagerSingleton.getInstance(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back null; only the error view is checked before
        // use.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        errorView = (ErrorView) hasViews.internalFindViewById(R.id.viewError);
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetryClick();
                }
            });
        }
        // initViews is called last so the views above are bound when it reads the intent.
        initViews();
    }

    @Override
    public void showLoading() {
        // UiThreadExecutor with zero delay runs the superclass method on the main thread, whatever
        // thread calls it; showError and showApps below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IconWidgetConfigureActivity_.super.showLoading();
            }
        }, 0L);

    }

    @Override
    public void showError(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IconWidgetConfigureActivity_.super.showError(msg);
            }
        }, 0L);

    }

    @Override
    public void showApps(final ArrayList<AppEntry> packagesList) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IconWidgetConfigureActivity_.super.showApps(packagesList);
            }
        }, 0L);

    }

    @Override
    public void loadApps() {
        // Runs the superclass load off the main thread. Any Throwable it raises is handed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    IconWidgetConfigureActivity_.super.loadApps();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }
}
