/*
 * Subclass that inflates R.layout.view_squareanimatedicon into the square tile and binds its
 * ImageSwitcher. The constructors register the view on its own notifier. The first onFinishInflate
 * inflates the layout and fires that notifier. onViewChanged then binds iconSwitcher and calls
 * initViews, which sets up the fades, shows the first random icon and starts the repeating swap.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageSwitcher;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.adapticons.R;

public final class SquareAnimatedIcon_ extends SquareAnimatedIcon implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SquareAnimatedIcon_(Context context) {
        super(context);
        init_();
    }

    public SquareAnimatedIcon_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SquareAnimatedIcon_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // The listener is attached to this view's notifier alone, and the previous current
        // notifier is restored straight after.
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
        // The flag keeps the layout from being inflated twice, which would also start a second
        // swap loop.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_squareanimatedicon, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // iconSwitcher must be bound first, because initViews configures it and posts the
        // recurring swap on it.
        iconSwitcher = hasViews.internalFindViewById(R.id.imageViewIcon);
        initViews();
    }
}
