/*
 * Carries the fields of a one-time-password check as an immutable request. Callers fill the
 * mutable builder field by field, then build() copies each value once into the final fields, whose
 * serialized names match their field names. Nothing is validated, so any builder field left unset
 * stays null.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class OtpVerificationRequest
{

    static final class OtpVerificationRequestBuilder
    {

        String merchantAppInstanceId;
        public String preferredLanguage;
        public String secureToken;
        public String walletId;
        String otpValue;
        @Element( required = false )
        Map<String, Object> extensionPoint;

        /**
         * Each call makes a new request from the builder's values at that moment, so reassigning a
         * builder field afterwards does not change requests already built.
         */
        OtpVerificationRequest build()
        {
            return new OtpVerificationRequest( this );
        }
    }

    private OtpVerificationRequest( final OtpVerificationRequestBuilder otpVerificationRequestBuilder )
    {
        super();
        otpValue = otpVerificationRequestBuilder.otpValue;
        merchantAppInstanceId = otpVerificationRequestBuilder.merchantAppInstanceId;

        walletId = otpVerificationRequestBuilder.walletId;
        secureToken = otpVerificationRequestBuilder.secureToken;
        preferredLanguage = otpVerificationRequestBuilder.preferredLanguage;
        extensionPoint = otpVerificationRequestBuilder.extensionPoint;

    }

    @SerializedName( name = "otpValue" )
    final String otpValue;

    @SerializedName( name = "secureToken" )
    final String secureToken;

    @SerializedName( name = "preferredLanguage" )
    final String preferredLanguage;

    @SerializedName( name = "merchantAppInstanceId" )
    final String merchantAppInstanceId;

    @SerializedName( name = "walletId" )
    final String walletId;

    @SerializedName( name = "extensionPoint" )
    final Map<String, Object> extensionPoint;
}
