// Stands in for com.facebook.imagepipeline.core.ImagePipeline (Fresco 1.x): nothing is cached here, since the
// viewer stand-in decodes each picture from its file.
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {
    public void evictFromCache(Uri uri) {
    }

    public void clearMemoryCaches() {
    }
}
