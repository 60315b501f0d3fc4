/*
 * Date-stamp controls: an on/off switch plus color, settings, scale and rotate buttons, all wired
 * up in onFinishInflate. The owner receives the stamp state as one integer through
 * onChangeListener: 0 when the switch is off, otherwise the color index, 1 or 2, which the color
 * button toggles. Turning the switch off dims and disables the four buttons, and turning it on
 * restores them. applyState sets the switch, the buttons and the color together from saved values.
 * Every button click is also passed to clickListener after any color handling.
 */
package com.ixviren.hujicam.main.views.manual;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ValueCallback;

public class DateStampView extends FrameLayout implements View.OnClickListener {

    private Switch stampSwitch;

    // Settings
    private boolean hidden = false;
    /**
     * Only 1 and 2 are stored here; the value 0 is kept for the off state sent to
     * onChangeListener.
     */
    private int colorIndex = 1; // yellow by default
    private ImageView colorButton, settingsButton, scaleButton, rotateButton;
    private ValueCallback<Integer> onChangeListener;
    private OnClickListener clickListener;


    public DateStampView(Context context, AttributeSet attributeSet) {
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
        inflate(getContext(), R.layout.datestamp, this);

        // get views
        stampSwitch = (Switch) findViewById(R.id.datestamp_switch);
        colorButton = (ImageView) findViewById(R.id.color);
        settingsButton = (ImageView) findViewById(R.id.settings);
        scaleButton = (ImageView) findViewById(R.id.scale);
        rotateButton = (ImageView) findViewById(R.id.rotate);

        // set listeners
        colorButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        scaleButton.setOnClickListener(this);

        stampSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("Date Stamp", "checked");
                // Both branches need a listener: when onChangeListener is null, toggling the
                // switch sends no value and neither enables nor disables the buttons.
                if (isChecked && onChangeListener != null) {
                    onChangeListener.onValue(colorIndex);
                    enableControls();
                } else if (onChangeListener != null) {
                    onChangeListener.onValue(0);
                    disableControls();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.color:
                // Toggles 1 to 2 and any other value back to 1, and tints the button to match. It
                // then reports the new index; the switch state is not consulted.
                if (colorIndex == 1) {
                    colorIndex = 2;
                    colorButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_orange));
                } else {
                    colorIndex = 1;
                    colorButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.yellow));
                }

                if (onChangeListener != null)
                    onChangeListener.onValue(colorIndex);
                else
                    Log.i("Date Stamp", "onChangeStateListener = null");
                break;
        }

        // Settings, scale and rotate have no case of their own, so for them this forwarding is the
        // only effect of a click.
        if (clickListener != null)
            clickListener.onClick(view);
    }

    /**
     * Alpha 0.3 dims the buttons and setEnabled(false) stops them from handling taps;
     * enableControls undoes both.
     */
    private void disableControls() {
        // disable date stamp controls
        colorButton.setEnabled(false);
        colorButton.setAlpha(0.3f);
        settingsButton.setEnabled(false);
        settingsButton.setAlpha(0.3f);
        scaleButton.setEnabled(false);
        scaleButton.setAlpha(0.3f);
        rotateButton.setEnabled(false);
        rotateButton.setAlpha(0.3f);
    }

    private void enableControls() {
        // enable date stamp controls
        colorButton.setEnabled(true);
        colorButton.setAlpha(1.0f);
        settingsButton.setEnabled(true);
        settingsButton.setAlpha(1.0f);
        scaleButton.setEnabled(true);
        scaleButton.setAlpha(1.0f);
        rotateButton.setEnabled(true);
        rotateButton.setAlpha(1.0f);
    }

    public void setListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Restores saved state. setChecked fires the switch listener only if the checked state
     * actually changes, and at that moment it reports the old colorIndex (or 0); the explicit
     * report below then sends the new index. Example: with the switch off and index 1,
     * applyState(false, 2) reports 1, then 2. An index of 0 becomes 1, so applyState(true, 0)
     * leaves the switch off and the buttons disabled but stores and reports 1. A null colorIndex
     * throws NullPointerException at the comparison.
     */
    public void applyState(boolean hidden, Integer colorIndex) {
        this.hidden = hidden;
        stampSwitch.setChecked(!hidden);

        // Done here as well, because setChecked is silent when the state doesn't change and the
        // switch listener skips this work when no onChangeListener is set.
        if (hidden)
            disableControls();
        else
            enableControls();

        this.colorIndex = (colorIndex == 0) ? 1 : colorIndex;
        if (onChangeListener != null)
            onChangeListener.onValue(this.colorIndex);
        colorButton.setColorFilter(ContextCompat.getColor(getContext(), this.colorIndex == 1 ? R.color.theme_color_yellow : R.color.theme_color_orange));
    }

    public void setOnChangeListener(ValueCallback<Integer> onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
}
