/*
 * Immutable request body for the combined register-and-checkout call. Callers fill the
 * package-private builder, and build() passes it to the constructor, which copies each of its
 * fifteen fields into the matching final field under its serialized name. Values are not checked,
 * so any builder field left unset stays null, or false for expressCheckoutEnabled.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class WalletRegisterRequest
{

    /**
     * Reads the builder once, so reassigning builder fields later does not reach this request.
     */
    WalletRegisterRequest( final WalletRegisterRequestBuilder walletRegisterRequestBuilder )
    {
        super();
        userDetails = walletRegisterRequestBuilder.userDetails;


        this.paymentCardDetails = walletRegisterRequestBuilder.paymentCardDetails;
        merchantAppInstanceId = walletRegisterRequestBuilder.merchantAppInstanceId;

        walletId = walletRegisterRequestBuilder.walletId;

        checkoutIdentifier = walletRegisterRequestBuilder.checkoutIdentifier;
        cardVerificationStatus = walletRegisterRequestBuilder.cardVerificationStatus;
        preferredLanguage = walletRegisterRequestBuilder.preferredLanguage;
        expressCheckoutEnabled = walletRegisterRequestBuilder.expressCheckoutEnabled;
        merchantUserId = walletRegisterRequestBuilder.merchantUserId;
        transactionDetails = walletRegisterRequestBuilder.transactionDetails;
        merchantName = walletRegisterRequestBuilder.merchantName;
        pairingAuthToken = walletRegisterRequestBuilder.pairingAuthToken;
        extensionPoint = walletRegisterRequestBuilder.extensionPoint;
        publicKey = walletRegisterRequestBuilder.publicKey;
        nationalId = walletRegisterRequestBuilder.nationalId;
    }

    static final class WalletRegisterRequestBuilder
    {
        UserDetails userDetails;
        CardDetails paymentCardDetails;
        String merchantAppInstanceId;
        String walletId;

        String checkoutIdentifier;

        String cardVerificationStatus;

        String preferredLanguage;
        boolean expressCheckoutEnabled;

        String merchantUserId;

        TransactionDetails transactionDetails;
        String merchantName;
        String pairingAuthToken;

        String publicKey;
        String nationalId;
        Map<String, Object> extensionPoint;


        WalletRegisterRequest build()
        {
            return new WalletRegisterRequest( this );
        }
    }

    @SerializedName( name = "userDetails" )
    private final UserDetails userDetails;
    @SerializedName( name = "paymentCardDetails" )
    private final CardDetails paymentCardDetails;
    @SerializedName( name = "merchantAppInstanceId" )
    private final String merchantAppInstanceId;
    @SerializedName( name = "walletId" )
    final String walletId;

    /**
     * The field checkoutIdentifier is serialized as merchantCheckoutIdentifier, so the JSON name
     * differs from the Java name.
     */
    @SerializedName( name = "merchantCheckoutIdentifier" )
    private final String checkoutIdentifier;

    @SerializedName( name = "cardVerificationStatus" )
    private final String cardVerificationStatus;

    @SerializedName( name = "preferredLanguage" )
    private final String preferredLanguage;


    /**
     * A primitive, so it is false rather than null when the builder leaves it unset.
     */
    @SerializedName( name = "expressCheckoutEnabled" )
    private final boolean expressCheckoutEnabled;

    @SerializedName( name = "merchantUserId" )
    private final String merchantUserId;

    @SerializedName( name = "transactionDetails" )
    private final TransactionDetails transactionDetails;

    @SerializedName( name = "merchantName" )
    private final String merchantName;

    /**
     * Carries the pre-auth token, which the presenter takes from its view model's preAuthToken.
     */
    @SerializedName( name = "pairingAuthToken" )
    private final String pairingAuthToken;

    @SerializedName( name = "publicKey" )
    private final String publicKey;

    @SerializedName( name = "nationalId" )
    private final String nationalId;

    @SerializedName( name = "extensionPoint" )
    private final Map<String, Object> extensionPoint;

}
