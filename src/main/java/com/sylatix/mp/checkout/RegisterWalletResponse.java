/*
 * Holds the deserialized result of wallet registration: account status, wallet and card details, a
 * step-up URL, a pairing transaction ID and an optional extension map. walletAccountStatus and
 * extensionPoint are private, so only toString reads them here. toString prints all six fields.
 */
package com.sylatix.mp.checkout;

import java.util.HashMap;

class RegisterWalletResponse {
    @SerializedName(name = "walletAccountStatus")
    private String walletAccountStatus;

    @SerializedName(name = "walletDetails")
    WalletDetailsForRegistration walletDetails;

    @SerializedName(name = "paymentCardsDetails")
    PaymentCard paymentCardsDetails;

    @SerializedName(name = "stepUpUrl")
    String stepUpUrl;

    @SerializedName(name = "pairingTransactionId")
    String pairingTransactionId;

    @SerializedName(name = "extensionPoint")
    @Element(required = false) private HashMap<String, Object> extensionPoint;

    @Override
    public String toString() {
        return "WalletRegisterResponse{" +
                "walletAccountStatus='" + walletAccountStatus + '\'' +
                ", paymentCardsDetails=" + paymentCardsDetails +
                ", walletDetails=" + walletDetails +
                ", stepUpUrl='" + stepUpUrl + '\'' +
                ", pairingTransactionId='" + pairingTransactionId + '\'' +
                ", extensionPoint=" + extensionPoint +
                '}';
    }
}
