/*
 * An immutable holder for the card details a user entered. Each field is tied to a serialized key
 * through SerializedName.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Nullable;

final class CardDetails {
    @SerializedName(name = "accountNumber")
    private final String accountNumber;
    @SerializedName(name = "expiryMonth")
    private final String expiryMonth;
    @SerializedName(name = "expiryYear")
    private final String expiryYear;
    @SerializedName(name = "securityCode")
    private final String securityCode;
    /**
     * This is the only field marked not required and the only constructor argument marked
     * Nullable, so it may be absent when the other fields are present.
     */
    @SerializedName(name = "postalCode")
    @Element(required = false)
    private final String postalCode;
    @SerializedName(name = "country")
    private final String country;
    @SerializedName(name = "cardholderName")
    private final String cardholderName;

    /**
     * Every argument is stored exactly as given, with no validation, trimming or null checks.
     */
    CardDetails(String accountNumber, String expiryMonth,
                String expiryYear, String securityCode, @Nullable String postalCode,
                String country, String cardholderName) {
        this.accountNumber = accountNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.securityCode = securityCode;
        this.postalCode = postalCode;
        this.country = country;
        this.cardholderName = cardholderName;
    }
}
