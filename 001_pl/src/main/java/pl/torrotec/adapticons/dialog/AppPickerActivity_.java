/*
 * Subclass that connects AppPickerActivity to the AndroidAnnotations runtime. onCreate reads the
 * intent extras and sets the layout, which fires onViewChanged; that method binds the fields,
 * attaches the click handlers and calls setupViews. showError, showApps and showLoading are
 * overridden to run on the main thread through UiThreadExecutor, and loadApps is overridden to run
 * on BackgroundExecutor. intentBuilder gives callers a builder that sets the excluded packages and
 * starts the picker for a result.
 */
package pl.torrotec.adapticons.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.view.ErrorView;

public final class AppPickerActivity_
    extends AppPickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; every setContentView variant below fires it, which rebinds the
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so the listener registered in init_ goes to it;
        // the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so excludePackages is set before any view or
        // loading code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so setupViews and the first loadApps start here,
        // at the end of onCreate.
        setContentView(R.layout.dialog_apppicker);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras_();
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
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates excludePackages, but this method does not start a new load.
        readExtras_();
    }

    private void readExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras at all, excludePackages keeps its default null.
        if (extras_ == null) {
            return;
        }
        // This key must match the one withExcludedPackages writes.
        if (extras_.containsKey("excludePackages")) {
            this.excludePackages = ((java.util.ArrayList<java.lang.String> ) extras_.getStringArrayList("excludePackages"));
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from field names: countView is textViewCount, multiselectLayout is
        // linearMultiselect, errorView is viewError.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        progressBar = hasViews.internalFindViewById(R.id.progressBar);
        countView = hasViews.internalFindViewById(R.id.textViewCount);
        selectAllView = hasViews.internalFindViewById(R.id.textViewSelectAll);
        multiselectLayout = (View) hasViews.internalFindViewById(R.id.linearMultiselect);
        errorView = hasViews.internalFindViewById(R.id.viewError);
        View cancel = hasViews.internalFindViewById(R.id.cancel);
        View add = hasViews.internalFindViewById(R.id.add);
        // A click handler is attached only when the layout contains that view.
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCancelClick();
                }

            }
            );
        }
        if (add!= null) {
            add.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onConfirmClick();
                }

            }
            );
        }
        if (selectAllView!= null) {
            selectAllView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSelectAllClick();
                }

            }
            );
        }
        // setupViews is called only after every field above has been assigned, because it uses
        // them at once.
        setupViews();
    }

    @Override
    public<T extends View > T internalFindViewById(int id) {
        // Unchecked cast: a wrong T shows up as a ClassCastException where the result is assigned.
        return ((T)(findViewById(id)));
    }

    @Override
    void showError(final String error) {
        // Posts the parent's version to the main thread so loadApps can report from its worker
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppPickerActivity_ .super .showError(error);
            }

        }
        , 0);
    }

    @Override
    void showApps(final ArrayList<AppEntry> apps) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppPickerActivity_ .super .showApps(apps);
            }

        }
        , 0);
    }

    @Override
    void showLoading() {
        // Also posted, so setupViews' call to showLoading runs its body through UiThreadExecutor
        // rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AppPickerActivity_ .super .showLoading();
            }

        }
        , 0);
    }

    @Override
    void loadApps() {
        // Runs the parent's loadApps on BackgroundExecutor's worker. The parent already catches
        // Exception, so only other Throwables reach the catch below.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    AppPickerActivity_.super.loadApps();
                } catch (Throwable e) {
                    // Such failures are passed to the default uncaught-exception handler instead
                    // of being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Entry point for callers that launch the picker.
     */
    public static AppPickerBuilder intentBuilder(Context context) {
        return new AppPickerBuilder(context);
    }

    public static class AppPickerBuilder
        extends ActivityIntentBuilder<AppPickerBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AppPickerBuilder(Context context) {
            super(context, AppPickerActivity_.class);
        }

        public AppPickerBuilder withExcludedPackages(ArrayList<String> excludedPackages) {
            // Stored under the same key that readExtras_ reads.
            return super.extra("excludePackages", excludedPackages);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity starts the picker with plain
                        // startActivity, so no result comes back to it.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
