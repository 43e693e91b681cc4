/*
 * Pairs the thread pool used for network work with a Handler on the main looper, so error
 * callbacks posted through it run on the main thread.
 */
package com.sylatix.mp.checkout;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds the executor for network calls and delivers callbacks to the main thread.
 */
final class CallbackExecutor {
    final ThreadPoolExecutor executor;
    final Handler mainHandler;

    CallbackExecutor(@NonNull ThreadPoolExecutor executor) {
        this.executor = executor;
        // Because the Handler is bound to the main looper, posted runnables run on the main thread
        // whichever thread posts them.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    final <T> void notifyError(final MasterpassError error, 
            final ResponseCallback callback) {
        // notifyError returns at once, and onError runs later when the main thread handles the
        // post.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
