/*
 * Checkout strategy that launches a wallet app directly when it can, and otherwise hands the
 * request to the fallback strategy. start first resolves a remembered default wallet package and
 * clears the stored defaults if that app is no longer installed. A specific-wallet request
 * launches the named package. A general checkout with a default package launches that package
 * unless the options ask to change wallet or cancel. Every other case goes to fallback.
 * launchWallet builds the request bundle, adds the signature and locale, and runs a
 * MerchantCheckoutDispatcher, whose result reaches the caller through CheckoutDispatcherCallback.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.util.Log;

class CheckoutHandler extends CheckoutStrategy {

    private static final String TAG = CheckoutHandler.class.getSimpleName();

    /**
     * Shared checkout state. It supplies the merchant configuration and context used here for
     * preferences, package checks and the request bundle, and CheckoutDispatcherCallback reads it
     * as well.
     */
    final CheckoutState host;

    CheckoutHandler(CheckoutState host) {
        this.host = host;
    }

    @Override
    final void start(String type, CheckoutCallback callback, Bundle options) {

        KeyValueStore keyValueStore = KeyValueStoreFactory.create(host.merchantConfiguration.getContext());

        PreferencesManager sessionManager = new PreferencesManager(keyValueStore);
        String pkg = sessionManager.getDefaultPackage();

        if (pkg == null) {
            pkg = null;
        } else if (PackageUtils.isPackageInstalled(host.merchantConfiguration.getContext(), pkg)) {
        } else {
            // A remembered package that is no longer installed is forgotten, so this and later
            // checkouts go to fallback instead of launching it.
            sessionManager.clearDefaults();
            pkg = null;
        }
        String defaultPackage = pkg;

        // This branch reads options without a null check, so a specific-wallet request must pass a
        // bundle with the walletPackageName key.
        if ("SPECIFIC_WALLET_CHECKOUT".equals(type)) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            String walletPackageName = options.getString("walletPackageName");
            AnalyticsEvent event = new AnalyticsEvent("merchant.android.sdk.checkout.initiate", null);
            event.addValue("walletName", walletPackageName);
            analyticsTracker.analyticsManager.track(event);
            launchWallet(options.getString("walletPackageName"), callback);
        } else if ("MASTERPASS_CHECKOUT".equals(type) && defaultPackage != null) {

            // Bundle.getBoolean returns false for a missing key, so only an explicit true for
            // changeWallet or cancelCheckout goes to fallback. A null options bundle launches the
            // default wallet.
            if (options != null
                    && (options.getBoolean("changeWallet")
                    || options.getBoolean("cancelCheckout"))) {
                // If no fallback is set, the request ends here and the callback is not called.
                if (fallback != null) {
                    // we want to show the wallet selector activity here so...
                    fallback.start(type, callback, options);
                }
            } else {
                // launch wallet directly
                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
                AnalyticsEvent event = new AnalyticsEvent("merchant.android.sdk.app-to-app.checkout.invoke.directly", null);
                analyticsTracker.analyticsManager.track(event);

                launchWallet(defaultPackage, callback);
            }
        } else {
            // Covers unknown types and a general checkout with no usable default package. As
            // above, a missing fallback means no callback.
            if (fallback != null) {
                fallback.start(type, callback, options);
            }
        }
    }

    /**
     * Launch wallet with package name.
     *
     * @param walletPackageName package name of wallet.
     * @param callback          callback to handle operations when wallet finished.
     */
    private void launchWallet(String walletPackageName, CheckoutCallback callback) {
        // The install check is repeated here because the specific-wallet path reaches this point
        // unchecked. A missing package is reported with error code 109.
        if (PackageUtils.isPackageInstalled(host.merchantConfiguration.getContext(), walletPackageName)) {
            MerchantCheckoutDispatcher dispatcher = new MerchantCheckoutDispatcher(host.merchantConfiguration.getContext(),
                    walletPackageName,
                    new CheckoutDispatcherCallback(this, callback, walletPackageName));
            try {
                MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();
                // The bundle is built from the checkout request held by the shared checkout
                // singleton. A failure while building it is caught below and reported through the
                // callback with that exception's code and message.
                Bundle bundle = CheckoutUtil.checkoutRequestBundle(masterpassCheckout.sdkConfig.checkoutRequest);

                // Signature and locale are put after the request bundle is built, so they replace
                // any keys of the same name that it already holds.
                bundle.putString("signature", host.merchantConfiguration.getSignature());
                bundle.putString("merchantLocale", host.merchantConfiguration.getLocale().toString());
                dispatcher.execute(bundle);

            } catch (MasterpassException mpe) {
                Log.w(TAG, mpe);
                callback.onError(new MasterpassError(mpe.getErrorCode(), mpe.getErrorMessage()));
            }
        } else {
            callback.onError(new MasterpassError(109,
                    "Error package: " + walletPackageName + " not found"));
        }
    }
}
