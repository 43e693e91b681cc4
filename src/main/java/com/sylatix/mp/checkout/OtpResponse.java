package com.sylatix.mp.checkout;

/**
 * Response body for an OTP call, holding only the masked recipient.
 */
class OtpResponse {

    @SerializedName(name = "maskedRecipient")
    String maskedRecipient;

}
