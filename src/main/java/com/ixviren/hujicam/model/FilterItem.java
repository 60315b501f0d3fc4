package com.ixviren.hujicam.model;

import android.graphics.Bitmap;

/**
 * Holds one filter preview, with its thumbnail, key and label colour.
 */
public class FilterItem {
    private Bitmap bitmap;

    String name;
    Boolean enabled;
    Integer labelColorRes;

    /**
     * The name is taken from the config key, and the label colour from the config's third value.
     * The label colour can be null for a matrix config built with a null colour, because the field
     * is boxed.
     */
    public FilterItem(Bitmap bitmap, FilterConfig filterConfig) {
        this.bitmap = bitmap;
        this.name = filterConfig.getKey();
        this.enabled = filterConfig.getEnabled();
        this.labelColorRes = filterConfig.getThirdValue();
    }

    /**
     * The primitive arguments are boxed, so enabled and labelColorRes are never null in this form.
     */
    public FilterItem(Bitmap bitmap, String key, boolean isActive, int labelColorRes) {
        this.bitmap = bitmap;
        this.name = key;
        this.enabled = isActive;
        this.labelColorRes = labelColorRes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getLabelColorRes() {
        return labelColorRes;
    }
}
