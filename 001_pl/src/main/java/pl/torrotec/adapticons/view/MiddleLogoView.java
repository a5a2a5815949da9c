/*
 * Shifts a logo image sideways by giving it left padding equal to the toolbar width minus the
 * measured width of allWidthView. The toolbar reports its width through setToolbarWidth on each
 * measure. updatePadding applies the padding only after runnables posted on both views have run.
 * While no width has been reported, every call returns without doing anything. finishLoading makes
 * the logo visible and recalculates.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;

@EViewGroup(R.layout.view_middlelogoview)
public class MiddleLogoView extends FrameLayout {

    @ViewById
    ImageView logoImage;

    @ViewById
    View allWidthView;

    /**
     * 0 means the toolbar has not reported a width yet; updatePadding treats it as "do nothing".
     */
    int toolbarWidth = 0;

    public MiddleLogoView(Context context) {
        super(context);
    }

    public MiddleLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void onViewsReady(){
        // Runs once after binding, and does nothing unless setToolbarWidth has already run.
        updatePadding();
    }

    public void setToolbarWidth(int toolbarWidth) {
        this.toolbarWidth = toolbarWidth;
        updatePadding();
    }

    public void updatePadding(){
        if(toolbarWidth == 0) return;
        // Wait until both views are laid out, then pad the logo by the width difference
        logoImage.post(new Runnable() {
            @Override
            public void run() {
                allWidthView.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a 1080-pixel toolbar and a 900-pixel allWidthView give the
                        // logo 180 pixels of left padding.
                        logoImage.setPadding(toolbarWidth - allWidthView.getMeasuredWidth(),0,0,0);
                    }
                });
            }
        });
    }

    /**
     * Called once the screen's content has loaded: shows the logo and re-applies its padding.
     */
    public void finishLoading() {
        logoImage.setVisibility(VISIBLE);
        updatePadding();
    }

    /**
     * Lets callers load an image into the logo view directly.
     */
    public ImageView getLogoImage() {
        return logoImage;
    }
}
