/*
 * Wire shape of one wallet entry: id, name, type, and maps keyed by string that hold URLs and
 * localized display data. Each field is bound to the wire name given in its annotation.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class WalletInfo {

    @SerializedName(name = "walletId")
    String walletId;

    @SerializedName(name = "walletName")
    String walletName;

    @SerializedName(name = "attributes")
    AttributesInfo attributes;

    /**
     * The map keys are used as received. Each entry holds the checkout, logout, partner login,
     * pairing, registration and step-up failure URLs.
     */
    @SerializedName(name = "urls")
    Map<String, UrlsEntry> urls;

    @SerializedName(name = "localization")
    Map<String, LocalizationEntry> localization;

    static final class AttributesInfo {

        @SerializedName(name = "walletType")
        String walletType;
    }

    static final class UrlsEntry {
        @SerializedName(name = "checkoutUrl")
        String checkoutUrl;

        @SerializedName(name = "logoutUrl")
        String logoutUrl;

        @SerializedName(name = "partnerLoginUrl")
        String partnerLoginUrl;

        @SerializedName(name = "pairingUrl")
        String pairingUrl;

        @SerializedName(name = "registrationUrl")
        String registrationUrl;

        @SerializedName(name = "stepUpFailedUrl")
        String stepUpFailedUrl;
    }

    static final class LocalizationEntry {
        @SerializedName(name = "walletPartnerName")
        String walletPartnerName;

        /**
         * Kept as a string, so any numeric ordering has to parse it first.
         */
        @SerializedName(name = "displayRank")
        String displayRank;

        @SerializedName(name = "logoRef")
        String logoRef;
    }
}
