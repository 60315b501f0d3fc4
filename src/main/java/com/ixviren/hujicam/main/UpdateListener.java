/*
 * Contract for objects that can be refreshed, report readiness and be released.
 */
package com.ixviren.hujicam.main;

public interface UpdateListener {

    void refresh();

    boolean isReady();

    void release();
}
