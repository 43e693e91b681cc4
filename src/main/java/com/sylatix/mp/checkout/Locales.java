/*
 * Holds a locale string and a rememberWallet flag read from JSON, each with a getter and a setter.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class Locales {

    @SerializedName(name = "locale")
    private String locale;

    @SerializedName(name = "rememberWallet")
    private boolean rememberWallet;

    String getLocale() {
        return locale;
    }

    void setLocale(String locale) {
        this.locale = locale;
    }


    boolean isRememberWallet() {
        return rememberWallet;
    }

    void setRememberWallet(boolean rememberWallet) {
        this.rememberWallet = rememberWallet;
    }
}
