/*
 * Immutable request body for wallet registration. Callers assign the Builder's package-visible
 * fields and call build, which moves each value into a final field. SerializedName gives each
 * field its serialized key, and three fields are also marked Element(required = false). toString
 * prints only six fields, so the tokens, national ID, merchant user ID and merchant name never
 * appear in its output.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class RegisterWalletRequest {
    @SerializedName(name = "preAuthToken")
    private final String preAuthToken;

    @SerializedName(name = "preferredLanguage")
    private final String preferredLanguage;

    @SerializedName(name = "paymentCardDetails")
    private final CardDetails paymentCardDetails;

    @SerializedName(name = "expressCheckoutEnabled")
    private final boolean expressCheckoutEnabled;

    @SerializedName(name = "userDetails")
    private final UserDetails userDetails;

    @SerializedName(name = "merchantAppInstanceId")
    private final String merchantAppInstanceId;

    /**
     * Unlike the other fields, walletId is not private, so code in the same package can read it
     * after the request is built.
     */
    @SerializedName(name = "walletId")
    final String walletId;

    @SerializedName(name = "merchantCheckoutIdentifier")
    private final String merchantCheckoutIdentifier;

    @SerializedName(name = "cardVerificationStatus")
    private final String cardVerificationStatus;

    @SerializedName(name = "merchantUserId")
    @Element(required = false) private final String merchantUserId;

    @SerializedName(name = "merchantName")
    private final String merchantName;

    @SerializedName(name = "pairingAuthToken")
    @Element(required = false) private final String pairingAuthToken;

    @SerializedName(name = "extensionPoint")
    @Element(required = false) private final Map<String, Object> extensionPoint;

    @SerializedName(name = "nationalId")
    private final String nationalId;

    /**
     * Builder fields left unset arrive as null, or as false for expressCheckoutEnabled. The
     * constructor checks none of them.
     */
    RegisterWalletRequest(final Builder builder) {
        this.userDetails = builder.userDetails;
        this.preAuthToken = builder.preAuthToken;
        this.paymentCardDetails = builder.paymentCardDetails;
        this.merchantAppInstanceId = builder.merchantAppInstanceId;
        this.walletId = builder.walletId;
        this.merchantCheckoutIdentifier = builder.merchantCheckoutIdentifier;
        this.cardVerificationStatus = builder.cardVerificationStatus;
        this.preferredLanguage = builder.preferredLanguage;
        this.expressCheckoutEnabled = builder.expressCheckoutEnabled;
        this.merchantUserId = builder.merchantUserId;
        this.merchantName = builder.merchantName;
        this.pairingAuthToken = builder.pairingAuthToken;
        this.extensionPoint = builder.extensionPoint;
        this.nationalId = builder.nationalId;
    }

    @Override
    public final String toString() {
        // The printed label is WalletRegisterRequest, not the class name. It lists only the
        // identifiers, card details, user details and extension point.
        return "WalletRegisterRequest{" +
                "userDetails=" + userDetails +
                ", paymentCardDetails=" + paymentCardDetails +
                ", merchantAppInstanceId='" + merchantAppInstanceId + '\'' +
                ", walletId='" + walletId + '\'' +
                ", merchantCheckoutIdentifier='" + merchantCheckoutIdentifier + '\'' +
                ", extensionPoint=" + extensionPoint +
                '}';
    }

    /**
     * Has no constructor arguments and no setters: callers assign fields directly, then call
     * build. The same builder can produce more than one request.
     */
    static final class Builder {
        String preAuthToken, merchantAppInstanceId, walletId, merchantCheckoutIdentifier, cardVerificationStatus,
                preferredLanguage, merchantUserId, merchantName, pairingAuthToken, nationalId;

        boolean expressCheckoutEnabled;

        CardDetails paymentCardDetails;

        UserDetails userDetails;

        Map<String, Object> extensionPoint;

        final RegisterWalletRequest build() {
            return new RegisterWalletRequest(this);
        }
    }
}
