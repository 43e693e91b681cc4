/*
 * Request body for a checkout by password or long-lived token, sent by the presenter through the
 * checkout service. The presenter fills a mutable Builder field by field, and the constructor
 * copies each value into a final field whose SerializedName gives its JSON key.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class CheckoutWithPasswordRequest {
    @SerializedName(name = "password")
    private final String password;
    @SerializedName(name = "transactionDetails")
    private final CheckoutRequest transactionDetails;
    @SerializedName(name = "merchantAppInstanceId")
    private final String merchantAppInstanceId;
    @SerializedName(name = "preferredLanguage")
    private final String preferredLanguage;
    /**
     * Unlike the other fields, walletId is package-visible, so classes in this package can read it
     * from a built request.
     */
    @SerializedName(name = "walletId")
    final String walletId;
    @SerializedName(name = "merchantCheckoutIdentifier")
    private final String merchantCheckoutIdentifier;
    @SerializedName(name = "termsAndConditionsAccepted")
    private final boolean termsAndConditionsAccepted;
    @SerializedName(name = "pairingAuthToken")
    private final String pairingAuthToken;
    @SerializedName(name = "expressCheckoutEnabled")
    private final boolean expressCheckoutEnabled;
    @SerializedName(name = "publicKey")
    private final String publicKey;
    @SerializedName(name = "longLivedToken")
    private final String longLivedToken;
    @SerializedName(name = "extensionPoint")
    private final Map<String, Object> extensionPoint;

    /**
     * Copies every builder field; unset ones keep Java defaults, null for references and false for
     * booleans, so extensionPoint stays null unless a caller sets it.
     */
    CheckoutWithPasswordRequest(Builder builder) {
        walletId = builder.walletId;
        password = builder.password;
        merchantCheckoutIdentifier = builder.merchantCheckoutIdentifier;
        merchantAppInstanceId = builder.merchantAppInstanceId;
        preferredLanguage = builder.preferredLanguage;
        transactionDetails = builder.transactionDetails;
        extensionPoint = builder.extensionPoint;
        termsAndConditionsAccepted = builder.termsAndConditionsAccepted;
        pairingAuthToken = builder.pairingAuthToken;
        expressCheckoutEnabled = builder.expressCheckoutEnabled;
        publicKey = builder.publicKey;
        longLivedToken = builder.longLivedToken;
    }

    /**
     * Holder with no validation; reassigning a builder field after construction does not change a
     * request already built.
     */
    static final class Builder {
        String walletId;
        String password;
        CheckoutRequest transactionDetails;
        String merchantAppInstanceId;
        String preferredLanguage;
        String merchantCheckoutIdentifier;
        Map<String, Object> extensionPoint;
        boolean termsAndConditionsAccepted;
        String pairingAuthToken;
        boolean expressCheckoutEnabled;
        String publicKey;
        String longLivedToken;

    }
}
