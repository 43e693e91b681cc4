/*
 * Checkout response read from JSON by the SerializedName keys; the presenter uses it to choose
 * between legal documents, step-up and completion.
 */
package com.sylatix.mp.checkout;

import java.util.List;

/**
 * This class is for internal SDK use only
 */
class CheckoutWithPasswordResponse {
    @SerializedName(name = "transactionId")
    String transactionId;
    @SerializedName(name = "checkoutResourceUrl")
    String checkoutResourceUrl;
    @SerializedName(name = "paymentCardsDetails")
    List<PaymentCard> paymentCards;
    @SerializedName(name = "stepUpUrl")
    String stepUpUrl;
    /**
     * The JSON key is spelled "stepupPending"; when the key is absent the field stays false.
     */
    @SerializedName(name = "stepupPending")
    boolean stepUpPending;
    @SerializedName(name = "pairingTransactionId")
    String pairingTransactionId;
    @SerializedName(name = "mexBiometricResponse")
    LongLivedTokenData biometricResponse;
    @SerializedName(name = "legalDoc")
    List<CheckoutLink> legalDocs;

    /**
     * Leaves out the biometric response, pairing transaction id and legal documents.
     */
    @Override
    public String toString() {
        return "CheckoutWithPasswordResponse{" +
                "transactionId=" + transactionId +
                ", checkoutResourceUrl=" + checkoutResourceUrl +
                ", paymentCardsDetails=" + paymentCards +
                ", stepupPending=" + stepUpPending +
                ", stepUpUrl=" + stepUpUrl +
                '}';
    }
}
