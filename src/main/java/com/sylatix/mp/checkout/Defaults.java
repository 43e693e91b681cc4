/*
 * Holds default settings from JSON, at present only the rememberWallet flag, which can also be
 * changed with its setter.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class Defaults {

    @SerializedName(name = "rememberWallet")
    private boolean rememberWallet;

    boolean isRememberWallet() {
        return rememberWallet;
    }

    void setRememberWallet(boolean rememberWallet) {
        this.rememberWallet = rememberWallet;
    }

}
