/*
 * A date-stamp placement panel with a side image, a bottom image, and cancel and done buttons.
 * Tapping the side image stores false and tapping the bottom image stores true as whether the
 * stamp sits at the bottom, and the stored value is reported through onChangeListener. Every
 * click, including cancel and done, is then passed on to the outer listener. applyRotation sets
 * the same flag from an angle without reporting it. The child views exist only after
 * onFinishInflate, so the image fields are null before that.
 */
package com.ixviren.hujicam.main.views.manual;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ValueCallback;

public class ChangeStateView extends FrameLayout implements View.OnClickListener {

    private ImageView sideImage, bottomImage;
    private boolean bottomDefault;
    private View.OnClickListener listener;
    /**
     * Boxed, so it stays null until a tap or applyRotation sets it.
     */
    private Boolean dateStampAtBottom;
    private ValueCallback<Boolean> onChangeListener;

    public ChangeStateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, new int[]{
                    android.R.attr.layout
            });
            typedArray.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // inflate layout from xml
        inflate(getContext(), R.layout.change_state_view, this);

        // Get view references
        sideImage = (ImageView) findViewById(R.id.side);
        bottomImage = (ImageView) findViewById(R.id.bottom);

        // add listeners
        findViewById(R.id.cancel_change).setOnClickListener(this);
        findViewById(R.id.done_change).setOnClickListener(this);
        sideImage.setOnClickListener(this);
        bottomImage.setOnClickListener(this);
    }

    /**
     * Stores the choice and passes the same value on when a listener is set; with no listener the
     * value is only kept.
     */
    private void setDateStampAtBottom(Boolean dateStampAtBottom) {
        this.dateStampAtBottom = dateStampAtBottom;
        if (onChangeListener != null)
            onChangeListener.onValue(dateStampAtBottom);
    }

    @Override
    public void onClick(View view) {
        // Only the two images change the flag; cancel_change and done_change match no case and
        // reach only the outer listener.
        switch (view.getId()) {
            case R.id.side:
                setDateStampAtBottom(false);
                break;
            case R.id.bottom:
                setDateStampAtBottom(true);
                break;
        }
        // Forwarded after the switch, so for a side or bottom tap the onChangeListener callback
        // fires before the outer click callback.
        if (listener != null)
            listener.onClick(view);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * Maps an angle to a placement: 0 gives bottom, 90 gives side, and any other value, such as
     * 180, takes bottomDefault. Unlike a tap, it does not call onChangeListener. A null rotation
     * throws NullPointerException when the switch unboxes it.
     */
    public void applyRotation(Integer rotation) {
        switch (rotation) {
            case 0:
                dateStampAtBottom = true;
                break;
            case 90:
                dateStampAtBottom = false;
                break;
            default:
                dateStampAtBottom = bottomDefault;
                break;
        }
    }

    public void setOnChangeListener(ValueCallback<Boolean> onChangeStateListener) {
        this.onChangeListener = onChangeStateListener;
    }

}
