/*
 * Concrete subclass of AboutActivity that injects the billing singleton, inflates activity_about
 * and attaches click listeners that call the annotated handlers. onCreate makes this instance's
 * OnViewChangedNotifier current so that init_ registers the activity on it, then puts the previous
 * notifier back. Each setContentView call then fires that notifier, which calls onViewChanged to
 * find the views, attach listeners and finally run initViews. IntentBuilder_ builds intents for
 * this class and starts them from a support fragment, a framework fragment, an Activity or a plain
 * Context.
 */
package pl.torrotec.adapticons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.utils.BillingManagerSingleton;

public final class AboutActivity_
    extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier holding the listeners registered while it was current; every
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current and returns the old one, which is
        // put back right after super.onCreate.
        OnViewChangedNotifier onViewChangedNotifier_previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so billing is already set when the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_previous);
        // Goes through the overridden setContentView below, which triggers onViewChanged.
        setContentView(R.layout.activity_about);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the content view exists, so lookups in onViewChanged can succeed; a
        // later setContentView call rebinds the listeners and runs initViews again.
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

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the @Bean field from BillingManagerSingleton, with this activity as context.
        billing = BillingManagerSingleton.getInstance(this);
    }

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    public static AboutActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // T is not checked here. A wrong T surfaces as ClassCastException at the caller.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up by id, and its listener is attached only if the view is found, so
        // a layout without one of these ids leaves that action unbound without failing.
        View imageViewClose = hasViews.internalFindViewById(R.id.imageViewClose);
        View view_contact = hasViews.internalFindViewById(R.id.contactMe);
        View view_support2 = hasViews.internalFindViewById(R.id.support2);
        View view_restorePurchase = hasViews.internalFindViewById(R.id.restorePurchase);
        View view_textViewAdapticonsTitle = hasViews.internalFindViewById(R.id.textViewAdapticonsTitle);
        View view_purchase = hasViews.internalFindViewById(R.id.purchase);
        if (imageViewClose!= null) {
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.close();
                }
            });
        }
        if (view_contact!= null) {
            view_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.contactByEmail();
                }
            });
        }
        if (view_support2!= null) {
            view_support2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens a Base64-encoded link in a viewer app; the string is decoded with
                    // default flags (0) on each click.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // Starts the viewer in its own task.
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setData(Uri.parse(new String(
                            Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", 0))));

                    startActivity(browserIntent);
                }
            });
        }
        if (view_restorePurchase!= null) {
            view_restorePurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.restorePurchase();
                }
            });
        }
        if (view_textViewAdapticonsTitle!= null) {
            view_textViewAdapticonsTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.onTitleClick();
                }
            });
        }
        if (view_purchase!= null) {
            view_purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutActivity_.this.purchase();
                }
            });
        }
        // Runs last, after every listener has been attached.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the context and keeps the fragment so it can start
         * the activity itself.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order is support fragment, then framework fragment, then Activity context, so the
            // result returns to whichever object started the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so requestCode is dropped and
                        // the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
