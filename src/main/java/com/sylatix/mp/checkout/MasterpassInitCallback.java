package com.sylatix.mp.checkout;

/**
 * Callback for the result of the SDK initialization
 */
public interface MasterpassInitCallback {
    /**
     * Outcome of MasterpassMerchant.initialize; failures carry a MasterpassError.
     */
    void onInitSuccess();
    void onInitError(MasterpassError error);
}
