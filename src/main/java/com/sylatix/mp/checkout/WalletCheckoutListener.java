package com.sylatix.mp.checkout;

interface WalletCheckoutListener {
    /**
     * Reports a failed wallet checkout with both a string code and an int code.
     */
    void onWalletCheckoutError(final String errorCode, final int errorCodeValue);
    void onWalletCheckoutSuccess();
}
