/*
 * Generic callback that receives a Long key together with its value of type E.
 */
package com.ixviren.hujicam.camera;

public interface KeyedCallback<E> {
    void onEntry(Long key, E value);
}
