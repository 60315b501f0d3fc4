/*
 * Groups filter items under a title, shown with either a Bitmap thumbnail or an Integer resource
 * badge depending on the constructor. addItem appends to a list that starts empty.
 */
package com.ixviren.hujicam.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FilterCategory {

    private Integer badge;
    private Bitmap thumbnail;
    private final String title;
    private List<Object> items = new ArrayList<>();

    public FilterCategory(String title, Bitmap bitmap) {
        this.title = title;
        this.thumbnail = bitmap;
    }

    public FilterCategory(String title, Integer resourceId) {
        this.title = title;
        this.badge = resourceId;
    }

    public String getTitle() {
        return title;
    }

    public void addItem(FilterItem item) {
        items.add(item);
    }
}
