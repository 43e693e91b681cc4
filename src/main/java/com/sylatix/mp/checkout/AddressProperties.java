/*
 * Holds postal-code rules mapped from JSON: a flag for whether a postal code is required and a
 * pattern string for validating it.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class AddressProperties {
    @SerializedName(name = "isPostalCodeRequired")
    private boolean isPostalCodeRequired;
    @SerializedName(name = "postalCodeRegex")
    private String postalCodeRegex;

    boolean isPostalCodeRequired() {
        return isPostalCodeRequired;
    }

    String getPostalCodeRegex() {
        return postalCodeRegex;
    }
}
