/*
 * Single-method callback with no arguments, run when an action completes.
 */
package com.ixviren.hujicam.camera;

public interface ActionCallback {
    void onComplete();
}
