/*
 * Generic callback that receives a single element of type E.
 */
package com.ixviren.hujicam.camera;

public interface ElementCallback<E> {
    void onElement(E e);
}
