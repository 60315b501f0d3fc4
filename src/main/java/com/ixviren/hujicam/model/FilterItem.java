package com.ixviren.hujicam.model;

import android.graphics.Bitmap;

/**
 * Holds one filter preview, with its thumbnail, key and intensity level.
 */
public class FilterItem {
    private Bitmap bitmap;

    String name;
    Boolean enabled;
    Integer level;

    /**
     * The name is taken from the config key, and the level from the config's third value, its
     * intensity. The level can be null for a blend config built with a null intensity, because the
     * field is boxed.
     */
    public FilterItem(Bitmap bitmap, FilterConfig filterConfig) {
        this.bitmap = bitmap;
        this.name = filterConfig.getKey();
        this.enabled = filterConfig.getEnabled();
        this.level = filterConfig.getThirdValue();
    }

    /**
     * The primitive arguments are boxed, so enabled and level are never null in this form.
     */
    public FilterItem(Bitmap bitmap, String key, boolean isActive, int level) {
        this.bitmap = bitmap;
        this.name = key;
        this.enabled = isActive;
        this.level = level;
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

    public Integer getLevel() {
        return level;
    }
}
