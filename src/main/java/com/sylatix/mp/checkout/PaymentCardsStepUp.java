/*
 * Holds a step-up URL together with payment card details, each read from its serialized key.
 */
package com.sylatix.mp.checkout;

class PaymentCardsStepUp {

    @SerializedName(name = "stepUpUrl")
    String stepUpUrl;

    @SerializedName(name = "paymentCardsDetails")
    PaymentCard paymentCardsDetails;
}
