/*
 * Handles the eligible-wallets response during init and stores wallet ids, wallet apps, installed
 * package names, countries, pairing flag and auth options in sdkConfig, then marks walletsReady. A
 * transport error fails init with code 107. So does an empty wallet app list when tenantId is -1.
 * The remember-wallet toggle gets its locale-based default only when the shopper has never stored
 * a choice.
 */
package com.sylatix.mp.checkout;

import java.util.ArrayList;
import java.util.List;

final class EligibleWalletsCallback implements ResultCallback {
    final MasterpassCheckout checkout;

    EligibleWalletsCallback(MasterpassCheckout parent) {
        this.checkout = parent;
    }

    @Override
    public void onError(MasterpassError error) {
        checkout.failInit(107, 
                "We failed to retrieve eligible wallets. It is possible that you can retry " +
                "initialization successfully.");
    }

    @Override
    public void onSuccess(Object response) {
        CheckoutConfig configResponse = (CheckoutConfig) response;
        // A stored value of either kind counts as the shopper's choice, so only an absent key lets
        // the server default through.
        boolean toggleSet = checkout.storage.storage.getString("REMEMBER_WALLET_TOGGLE") != null;
        // if no shopper choice has been set, use default value
        if (!toggleSet) {
            checkout.storage.setRememberWalletToggle(configResponse.settings.isWalletRemembered(
                    checkout.sdkConfig.merchantConfiguration.getLocale()));
        }
        // save eligible wallets
        if (configResponse.eligibleIds != null && !configResponse.eligibleIds.isEmpty()) {
            checkout.sdkConfig.eligibleWalletIds = configResponse.eligibleIds;
        }
        // save wallet information
        List<WalletAppInfo> walletApps = configResponse.apps;
        if (walletApps != null) {
            checkout.sdkConfig.walletApps = walletApps;
        }
        // collect the package names of the wallet apps
        List<WalletAppInfo> installedWallets = configResponse.apps;
        final List<String> wallets = new ArrayList<>();
        // A config without a wallet apps list counts as an empty one.
        if (installedWallets != null) {
            for (WalletAppInfo wallet : installedWallets) {
                wallets.add(wallet.packageName);
            }
        }

        // If there are no apps and tenantId is -1, init fails and returns before anything below is
        // stored, so walletsReady stays false. If there are no apps and tenantId is anything else,
        // init continues with an empty installedWallets list.
        if (wallets.isEmpty()) {
            if (checkout.sdkConfig.tenantId == -1) {
                checkout.failInit(107, 
                        "We failed to retrieve eligible wallets. It is possible that you can " +
                        "retry initialization successfully.");
                return;
            }
        }


        checkout.sdkConfig.installedWallets = wallets;
        checkout.sdkConfig.countries = configResponse.countries;
        checkout.sdkConfig.defaultCountry = configResponse.globalConfig;
        checkout.sdkConfig.pairingEnabled =
                configResponse.settings.isInitializePairingRequired();
        checkout.sdkConfig.authOptions = configResponse.authOptions;
        // This flag must be set before checkInitComplete, which reports success only once all four
        // readiness flags are true.
        checkout.walletsReady = true;
        checkout.checkInitComplete("success");
    }
}
