/*
 * A ViewPager that catches the IllegalArgumentException its own touch interception can throw. It
 * logs the exception and reports the event as not intercepted, so the touch goes on to the
 * children.
 */
package com.ixviren.hujicam.main.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return intercepted;
    }
}
