package com.sylatix.mp.checkout;

/**
 * A phone number with its country calling code, as sent in user details.
 */
final class PhoneDetails {

    @SerializedName(name = "countryCode")
    String countryCode;

    @SerializedName(name = "phoneNumber")
    String phoneNumber;

    PhoneDetails(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }
}
