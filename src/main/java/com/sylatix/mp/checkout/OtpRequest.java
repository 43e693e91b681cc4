/*
 * Immutable one-time-password request body, assembled through its Builder. Callers set the
 * builder's fields directly, then call build, which copies them into the final fields.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class OtpRequest {

    @SerializedName(name = "secureToken")
    final String secureToken;

    @SerializedName(name = "merchantAppInstanceId")
    final String merchantAppInstanceId;

    @SerializedName(name = "walletId")
    final String walletId;

    @SerializedName(name = "preferredLanguage")
    final String preferredLanguage;

    @SerializedName(name = "extensionPoint")
    final Map<String, Object> extensionPoint;

    @SerializedName(name = "channel")
    final String channel;

    @SerializedName(name = "resendOtp")
    final boolean resendOtp;

    static final class Builder {

        String secureToken;

        String merchantAppInstanceId;

        String walletId;

        String preferredLanguage;

        /**
         * Marked as not required, so it may be left unset.
         */
        @Element(required = false)
        Map<String, Object> extensionPoint;

        String channel;

        /**
         * A plain boolean field, so it is false unless set.
         */
        boolean resendOtp;

        OtpRequest build() {
            return new OtpRequest(this);
        }
    }

    /**
     * Private, so build is the only way to create a request. Later builder changes do not affect a
     * built request, but the extensionPoint map is the same object, not a copy.
     */
    private OtpRequest(Builder b) {
        this.secureToken = b.secureToken;
        this.merchantAppInstanceId = b.merchantAppInstanceId;
        this.walletId = b.walletId;
        this.preferredLanguage = b.preferredLanguage;
        this.extensionPoint = b.extensionPoint;
        this.channel = b.channel;
        this.resendOtp = b.resendOtp;
    }
}
