// Stands in for com.asksira.loopingviewpager.LoopingViewPager (LoopingViewPager 1.1.x, not served): a ViewPager
// that pages plainly (no looping), reporting its page to an indicator listener.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * There is no looping or auto-scroll here, unlike the library's pager, so the indicator hears the
 * pager's own page positions.
 */
public class LoopingViewPager extends ViewPager {
    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndicatorCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    public void setIndicatorPageChangeListener(final IndicatorPageChangeListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onIndicatorProgress(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onIndicatorPageChange(position);
            }
        });
    }

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }
}
