/*
 * Wraps a payment method ID and display name into a MasterpassPaymentMethod; the private
 * constructor leaves it static-only.
 */
package com.sylatix.mp.checkout;

/**
 * Builds the MasterpassPaymentMethod handed to PaymentMethodCallback.onPaymentMethodAdded.
 */
final class PaymentMethodFactory {

    private PaymentMethodFactory() {
    }

    static MasterpassPaymentMethod create(String paymentMethodId, String displayName) {
        return new MasterpassPaymentMethod(paymentMethodId, displayName);
    }
}
