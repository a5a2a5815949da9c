/*
 * Frame layout that always measures square, with its width forced to its measured height.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayoutHeight extends FrameLayout{
    public SquareFrameLayoutHeight(Context context) {
        super(context);
    }

    public SquareFrameLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayoutHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 120×300 result becomes 300×300. Children keep the sizes super gave them
        // and are not measured again for the new width.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
