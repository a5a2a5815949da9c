/*
 * Subclass of FragmentMainCustomize that supplies the wiring its annotations rely on. During
 * onCreate it injects prefs and the billing singleton and registers itself for view callbacks.
 * Once the view exists it looks up each view by id, attaches the retry and customize click
 * handlers and only then calls setupViews. The UI-thread methods are re-posted through
 * UiThreadExecutor and loadApps is run through BackgroundExecutor, so the parent can call them
 * from either thread. onDestroyView drops the root and every view reference.
 */
package pl.torrotec.adapticons.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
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

public final class FragmentMainCustomize_
        extends FragmentMainCustomize
        implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView. internalFindViewById searches only inside it and returns null
     * once onDestroyView has cleared it.
     */
    private View rootView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // This fragment's notifier is installed only while the beans are injected, so the
        // registration inside injectBeans attaches to it. The previous notifier is restored right
        // after super.onCreate.
        final OnViewChangedNotifier previousNotifier_ =
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    private void injectBeans(Bundle savedInstanceState) {
        // Runs before super.onCreate, so prefs and repository are already set when the parent's
        // lifecycle code runs.
        prefs = new AppPreferencesHelper(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        repository = BillingManagerSingleton.getInstance(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The parent does not override onCreateView, so in practice the fallback below inflates
        // fragment_main_1.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_main_1, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView_ = null;
        // The view fields are cleared together with the root and are looked up again in
        // onViewChanged for the next view.
        recyclerView = null;
        progressBar = null;
        toolbar = null;
        viewError = null;
        buttonCustomize = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source; rootView_ is already set
        // because onCreateView ran first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        viewError = (ErrorView) hasViews.internalFindViewById(R.id.viewError);
        buttonCustomize = hasViews.internalFindViewById(R.id.buttonCustomize);
        // Each listener is attached only if its view was found, so a layout without that id is
        // tolerated.
        if (viewError != null) {
            // A tap anywhere on the error view counts as a retry and restarts loading.
            viewError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetryClick();
                }
            });
        }
        if (buttonCustomize != null) {
            buttonCustomize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCustomizeClick();
                }
            });
        }
        // Runs only after every field above is assigned, because setupViews uses recyclerView
        // straight away.
        setupViews();
    }

    @Override
    void showError(final String message) {
        // Hands the parent's body to UiThreadExecutor with no delay. Calling super avoids
        // re-entering this override.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainCustomize_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    void showApps(final ArrayList<AppEntry> list) {
        // Lets loadApps, which runs on an executor thread, deliver its list to code that changes
        // views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainCustomize_.super.showApps(list);
            }
        }, 0L);
    }

    @Override
    void showLoading() {
        // Routing showLoading through the UI thread also makes retry clicks and setup take the
        // same path into loadApps.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainCustomize_.super.showLoading();
            }
        }, 0L);
    }

    @Override
    void loadApps() {
        // The parent body runs on an executor thread. Any Throwable is passed to the default
        // uncaught-exception handler instead of being dropped silently.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMainCustomize_.super.loadApps();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateCustomizeButton() {
        // Called from the adapter's selection callback and from the menu handler; in both cases
        // the show or hide happens inside the posted task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainCustomize_.super.updateCustomizeButton();
            }
        }, 0L);
    }
}
