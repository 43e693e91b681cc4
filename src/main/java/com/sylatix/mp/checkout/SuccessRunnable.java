package com.sylatix.mp.checkout;

/**
 * Body-only counterpart of SuccessWithHeadersRunnable. The callback runs on whatever thread
 * executes it.
 */
final class SuccessRunnable implements Runnable {
    final String value;
    final ResponseCallback callback;
    final CallbackExecutor outer;

    SuccessRunnable(CallbackExecutor outer, final ResponseCallback callback, 
            final String value) {
        this.outer = outer;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.onSuccess(value);
    }
}
