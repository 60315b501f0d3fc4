/*
 * Every layout-params factory funnels through sizeChild, which overwrites the main-axis size with
 * the padded RecyclerView size divided by the item count. Scrolling is switched off in both
 * directions, so the equal shares stay fixed.
 */
package com.ixviren.hujicam.main.views.manual;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A {@link LinearLayoutManager} that gives every child an equal share of the
 * available width or height, depending on its orientation, and does not scroll.
 */
public class SpanningLinearLayoutManager extends LinearLayoutManager {

    public SpanningLinearLayoutManager(Context context) {
        super(context);
    }

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpanningLinearLayoutManager(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams params = super.generateDefaultLayoutParams();
        return sizeChild(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs);
        return sizeChild(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams params = super.generateLayoutParams(lp);
        return sizeChild(params);
    }

    /**
     * Delegates unchanged, so params that already pass the base check skip the generate methods
     * and keep their own size instead of being re-spanned.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        return super.checkLayoutParams(layoutParams);
    }

    /**
     * Example: horizontal, width 1080 with 20 px padding on each side gives 1040; with 3 items,
     * 1040/3 = 346.67 rounds to 347, so the three children total 1041, one pixel over. The
     * division is done in double, so zero items gives Infinity, or NaN when the space is also 0,
     * rather than an ArithmeticException. The other axis is left as the params had it.
     */
    private RecyclerView.LayoutParams sizeChild(RecyclerView.LayoutParams params) {
        if (getOrientation() == HORIZONTAL) {
            params.width = (int) Math.round((double) availableWidth() / getItemCount());
        } else if (getOrientation() == VERTICAL) {
            params.height = (int) Math.round((double) availableHeight() / getItemCount());
        }

        return params;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    /**
     * Reads the RecyclerView's size at the moment the params are generated, so a child keeps the
     * share computed then.
     */
    private int availableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int availableHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }
}
