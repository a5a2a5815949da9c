/*
 * Toolbar that, on every measure pass, hands its measured width to a MiddleLogoView child with the
 * id middleLogoView, so the logo's padding follows the toolbar's size.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import org.androidannotations.annotations.EView;

import pl.torrotec.adapticons.R;

@EView
public class MiddleLogoToolbar extends Toolbar {

    public MiddleLogoToolbar(Context context) {
        super(context);
    }

    public MiddleLogoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleLogoToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no such child nothing happens. A child with this id that is not a MiddleLogoView
        // would make the cast throw.
        if(findViewById(R.id.middleLogoView) != null){
            ((MiddleLogoView) findViewById(R.id.middleLogoView)).setToolbarWidth(getMeasuredWidth());
        }
    }
}
