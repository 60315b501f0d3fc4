/*
 * A SeekBar that takes float bounds and progress, turns them into whole numbers, and passes the
 * platform's change events on to a four-method listener. In middle mode it also paints a short
 * white bar at the centre of the track. setMiddleType stores the flag and forces a redraw, and
 * onDraw reads the flag on every pass. Each call to setOnSeekChangeListener wraps the given
 * listener in a new platform listener, which replaces the one set before.
 */
package com.ixviren.hujicam.main.views.indicalotSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The edit screen's slider. Min, max and progress are the values themselves (the platform's own
 * min), so a slider from -100 to 100 reports -100..100. A middle type slider marks its centre.
 */
public class IndicatorSeekBar extends SeekBar {

    /**
     * For every progress change from a drag or from code, onSeeking runs first, and only when the
     * change comes from the user. Then onProgressChanged and onProgressTextChanged run in that
     * order.
     */
    public interface OnSeekChangeListener {

        void onSeeking(IndicatorSeekBar seekBar, int progress);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void onProgressTextChanged(IndicatorSeekBar seekBar, int progress, String text, boolean fromUser);
    }

    private final Paint middlePaint = new Paint();
    private boolean middleType;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        middlePaint.setColor(Color.WHITE);
    }

    /**
     * The cast cuts toward zero, so -2.7 becomes -2 and 2.7 becomes 2.
     */
    public void setMin(float min) {
        super.setMin((int) min);
    }

    /**
     * The cast cuts toward zero, just as in setMin.
     */
    public void setMax(float max) {
        super.setMax((int) max);
    }

    /**
     * Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
     */
    public void setProgress(float progress) {
        super.setProgress(Math.round(progress));
    }

    public void setMiddleType(boolean middleType) {
        this.middleType = middleType;
        // Without invalidate, the centre mark would only show or hide on the next redraw caused by
        // something else.
        invalidate();
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onSeeking(IndicatorSeekBar.this, progress);
                }
                // The float argument gets the same whole value, so it never has a fractional part.
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
                // The text is the plain decimal value, for example "-35".
                listener.onProgressTextChanged(IndicatorSeekBar.this, progress, String.valueOf(progress), fromUser);
            }

            // The start of a touch is not passed on, so the listener sees only changes and the end
            // of the drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (middleType) {
            // the centre of the track, where a middle type slider is at rest
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            // The bar is 2 px wide and covers the middle half of the view's height. For example, a
            // 300 px wide view with 20 px padding on each side and a height of 40 gives x = 20 +
            // 260/2 = 150, so the bar runs from 149 to 151 across and from 10 to 30 down.
            canvas.drawRect(x - 1, getHeight() / 4f, x + 1, getHeight() * 3 / 4f, middlePaint);
        }
    }
}
