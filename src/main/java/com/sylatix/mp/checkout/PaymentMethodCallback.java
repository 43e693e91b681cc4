/*
 * Supplies an add-payment-method request and receives the added method or a failure.
 */
package com.sylatix.mp.checkout;

public interface PaymentMethodCallback {
    void onPaymentMethodAdded(MasterpassPaymentMethod paymentMethod);
    AddPaymentMethodRequest getPaymentMethodRequest();
    void onFailure(MasterpassError error);
}
