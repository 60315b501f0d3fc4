/*
 * Shows a countdown in a TextView, one number per second with each number fading out over that
 * second, then hides the view and calls the listener. start posts every tick at once on the
 * Handler, and all the ticks share tickRunnable and the remaining counter; reset cancels the ticks
 * still pending.
 */
package com.ixviren.hujicam.camera;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownController {

    private int startValue;
    /**
     * Bound to the Looper of the thread that constructs this object, which must be the UI thread
     * because the ticks touch the view.
     */
    private Handler handler = new Handler();
    private TextView textView;
    private int remaining;
    private OnFinishListener listener;
    private Animation fadeAnimation;

    public interface OnFinishListener {
        void onFinish(CountdownController countdownController);
    };

    public CountdownController(TextView textView, int start) {
        this.textView = textView;
        startValue = start;

        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(1000);
    }

    /**
     * With startValue 3, ticks at 0, 1, 2 and 3 seconds show 3, 2, 1 and then finish.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if(remaining > 0) {
                textView.setText("" + remaining);
                textView.startAnimation(fadeAnimation);
                remaining--;
            }
            else {
                textView.setVisibility(View.GONE);
                if(listener != null) {
                    listener.onFinish(CountdownController.this);
                }
            }
        }
    };

    public void start() {
        // Drops ticks left from an earlier start so that two sequences never interleave.
        handler.removeCallbacks(tickRunnable);
        textView.setText("" + startValue);
        textView.setVisibility(View.VISIBLE);
        remaining = startValue;
        // For a startValue of zero or less, this single immediate tick finishes at once.
        handler.post(tickRunnable);
        for (int i = 1; i <= startValue; i++) {
            handler.postDelayed(tickRunnable, 1000 * i);
        }
    }

    public void reset() {
        // Cancelling here never calls the listener.
        handler.removeCallbacks(tickRunnable);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    /**
     * Takes effect on the next start; a running countdown keeps the ticks it already posted.
     */
    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }
}
