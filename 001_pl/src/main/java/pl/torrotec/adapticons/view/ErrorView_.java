/*
 * Subclass that inflates R.layout.view_errorview into the view and binds its text view. Each
 * constructor registers the view as a listener on its own notifier. The first onFinishInflate
 * inflates the layout and fires that notifier. onViewChanged then binds errorText and calls
 * initView. ErrorView itself has no code that assigns errorText, so only instances of this
 * subclass get it bound.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;

public final class ErrorView_ extends ErrorView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ErrorView_(Context context) {
        super(context);
        init_();
    }

    public ErrorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ErrorView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The static register call adds to whichever notifier is current. Swapping in this view's
        // notifier and restoring the previous one attaches the listener here without touching
        // other views being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and binding happen at most once, even if onFinishInflate is
        // called again. The framework calls onFinishInflate after inflating this view from XML.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_errorview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout's textViewError is bound before initView runs, because initView writes to it.
        errorText = hasViews.internalFindViewById(R.id.textViewError);
        initView();
    }
}
