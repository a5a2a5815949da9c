/*
 * Frame layout that always measures square, with its height forced to its measured width.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 300×120 result becomes 300×300. Children keep the sizes super measured
        // them at and are not measured again for the new height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
