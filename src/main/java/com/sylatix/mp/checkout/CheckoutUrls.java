/*
 * Holds the checkout, sign-in, verify-OTP, forgot-password and send-OTP URLs, each read from the
 * serialized key of the same name.
 */
package com.sylatix.mp.checkout;

final class CheckoutUrls {
    @SerializedName(name = "checkoutUrl")
    String checkoutUrl;

    @SerializedName(name = "signInUrl")
    String signInUrl;

    @SerializedName(name = "verifyOtpUrl")
    String verifyOtpUrl;

    @SerializedName(name = "forgotPasswordUrl")
    String forgotPasswordUrl;

    @SerializedName(name = "sendOtpUrl")
    String sendOtpUrl;
}
