/*
 * Contract for turning a base bitmap into the preview of one filter item at a given list index.
 */
package com.ixviren.hujicam.main.adapters.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixviren.hujicam.model.FilterItem;

public interface BitmapProcessor {

    Bitmap process(Context context, FilterItem item, Integer index, Bitmap bitmap);
}
