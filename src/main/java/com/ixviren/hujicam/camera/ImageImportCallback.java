package com.ixviren.hujicam.camera;

import android.graphics.Bitmap;
import android.media.ExifInterface;

public interface ImageImportCallback {
    // Called with the imported image and the EXIF data read from it
    void onImageLoaded(Bitmap bitmap, ExifInterface exif);
}
