package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.Locale;
import java.util.Map;

/**
 * The "settings" part of the switch configuration: the remember-wallet default per locale and
 * whether pairing is initialized.
 */
@Keep
class Settings {

    /**
     * Keyed by the locale's toString form, e.g. "en_US".
     */
    @SerializedName(name = "defaults")
    private Map<String, Defaults> defaults;

    @SerializedName(name = "initializePairingRequired")
    private boolean initializePairingRequired;

    /**
     * False when the locale has no entry.
     */
    boolean isWalletRemembered(Locale locale) {
        if (defaults == null || defaults.get(locale.toString()) == null) {
            return false;
        }
        return defaults.get(locale.toString()).isRememberWallet();
    }

    boolean isInitializePairingRequired() {
        return initializePairingRequired;
    }
}
