/*
 * Describes each editing adjustment with its slider range, whether the slider is centred, its
 * title and icon resources and a label, and keeps the current slider progress on the enum constant
 * itself. Enum constants are single instances, so that progress is state shared across the whole
 * process. setProgress writes it, apply pushes range, centring, title and progress into an
 * IndicatorSeekBar and TextView, and getDisplayValue scales it for display. reset and resetAll
 * return it to the value from computeDefault.
 */
package com.ixviren.hujicam.model;

import android.widget.TextView;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.main.views.indicalotSeekBar.IndicatorSeekBar;

public enum Adjustment {
    Crop(R.string.adjustment_adjust, R.drawable.adjustment_crop, "Crop"),
    Brightness(-100f, 100f, true, R.string.adjustment_brightness, R.drawable.adjustment_brightness, "Brightness"),
    Contrast(-100f, 100f, true, R.string.adjustment_contrast, R.drawable.adjustment_contrast, "Contrast"),
    Saturation(-100f, 100f, true, R.string.adjustment_saturation, R.drawable.adjustment_saturation, "Saturation"),
    Shadows(0F, 100F, false, R.string.adjustment_shadows, R.drawable.adjustment_shadows, "Shadows"),
    Highlights(0F, 100F, false, R.string.adjustment_highlights, R.drawable.adjustment_highlights, "Highlights"),
    Noise(0F, 100F, false, R.string.adjustment_grain, R.drawable.adjustment_grain, "Noise"),
    Vignette(0F, 100F, false, R.string.adjustment_vignette, R.drawable.adjustment_vignette, "Vignette"),
    Color(R.string.adjustment_color, R.drawable.adjustment_color, "Color");

    private float min;
    private float max;
    private Boolean centered = false;
    private int titleRes;
    private int iconRes;
    private float progress;
    private String label;

    Adjustment(float min, float max, Boolean centered, int titleRes, int iconRes, String label) {
        this.min = min;
        this.max = max;
        this.centered = centered;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.label = label;
        this.progress = computeDefault();
    }

    /**
     * Crop and Color use this form, so min and max stay 0 and centered keeps its false
     * initializer. Progress starts at 0, which equals computeDefault, so isChanged is false until
     * setProgress is called.
     */
    Adjustment(int titleRes, int iconRes, String label) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public Boolean getCentered() {
        return centered;
    }

    public void apply(IndicatorSeekBar slider, TextView titleView) {
        slider.setMax(getMax());
        slider.setMin(getMin());
        slider.setMiddleType(getCentered());
        titleView.setText(getTitleRes());
        slider.setProgress(this.progress);
    }

    public float getDisplayValue() {
        switch (this) {
            case Brightness:
                // Halves the -100..100 range into -50..50; progress 40 gives 20.
                return progress * 0.5f;
            case Contrast:
                return progress * 0.5F;
            case Saturation:
                return progress * 0.5F;
            case Noise:
                // Scales 0..100 to 0..1; progress 25 gives 0.25.
                return progress / getMax();
            case Vignette:
                return progress / getMax();
            case Shadows:
                float shadowMin = 0;
                float shadowMax = 50;
                // Progress 60 gives 50 * (60 / 100) = 30.
                return ((shadowMax - shadowMin) * (progress / getMax()));
            case Highlights:
                // Maps progress 0..100 onto 255 down to 205
                float highlightMin = 205;
                float highlightMax = 255;

                // Progress 40 gives 255 - (50 * 40) / 100 = 235.
                return highlightMax - (((highlightMax - highlightMin) * (progress)) / 100);
        }
        // Crop and Color have no case and return 0.
        return 0;
    }

    public boolean isChanged() {
        // The comparison is exact. Progress is only set from an int or from computeDefault, so
        // Brightness after setProgress(0) reads as unchanged, because its default is (100 + -100)
        // / 2 = 0.
        return progress != computeDefault();
    }

    // Centered sliders start in the middle of their range, others at the minimum
    private float computeDefault() {
        return centered ? (max + min) / 2 : min;
    }

    /**
     * Stores the value as given, with no clamping to min or max.
     */
    public void setProgress(int normalProgress) {
        this.progress = normalProgress;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public static void resetAll() {
        for (Adjustment adjustment : Adjustment.values()) {
            adjustment.reset();
        }
    }

    public void reset() {
        progress = computeDefault();
    }

    public float getProgress() {
        return progress;
    }
}
