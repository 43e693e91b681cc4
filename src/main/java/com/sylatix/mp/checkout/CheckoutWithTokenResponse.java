/*
 * Holds the result of a checkout made with a stored token: transaction and pairing ids, the
 * checkout resource URL, a step-up flag with its URL and an optional long-lived token block.
 * Fields are filled from the JSON keys named in the SerializedName annotations, and @Keep stops
 * code shrinking from removing or renaming them.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class CheckoutWithTokenResponse {

    @SerializedName(name = "transactionId")
    private String transactionId;

    @SerializedName(name = "checkoutResourceUrl")
    private String checkoutResourceUrl;

    @SerializedName(name = "pairingTransactionId")
    private String pairingTransactionId;

    @SerializedName(name = "stepupPending")
    private boolean stepupPending;

    @SerializedName(name = "stepUpUrl")
    private String stepUpUrl;

    /**
     * The nested long-lived token data. It is read only through getMexBiometricResponse.
     */
    @SerializedName(name = "mexBiometricResponse")
    private LongLivedTokenData mexBiometricResponse;

    String getTransactionId() {
        return transactionId;
    }

    String getCheckoutResourceUrl() {
        return checkoutResourceUrl;
    }

    String getPairingTransactionId() {
        return pairingTransactionId;
    }

    boolean isStepupPending() {
        return stepupPending;
    }

    String getStepUpUrl() {
        return stepUpUrl;
    }

    @Override
    public String toString() {
        // Lists every field except mexBiometricResponse, so the token data never appears in this
        // text.
        return "CheckoutWithTokenResponse{" +
                "transactionId=" + transactionId +
                ", checkoutResourceUrl=" + checkoutResourceUrl +
                ", pairingTransactionId=" + pairingTransactionId +
                ", stepupPending=" + stepupPending +
                ", stepUpUrl=" + stepUpUrl +
                "}";
    }

    LongLivedTokenData getMexBiometricResponse() {
        return this.mexBiometricResponse;
    }

}
