/*
 * Subclass that fills in IconPickerActivity's injected members and view wiring. onCreate installs
 * its own OnViewChangedNotifier while init runs, so this activity registers with it, then restores
 * the previous notifier and sets the layout. Each setContentView override fires onViewChanged,
 * which looks up views by id, attaches click handlers and finally calls setupIconGrid. The nested
 * builder makes the intent that starts this class, optionally for a result.
 */
package pl.torrotec.adapticons.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManagerSingleton;

public final class IconPickerActivity_
    extends IconPickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance and swapped in as the current notifier only during init, so
     * registerOnViewChangedListener attaches this activity to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs before super.onCreate, so prefs and listenerRegistry are already set when setupIconGrid
     * later calls listenerRegistry.addListener.
     */
    private void init(Bundle savedInstanceState) {
        prefs = new AppPreferencesHelper(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        listenerRegistry = BillingManagerSingleton.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back before setContentView; the notification itself goes
        // through this instance's own notifier field.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(pl.torrotec.adapticons.R.layout.dialog_iconpicker);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from layout ids: iconGrid comes from recyclerView and iconPreview
        // from imageViewIconPick.
        iconGrid = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.recyclerView);
        iconPreview = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.imageViewIconPick);
        originalColorRadio = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.colorOriginal);
        colorPickRadio = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.colorPick);
        View view_cancel = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.cancel);
        View view_button_icon_select = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.selectIcon);
        View view_button_icon_import = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.importIcon);
        // A view missing from the layout comes back null and its handler is simply skipped.
        if (originalColorRadio!= null) {
            // The radios react to clicks, not to checked-state changes, so tapping an already
            // checked colorPickRadio still opens the color picker.
            originalColorRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IconPickerActivity_.this.resetTint();
                }
            });
        }
        if (colorPickRadio != null) {
            colorPickRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    IconPickerActivity_.this.pickColor();
                }
            });
        }
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IconPickerActivity_.this.onCancel();
                }
            });
        }
        if (view_button_icon_select!= null) {
            view_button_icon_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IconPickerActivity_.this.saveIcon();
                }
            });
        }
        if (view_button_icon_import!= null) {
            view_button_icon_import.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IconPickerActivity_.this.importIcon();
                }
            });
        }
        // setupIconGrid runs only after every field and handler is bound; each setContentView call
        // repeats this whole method, setup included.
        setupIconGrid();
    }

    /**
     * Lets the notifier resolve ids against this activity's window.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static IconPickerActivity_.IconPickerIntentBuilder builderFor(Context context) {
        return new IconPickerActivity_.IconPickerIntentBuilder(context);
    }

    public static class IconPickerIntentBuilder
        extends ActivityIntentBuilder<IconPickerActivity_.IconPickerIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IconPickerIntentBuilder(Context context) {
            super(context, IconPickerActivity_.class);
        }

        /**
         * Prefers a support fragment, then a platform fragment, then an Activity context. A plain
         * Context cannot receive results, so the intent is only started and requestCode is
         * dropped; the support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
