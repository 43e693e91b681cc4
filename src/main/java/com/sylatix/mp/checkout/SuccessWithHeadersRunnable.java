/*
 * Runnable that hands a response string and its header map to a ResponseCallback when run. Which
 * thread calls onSuccess depends on where the runnable is posted.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class SuccessWithHeadersRunnable implements Runnable {
    final String value;
    final Map headers;
    final ResponseCallback callback;
    final CallbackExecutor outer;

    SuccessWithHeadersRunnable(CallbackExecutor outer, final ResponseCallback callback, 
            final String value, final Map headers) {
        this.outer = outer;
        this.callback = callback;
        this.value = value;
        this.headers = headers;
    }

    @Override
    public void run() {
        callback.onSuccess(value, headers);
    }
}
