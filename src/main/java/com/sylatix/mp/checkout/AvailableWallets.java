/*
 * Describes one wallet as mapped from JSON: tenant and wallet ids, a password policy, and a map
 * from environment key to that environment's URLs. Only getters exist, so the fields are filled
 * through their @SerializedName keys.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.Map;

@Keep
class AvailableWallets {
    @SerializedName(name = "tenantId")
    private String tenantId;
    @SerializedName(name = "walletId")
    private String walletId;
    @SerializedName(name = "passwordPolicy")
    private PasswordPolicy passwordPolicy;
    @SerializedName(name = "environments")
    private Map<String, Environment> environments;

    Map<String, Environment> getEnvironments() {
        return environments;
    }

    String getTenantId() {
        return tenantId;
    }

    String getWalletId() {
        return walletId;
    }

    PasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    /**
     * Per-environment forgot-password, sign-in, terms and privacy URLs; the fields are
     * package-private and read directly.
     */
    final static class Environment {
        @SerializedName(name = "forgotPasswordUrl")
        String forgotPasswordUrl;
        @SerializedName(name = "signInUrl")
        String signInUrl;
        @SerializedName(name = "tAndCUrl")
        String tAndCUrl;
        @SerializedName(name = "privacyUrl")
        String privacyUrl;
    }
}
