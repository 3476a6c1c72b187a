/*
 * Queues Runnables, in order, onto one background HandlerThread that the first post starts.
 */
package com.lge.band;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work on one shared background thread.
 */
public final class AsyncHandler {
    private static Handler sHandler;

    private AsyncHandler() {
    }

    /**
     * Synchronized so that two first callers at once still create only one thread and handler.
     */
    public static synchronized void post(Runnable r) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("AsyncHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(r);
    }
}
