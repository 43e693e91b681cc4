package com.sylatix.mp.checkout;

/**
 * Hands an error body to onErrorResponse; the error counterpart of SuccessWithHeadersRunnable.
 * The callback runs on whatever thread executes it.
 */
final class ErrorResponseRunnable implements Runnable {
    final String value;
    final ResponseCallback callback;
    final CallbackExecutor outer;

    ErrorResponseRunnable(CallbackExecutor outer, final ResponseCallback callback, 
            final String value) {
        this.outer = outer;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.onErrorResponse(value);
    }
}
