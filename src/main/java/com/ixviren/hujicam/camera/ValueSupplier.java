/*
 * Supplies a value of type T on demand; startCountdown in ImageFiles polls it each second.
 */
package com.ixviren.hujicam.camera;

public interface ValueSupplier<T> {
    T get();
}
