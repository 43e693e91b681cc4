/*
 * Holds one country's phone number rules read from JSON keys: a country code, a validation regex
 * and whether a leading zero is allowed. All three are read-only.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class PhoneNumberProperties {

    @SerializedName(name = "countryCode")
    private String countryCode;

    @SerializedName(name = "allowLeadingZero")
    private boolean allowLeadingZero;

    @SerializedName(name = "regex")
    private String regex;

    String getCountryCode() {
        return countryCode;
    }

    String getRegex() {
        return regex;
    }

    boolean isAllowLeadingZero() {
        return allowLeadingZero;
    }

}
