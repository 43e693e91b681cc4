/*
 * Wallet description filled by the annotated JSON names. URLs and the verification status have
 * package-private getters, while display fields and the password policy are public. @Keep holds
 * the class and its members through code shrinking.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

/**
 * Details of a masterpass wallet.
 */
@Keep
class WalletDetails {

    /**
     * Kept as the raw status string received.
     */
    @SerializedName(name = "cardVerificationStatus")
    private String cardVerificationStatus;

    @SerializedName(name = "loginUrl")
    private String loginUrl;

    @SerializedName(name = "logoUrl")
    private String logoUrl;

    @SerializedName(name = "walletId")
    private String walletId;

    @SerializedName(name = "walletName")
    private String walletName;

    @SerializedName(name = "description")
    private String description;

    /**
     * A nested object rather than a string; toString prints it through its own toString.
     */
    @SerializedName(name = "passwordPolicyDetails")
    private PasswordPolicy passwordPolicyDetails;

    @SerializedName(name = "privacyPolicyUrl")
    private String privacyPolicyUrl;

    @SerializedName(name = "termsAndConditionsUrl")
    private String termsAndConditionsUrl;

    public String getLoginUrl() {
        return loginUrl;
    }

    String getWalletId() {
        return walletId;
    }

    String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    String getCardVerificationStatus() {
        return cardVerificationStatus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWalletName() {
        return walletName;
    }

    public String getDescription() {
        return description;
    }

    public PasswordPolicy getPasswordPolicyDetails() {
        return passwordPolicyDetails;
    }

    /**
     * Lists only some fields; walletName, loginUrl and description are left out.
     */
    @Override
    public String toString() {
        return "WalletDetails{" +
                "walletId=" + walletId +
                ", logoUrl=" + logoUrl +
                ", termsAndConditionsUrl='" + termsAndConditionsUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", passwordPolicy=" + passwordPolicyDetails +
                '\'' + ", cardVerificationStatus=" + cardVerificationStatus +
                '}';
    }
}
