/*
 * Extends ResultActivity to inject its dependencies, bind its views and run some of its methods on
 * the right thread. onCreate makes this activity's own notifier current, so the listener
 * registration in initComponents goes to it, and then restores the previous notifier. Each
 * setContentView overload fires the notifier, which calls onViewChanged to look up the views,
 * attach the retry click and call initViews. showLoading, showError and showApps run the parent
 * code on the UI thread, while loadApps runs it on a background executor.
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

public final class ResultActivity_ extends ResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this activity; onViewChanged is called on it after each content view change.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must run while viewChangedNotifier_ is the current notifier, or the registration would go to
     * another one; it also sets prefs and premiumManager before super.onCreate can use them.
     */
    private void initComponents(Bundle savedInstanceState) {
        prefs = new AppPreferencesHelper(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        premiumManager = BillingManagerSingleton.getInstance(this);
    }

    @Override
    public void showLoading() {
        // Posts the parent call to the UI thread with zero delay, so this method can be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ResultActivity_.super.showLoading();
            }

        }
        , 0L);
    }

    @Override
    public void showError(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ResultActivity_.super.showError(info);
            }

        }
        , 0L);
    }

    @Override
    public void showApps(final ArrayList<AppEntry> appList) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ResultActivity_.super.showApps(appList);
            }

        }
        , 0L);
    }

    @Override
    public void loadApps() {
        // Queues the parent loadApps on the background executor with empty id and serial and no
        // delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ResultActivity_.super.loadApps();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught exception handler instead of
                    // ending silently in the worker.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped before initComponents and restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires the notifier, so the view fields are only bound after this line.
        setContentView(R.layout.activity_result);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content view binds the fields again.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        errorView = hasViews.internalFindViewById(R.id.viewError);
        // A lookup gives null if the layout lacks that id; only errorView is checked before use
        // here.
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ResultActivity_.this.onRetryClick();
                }

            }
            );
        }
        // Runs after all four view fields have been assigned.
        initViews();
    }

}
