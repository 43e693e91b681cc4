package com.sylatix.mp.checkout;

interface WalletCheckoutListener {
    /**
     * Reports a failed wallet checkout with its error message, or null, and the wallet's position.
     */
    void onWalletCheckoutError(final String errorMessage, final int walletIndex);
    void onWalletCheckoutSuccess();
}
