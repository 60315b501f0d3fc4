/*
 * Base fragment that reads the picture's path, URI, id, output paths and dates from its arguments,
 * and holds editing state shared with subclasses. Each getter returns null when no arguments are
 * set. scaleBitmap fits the longer side to at most 600 px or the screen width, whichever is
 * smaller.
 */
package com.ixviren.hujicam.main.crop;

import android.graphics.Bitmap;
import android.net.Uri;

import com.ixviren.hujicam.main.BaseFragment;
import com.ixviren.hujicam.main.FilterHelper;

import java.util.Date;

public class PictureFragment extends BaseFragment {

    protected int    scaledWidth;
    protected int    scaledHeight;
    protected Bitmap scaledBitmap;
    /**
     * Total rotation in degrees, kept by subclasses.
     */
    protected int    rotation  = 0;
    protected Bitmap bitmapBuffer;

    public Long getPictureId() {
        // If arguments exist but the id key is missing, Bundle.getLong yields 0.
        return getArguments() != null ? getArguments().getLong("KEY_PICTURE_ID") : null;
    }

    public String getPictureUrl() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_URL") : null;
    }

    public Uri getPictureUri() {
        return getArguments() != null ? (Uri) getArguments().getParcelable("KEY_PICTURE_URI") : null;
    }

    /**
     * Example: 1200x800 with a 1080 px screen gives 600x400. A portrait 800x1200 gives 400x600.
     * Integer division truncates the result.
     */
    protected void scaleBitmap(Bitmap bitmap) {
        boolean portrait = bitmap.getHeight() > bitmap.getWidth();

        scaledWidth = Math.min(600, FilterHelper.getScreenWidth());
        scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();
        if (portrait) {
            scaledHeight = scaledWidth;
            scaledWidth = bitmap.getWidth() * scaledHeight / bitmap.getHeight();
        }
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
    }

    public String getFinalUrl() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_FINAL_URL") : null;
    }

    public String getThumbnailUrl() {
        return getArguments() != null ? getArguments().getString("KEY_PICTURE_THUMBNAIL_URL") : null;
    }

    public Date getPictureDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable("KEY_PICTURE_DATE") : null;
    }

    public Date getOriginalCreationDate() {
        return getArguments() != null ? (Date) getArguments().getSerializable("KEY_ORIGINAL_CREATION_DATE") : null;
    }

}
