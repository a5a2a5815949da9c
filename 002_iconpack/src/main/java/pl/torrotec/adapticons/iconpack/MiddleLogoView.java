/*
 * Frame layout that inflates view_middlelogoview into itself. It pads the logo image on the left
 * by the gap between a caller-supplied toolbar width and allWidthView's measured width. Callers
 * supply the width through update(int). Until then, toolbarWidth is zero and update() changes
 * nothing.
 */
package pl.torrotec.adapticons.iconpack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MiddleLogoView extends FrameLayout{
    ImageView logoImage;
    View allWidthView;

    public MiddleLogoView(Context context) {
        super(context);
        afterViews();
    }

    public MiddleLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        afterViews();
    }

    public MiddleLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        afterViews();
    }

    void afterViews(){
        inflate(getContext(), R.layout.view_middlelogoview,this);
        // The logo image is found under the id textView.
        logoImage=findViewById(R.id.textView);
        allWidthView=findViewById(R.id.allWidthView);
        update();
    }
    /**
     * Zero means no width has been supplied yet.
     */
    int toolbarWidth=0;
    public void update(){
        if(toolbarWidth!=0){
            if(logoImage!=null&&allWidthView!=null){
                // The nested posts defer the measured-width read until both views have handled
                // queued work. For example, a width of 1080 and a measured allWidthView of 900
                // give a left padding of 180.
                logoImage.post(new Runnable() {
                    @Override
                    public void run() {
                        allWidthView.post(new Runnable() {
                            @Override
                            public void run() {
                                // shift the logo by the part of the toolbar width not covered by allWidthView
                                logoImage.setPadding(toolbarWidth-allWidthView.getMeasuredWidth(),0,0,0);
                            }
                        });
                    }
                });
            }
        }
    }
    public ImageView getLogoImage(){
        return logoImage;
    }

    /**
     * Stores the width and applies it. Passing 0 leaves the existing padding unchanged.
     */
    public void update(int width) {
        toolbarWidth=width;
        update();
    }
}
