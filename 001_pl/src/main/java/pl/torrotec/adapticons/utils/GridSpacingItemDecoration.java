/*
 * Adds even spacing around the cells of a grid RecyclerView. Each cell's column is worked out from
 * its adapter position, and its left and right insets are split so that every gap between columns
 * equals spacing. The includeEdge flag chooses whether the outer borders get spacing too.
 */
package pl.torrotec.adapticons.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    /**
     * spanCount must be positive because it is used as a divisor.
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // For example, with spanCount 3 and spacing 30, the (left, right) insets are (30,10),
            // (20,20) and (10,30), so every gap is 30 and each border is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // For example, with spanCount 3 and spacing 30, the insets are (0,20), (10,10) and
            // (20,0), so the inner gaps are 30 and the borders are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

}
