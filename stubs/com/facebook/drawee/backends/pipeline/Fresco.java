// Stands in for com.facebook.drawee.backends.pipeline.Fresco (Fresco 1.x: served, but its native loader cannot
// run under Robolectric).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static final ImagePipeline imagePipeline = new ImagePipeline();

    /**
     * Empty, unlike Fresco's pipeline setup.
     */
    public static void initialize(Context context) {
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
