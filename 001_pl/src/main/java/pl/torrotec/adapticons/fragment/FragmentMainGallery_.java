/*
 * Subclass of FragmentMainGallery that supplies the wiring its annotations rely on. During
 * onCreate it injects prefs and the billing singleton and registers for view callbacks. Once the
 * view exists it binds the list, progress bar and info view, hooks the community button to
 * openCommunity and then runs setupViews. The parent's view-changing methods are re-posted through
 * UiThreadExecutor, while the Realm loading and share preparation run through BackgroundExecutor.
 * That split is what lets the parent hop between threads while loading and sharing. onDestroyView
 * clears the root and the view fields.
 */
package pl.torrotec.adapticons.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;

public final class FragmentMainGallery_
        extends FragmentMainGallery
        implements HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView. Lookups return null once onDestroyView has cleared it, which is
     * also what makes refreshGallery's recyclerView check stop work after the view is gone.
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
        // This notifier is installed only while the beans are injected, so the listener
        // registration lands on it; the previous notifier is restored afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectBeans(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectBeans(Bundle savedInstanceBundle) {
        // Injected before super.onCreate, so repository is set before onShare can read
        // isSupported().
        prefs = new AppPreferencesHelper(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        repository = BillingManagerSingleton.getInstance(getActivity());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The parent does not override onCreateView, so fragment_main_2 is inflated by the
        // fallback below.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_main_2, container, false);
        }
        return rootView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are reassigned in onViewChanged when a new view is created.
        rootView_ = null;
        recyclerView = null;
        progressBar = null;
        galleryInfo = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the source, after rootView_ has been set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBar);
        galleryInfo = hasViews.internalFindViewById(R.id.galleryInfo);
        // The community button is not kept in a field; it only receives the click listener that
        // calls openCommunity.
        View button = hasViews.internalFindViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentMainGallery_.this.openCommunity();
                }
            });
        }
        // Runs after the fields above are set; setupViews registers the receiver and starts the
        // first refresh.
        setupViews();
    }

    @Override
    public void refreshGallery() {
        // Reached from the broadcast receiver and from inside onDelete's transaction; posting
        // keeps its view changes on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainGallery_.super.refreshGallery();
            }
        }, 0L);
    }

    @Override
    void prepareShare(final long createdAt, final ProgressDialog progress) {
        // The dialog created on the UI thread is carried to the executor and is dismissed only in
        // the UI-posted share methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMainGallery_.super.prepareShare(createdAt, progress);
                } catch (Throwable e) {
                    // A Throwable from the share work goes to the default uncaught-exception
                    // handler, and in that case the dialog is not dismissed here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showShareError(final ProgressDialog progress) {
        // prepareShare calls this from its background transaction, and the toast and dismissal run
        // in the posted task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainGallery_.super.showShareError(progress);
            }
        }, 0L);
    }

    @Override
    void launchShareIntent(final ProgressDialog progress, final Uri fileUri, final Uri previewUri) {
        // startActivity for the chooser runs in this posted task, even though prepareShare calls
        // it from the executor thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainGallery_.super.launchShareIntent(progress, fileUri, previewUri);
            }
        }, 0L);
    }

    @Override
    void loadGallery() {
        // The parent opens its own Realm instance on the executor thread; any Throwable is
        // forwarded to the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentMainGallery_.super.loadGallery();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showEmptyState() {
        // Called from inside loadGallery's background transaction, so the visibility changes have
        // to be posted.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainGallery_.super.showEmptyState();
            }
        }, 0L);
    }

    @Override
    void showGallery() {
        // records is assigned in loadGallery before this is posted, so the adapter built here sees
        // the fresh list.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentMainGallery_.super.showGallery();
            }
        }, 0L);
    }

}
