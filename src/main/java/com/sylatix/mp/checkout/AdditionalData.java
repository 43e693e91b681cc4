/*
 * Maps the JSON key paymentCardData to a list of PaymentCard; @Keep stops code shrinking from
 * removing or renaming the class and its field.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.List;

@Keep
class AdditionalData {
    @SerializedName(name = "paymentCardData")
    private List<PaymentCard> paymentCardData;

    List<PaymentCard> getPaymentCardData() {
        return this.paymentCardData;
    }

    void setPaymentCardData(List<PaymentCard> paymentCardData) {
        this.paymentCardData = paymentCardData;
    }
}
