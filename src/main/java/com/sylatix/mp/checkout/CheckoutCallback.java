package com.sylatix.mp.checkout;

/**
 * Callback for checkout command results.
 *
 */
interface CheckoutCallback {

    /**
     * Reports the outcome of a checkout command that carries no result value.
     */
    void onSuccess();

    void onError(MasterpassError error);
}
