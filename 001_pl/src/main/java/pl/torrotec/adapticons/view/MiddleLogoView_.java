/*
 * Subclass that inflates R.layout.view_middlelogoview into the view and binds logoImage and
 * allWidthView. The constructors register the view on its own notifier. The first onFinishInflate
 * inflates the layout and fires that notifier. onViewChanged then binds both fields and calls
 * onViewsReady. updatePadding reads both fields, so they must be bound before it does anything.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;

public final class MiddleLogoView_ extends MiddleLogoView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MiddleLogoView_(Context context) {
        super(context);
        init_();
    }

    public MiddleLogoView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MiddleLogoView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Swapping in this view's notifier and restoring the previous one attaches the listener
        // here only.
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
        // Inflation and binding happen at most once, even if onFinishInflate runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_middlelogoview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // logoImage comes from the layout id textView and allWidthView from allWidthView. Both are
        // set before onViewsReady, whose padding code uses them.
        logoImage = hasViews.internalFindViewById(R.id.textView);
        allWidthView = hasViews.internalFindViewById(R.id.allWidthView);
        onViewsReady();
    }
}
