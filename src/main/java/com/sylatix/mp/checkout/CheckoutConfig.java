/*
 * Holds the checkout configuration mapped by SerializedName keys: wallet apps, settings, supported
 * countries, global settings, and lists of eligible ids and auth options.
 */
package com.sylatix.mp.checkout;

import java.util.List;

class CheckoutConfig {
    @SerializedName(name = "apps")
    List<WalletAppInfo> apps;

    @SerializedName(name = "settings")
    Settings settings;

    @SerializedName(name = "countries")
    List<Country> countries;

    @SerializedName(name = "globalConfig")
    GlobalConfig globalConfig;

    @SerializedName(name = "eligibleIds")
    List<String> eligibleIds;

    @SerializedName(name = "authOptions")
    List<String> authOptions;
}
