/*
 * Subclass that supplies NamePickerActivity's view binding, click wiring and extra injection. init
 * registers this activity with its own notifier and copies the oldName extra before
 * super.onCreate, and setIntent copies the extra again for a new intent. setContentView then
 * triggers onViewChanged, which binds the views, attaches the cancel and save handlers and calls
 * setupNameField. The nested builder puts oldName into the launch intent and starts the activity,
 * for a result when the caller can receive one.
 */
package pl.torrotec.adapticons.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;

public final class NamePickerActivity_
    extends NamePickerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read before the layout is set, so setupNameField sees the passed name; with no extras or
        // no oldName key, the field keeps its empty-string default.
        readOldName();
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
        // The temporary notifier swap only covers init; the layout set afterwards notifies through
        // this instance's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(pl.torrotec.adapticons.R.layout.dialog_namepicker);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names differ from layout ids: simpleView is linearSimple, advancedView is
        // linearAdvanced and nameEdit is editTextName.
        simpleView = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.linearSimple);
        advancedView = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.linearAdvanced);
        nameEdit = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.editTextName);
        View view_cancel = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.cancel);
        View view_save = hasViews.internalFindViewById(pl.torrotec.adapticons.R.id.save);
        if (view_cancel!= null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NamePickerActivity_.this.cancel();
                }
            });
        }
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NamePickerActivity_.this.saveName();
                }
            });
        }
        // Called last, after nameEdit is bound, because it writes oldName into that field.
        setupNameField();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static NamePickerActivity_.NamePickerIntentBuilder builderFor(Context context) {
        return new NamePickerActivity_.NamePickerIntentBuilder(context);
    }

    /**
     * Only the oldName field is refreshed here; setupNameField is not rerun, so text already in
     * nameEdit stays as it is.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readOldName();
    }

    /**
     * getExtras returns null for an intent without extras, hence the check before looking up the
     * key.
     */
    private void readOldName() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("oldName")) {
                this.oldName = extras_.getString("oldName");
            }
        }
    }

    public static class NamePickerIntentBuilder
        extends ActivityIntentBuilder<NamePickerActivity_.NamePickerIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public NamePickerIntentBuilder(Context context) {
            super(context, NamePickerActivity_.class);
        }

        /**
         * Stores the name under oldName, the same key readOldName looks for.
         */
        public NamePickerActivity_.NamePickerIntentBuilder oldName(String oldName) {
            return super.extra("oldName", oldName);
        }

        /**
         * Same dispatch order as the other builders: support fragment, platform fragment,
         * Activity, then a plain startActivity that drops requestCode.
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
