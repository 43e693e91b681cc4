/*
 * Immutable body of the checkout-with-pairing request, with each field named by a SerializedName
 * key. Callers set the Builder's package-private fields directly and pass it to the constructor,
 * which takes each value without checks. Unset fields stay null or false.
 */
package com.sylatix.mp.checkout;

import java.util.HashMap;

final class PairingRequest {

    @SerializedName(name = "merchantAppInstanceId")
    private final String merchantAppInstanceId;

    @SerializedName(name = "secureToken")
    private final String secureToken;

    @SerializedName(name = "pairingAuthToken")
    private final String pairingAuthToken;

    @SerializedName(name = "expressCheckoutEnabled")
    private final boolean expressCheckoutEnabled;

    @SerializedName(name = "preferredLanguage")
    private final String preferredLanguage;

    @SerializedName(name = "merchantCheckoutIdentifier")
    private final String merchantCheckoutIdentifier;

    /**
     * The only field readable outside the class, since it is package-private rather than private.
     */
    @SerializedName(name = "walletId")
    final String walletId;

    @SerializedName(name = "transactionDetails")
    private final CheckoutRequest transactionDetails;

    @SerializedName(name = "extensionMap")
    private final HashMap<String, Object> extensionMap;

    @SerializedName(name = "publicKey")
    private final String publicKey;

    /**
     * Only references are taken, so the extension map and transaction details are the same objects
     * the builder holds.
     */
    PairingRequest(Builder builder) {
        extensionMap = builder.extensionMap;
        expressCheckoutEnabled = builder.expressCheckoutEnabled;
        merchantAppInstanceId = builder.merchantAppInstanceId;
        merchantCheckoutIdentifier = builder.merchantCheckoutIdentifier;
        pairingAuthToken = builder.pairingAuthToken;
        preferredLanguage = builder.preferredLanguage;
        secureToken = builder.secureToken;
        transactionDetails = builder.transactionDetails;
        walletId = builder.walletId;
        publicKey = builder.publicKey;
    }

    static final class Builder {

        String merchantAppInstanceId;
        String secureToken;
        String pairingAuthToken;
        boolean expressCheckoutEnabled;
        String preferredLanguage;
        String merchantCheckoutIdentifier;
        String walletId;
        CheckoutRequest transactionDetails;
        HashMap<String, Object> extensionMap;
        String publicKey;

        public Builder() {
        }
    }
}
