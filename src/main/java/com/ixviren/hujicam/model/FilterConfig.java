package com.ixviren.hujicam.model;

import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;

/**
 * The two constructors fill disjoint sets of fields. Callers must check which form built an
 * instance before reading fields that may be null.
 */
public class FilterConfig {
    private final String key;

    /**
     * Nothing shown ever sets this, so getEnabled() returns false.
     */
    private Boolean enabled = false;
    private Integer firstValue;
    private Integer secondValue;
    private Integer thirdValue;

    private ColorMatrix colorMatrix = null;
    private double ratio;
    private PorterDuff.Mode blendMode;
    private String label;
    private Integer lutResource;
    private String name;


    /**
     * This is the blend form. The filterName argument is ignored, so name stays null, and
     * colorMatrix and lutResource stay null. The labelColorRes argument is stored as thirdValue.
     */
    public FilterConfig(String key, String filterName, String label, int firstValue, int secondValue, int labelColorRes, double ratio, PorterDuff.Mode mode) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = labelColorRes;
        this.ratio = ratio;
        this.blendMode = mode;
        this.key = key;
        this.label = label;
    }

    /**
     * This is the matrix form. firstValue, secondValue and blendMode stay null, and ratio stays 0.
     */
    public FilterConfig(String key, String filterName, String label, Integer labelColorRes, ColorMatrix colorMatrix, Integer lutResource) {
        this.key = key;
        this.name = filterName;
        this.thirdValue = labelColorRes;
        this.label = label;
        this.colorMatrix = colorMatrix;
        this.lutResource = lutResource;
    }

    public Integer getFirstValue() {
        return firstValue;
    }

    public Integer getSecondValue() {
        return secondValue;
    }

    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    public double getRatio() {
        return ratio;
    }

    public String getKey() {
        return key;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getThirdValue() {
        return thirdValue;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the LUT resource set by the matrix constructor. It is null for the blend form.
     */
    public Integer getExtra() {
        return lutResource;
    }

    public String getName() {
        return name;
    }
}
