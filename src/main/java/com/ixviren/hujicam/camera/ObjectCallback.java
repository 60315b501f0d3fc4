/*
 * Callback that receives a single untyped Object.
 */
package com.ixviren.hujicam.camera;

public interface ObjectCallback {
    void onObject(Object object);
}
