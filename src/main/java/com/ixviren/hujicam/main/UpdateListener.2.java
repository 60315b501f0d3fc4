package com.ixviren.hujicam.main;

public interface UpdateListener {
    void refresh();

    void release();

    boolean isReady();
}
