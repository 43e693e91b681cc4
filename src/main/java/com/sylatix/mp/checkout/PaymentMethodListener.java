package com.sylatix.mp.checkout;

/**
 * Told by WalletAdapter when the shopper has picked the wallet for a new payment method.
 */
interface PaymentMethodListener {
    void onPaymentMethodSelected();
}
