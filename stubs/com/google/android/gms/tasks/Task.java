// Stands in for com.google.android.gms.tasks.Task (play-services-tasks, not served): here only a remote config
// fetch with no server to reach, which completes unsuccessfully; listeners hear of it on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }
}
