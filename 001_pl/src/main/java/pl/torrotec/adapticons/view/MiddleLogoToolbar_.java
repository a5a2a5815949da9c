/*
 * Subclass for MiddleLogoToolbar with no layout and no bound views. Its notifier never gets a
 * listener, so firing it on the first inflate does nothing beyond setting the flag.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MiddleLogoToolbar_ extends MiddleLogoToolbar implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MiddleLogoToolbar_(Context context) {
        super(context);
        init_();
    }

    public MiddleLogoToolbar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MiddleLogoToolbar_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The swap is undone at once and nothing is registered in between, so the current notifier
        // ends exactly as it was before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // View lookups go through the toolbar's own findViewById, which searches its children.
        return findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        // Guards the single notify, so repeated onFinishInflate calls only reach the superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
