/*
 * Generic callback that receives a single value of type T.
 */
package com.ixviren.hujicam.camera;

public interface ValueCallback<T> {
    void onValue(T t);
}
