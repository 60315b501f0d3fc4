/*
 * Callback that receives one boxed Boolean result, which may be null.
 */
package com.ixviren.hujicam.camera;

public interface BooleanCallback {
    void onResult(Boolean result);
}
