/*
 * Generated subclass that does the wiring the annotations on ColorPickerActivity ask for: it reads
 * launch extras, binds views by id, attaches click listeners and then calls initialize. onCreate
 * installs its own notifier while the parent onCreate runs and reads extras first. setContentView
 * then inflates the layout and triggers onViewChanged, so the extras are already set when
 * initialize runs. The nested builder is how callers launch the picker with the icon and oldColor
 * extras and start it for a result.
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
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;

public final class ColorPickerActivity_
    extends ColorPickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Calls onViewChanged each time content is set through any of the setContentView overloads
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Callers chain this as builder(context).icon(url).oldColor(color).startForResult(code).
     */
    public static ColorPickerIntentBuilder builder(Context context) {
        return new ColorPickerIntentBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * savedInstanceState is not used; the fields are always rebuilt from the intent extras.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readExtras();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in initFromBundle go to this activity's own notifier;
        // the previous notifier is restored after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, which runs initialize, so initialize runs once per
        // onCreate and after readExtras.
        setContentView(R.layout.dialog_colorpicker);
    }

    /**
     * Each lookup yields null if the layout lacks the id, and listeners are attached only to views
     * that were found; initialize uses the wheel, bars and recyclerView without checks, so the
     * layout must contain those ids.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        linearSimple = hasViews.internalFindViewById(R.id.linearSimple);
        linearAdvanced = hasViews.internalFindViewById(R.id.linearAdvanced);
        selectColour = hasViews.internalFindViewById(R.id.selectColour);
        hexButton = hasViews.internalFindViewById(R.id.hex);
        colorPicker = hasViews.internalFindViewById(R.id.picker);
        svBar = hasViews.internalFindViewById(R.id.svbar);
        opacityBar = hasViews.internalFindViewById(R.id.opacitybar);
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        modeToggleText = hasViews.internalFindViewById(R.id.changeMode);
        // The cancel view is not kept in a field; it only gets the close() listener.
        View view = hasViews.internalFindViewById(R.id.cancel);
        if (modeToggleText != null) {
            modeToggleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerActivity_.this.toggleMode();
                }
            });
        }
        if (selectColour != null) {
            selectColour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerActivity_.this.confirmColor();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerActivity_.this.close();
                }
            });
        }
        if (hexButton != null) {
            hexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorPickerActivity_.this.showHexDialog();
                }
            });
        }
        // Called last so every field above is bound before initialize reads it.
        initialize();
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
        // Refreshes iconUrl and oldColor, but initialize is not rerun, so the grid and wheel keep
        // their earlier state.
        readExtras();
    }

    private void readExtras() {
        // The keys match the builder methods below; an absent key keeps the field default, a null
        // URL or 666 for no colour.
        Bundle extras_ = ((getIntent()).getExtras());
        if (extras_!= null) {
            if (extras_.containsKey("icon")) {
                iconUrl = extras_.getString("icon");
            }
            if (extras_.containsKey("oldColor")) {
                oldColor = extras_.getInt("oldColor");
            }
        }
    }

    public static class ColorPickerIntentBuilder
        extends ActivityIntentBuilder<ColorPickerIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public ColorPickerIntentBuilder(Context context) {
            super(context, ColorPickerActivity_.class);
        }

        public ColorPickerIntentBuilder oldColor(int oldColor) {
            return super.extra("oldColor", oldColor);
        }

        public ColorPickerIntentBuilder icon(String icon) {
            return super.extra("icon", icon);
        }

        /**
         * Launches through the support fragment if set, then the platform fragment, then an
         * Activity context; any other context starts the activity without a result, so no
         * onActivityResult follows. The support-fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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
