package com.sylatix.mp.checkout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public interfaces to the Masterpass Checkout Library
 * */
public final class MasterpassMerchant {

    /**
     * Throws so this static-only entry point cannot be instantiated, not even through reflection.
     */
    private MasterpassMerchant() {
        throw new IllegalArgumentException("Cannot instantiate this class!");
    }

    /**
     * Initializes the library.
     * Loads the configuration and card schema, validates the bundled certificate and
     * loads or downloads the wallet certificate.
     *
     * @param configuration    See {@link MasterpassMerchantConfiguration}
     * @param initCallback See {@link MasterpassInitCallback}
     */
    public static void initialize(@NonNull final MasterpassMerchantConfiguration configuration, final MasterpassInitCallback initCallback) {
        // Must come first: every step below reads environment, context and HTTP client from the
        // singleton this call sets up.
        MasterpassCheckout.initialize(configuration, initCallback);

        // Request the switch configuration
        MasterpassCheckout configCheckout = MasterpassCheckout.getInstance();
        String configEnvironment = configCheckout.sdkConfig.merchantConfiguration.getEnvironment();
        EligibleWalletsCallback configCallback = new EligibleWalletsCallback(configCheckout);
        String switchUrl = CheckoutApiClient.getSwitchUrl(configEnvironment);
        HttpRequest.HttpRequestBuilder configRequest = new HttpRequest.HttpRequestBuilder();
        configRequest.method = "GET";
        // Only an environment equal to "PRODUCTION", ignoring case, gets config.json; every other
        // value gets environments_config.json.
        configRequest.url = switchUrl + ("PRODUCTION".equalsIgnoreCase(configEnvironment)
                ? "/masterpass-switch/mobilecheckout/config.json"
                : "/masterpass-switch/mobilecheckout/environments_config.json");
        configCheckout.apiClient.loader.execute(CheckoutConfig.class, configRequest.build(), true, configCallback);

        // Request the default card schema
        MasterpassCheckout schemaCheckout = MasterpassCheckout.getInstance();
        String schemaEnvironment = schemaCheckout.sdkConfig.merchantConfiguration.getEnvironment();
        CardBrandCallback cardSchemaCallback = new CardBrandCallback(schemaCheckout);
        HttpRequest.HttpRequestBuilder cardSchemaRequest = new HttpRequest.HttpRequestBuilder();
        cardSchemaRequest.method = "GET";
        cardSchemaRequest.url = CheckoutApiClient.getSwitchUrl(schemaEnvironment) + "/masterpass-switch/mobilecheckout/common/default-card-schema.json";
        schemaCheckout.apiClient.loader.execute(CardBinConfig.class, cardSchemaRequest.build(), true, cardSchemaCallback);

        // The bundled certificate must be readable and valid right now, since checkValidity throws
        // CertificateException when it is expired or not yet valid. Both failures report code 105
        // and end initialize, since failInit has dropped the instance the steps below read.
        try {
            String certificateFileName = MexCertificates.getCertificateFileName(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment());
            X509Certificate certificate = MexCertificates.loadCertificate(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext(), certificateFileName);
            certificate.checkValidity();
            MasterpassCheckout.getInstance().sdkConfig.publicKey = certificate.getPublicKey();
            MasterpassCheckout.getInstance().eligibleReady = true;
            MasterpassCheckout.getInstance().checkInitComplete("success");
        } catch (IOException e) {
            Log.e(MasterpassCheckout.TAG, "Error retrieving certificate from asset\n" + e.getMessage());
            MasterpassCheckout.getInstance().failInit(105, "Initialization failed");
            return;
        } catch (CertificateException e) {
            Log.e(MasterpassCheckout.TAG, "Bundled certificate is not valid\n" + e.getMessage());
            MasterpassCheckout.getInstance().failInit(105, "Initialization failed");
            return;
        }

        // A cached wallet certificate is reused when it parses and is currently valid, and the
        // method returns without downloading. A parse or validity failure only logs and falls
        // through to the download.
        if (StringCache.getString("KEY_WALLET_CERT") != null) {
            try {
                X509Certificate certificate = EncryptionHelper.parseCertificate(StringCache.getString("KEY_WALLET_CERT"));
                certificate.checkValidity();
                MasterpassCheckout.getInstance().sdkConfig.walletPublicKey = certificate.getPublicKey();
                MasterpassCheckout.getInstance().certReady = true;
                return;
            } catch (CertificateException e) {
                Log.e(MasterpassCheckout.TAG, e.getMessage() + "\n downloading the wallet certificate");
            }
        }
        // put cannot throw for a literal key and string value; the catch exists only for the
        // checked exception.
        JSONObject pwsEndpointJSON = new JSONObject();
        try {
            // Request body becomes {"walletId":"101"}.
            pwsEndpointJSON.put("walletId", "101");
        } catch (JSONException e) {
            Log.e(MasterpassCheckout.TAG, e.getMessage());
        }

        // Download the wallet certificate
        String certificateRequestBody = pwsEndpointJSON.toString();
        NewServiceCallback certificateCallback = new WalletCertificateCallback(MasterpassCheckout.getInstance());
        String certificateUrl = CheckoutApiClient.getWalletApiUrl(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getEnvironment())
                + "/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/getcertificate";
        // ByteContent declares UnsupportedEncodingException. When it is thrown, no request is sent
        // and the certificate callback's failure path runs with code 104 instead.
        try {
            ByteContent body = new ByteContent(certificateRequestBody, "application/json");
            HttpRequest.HttpRequestBuilder certificateRequest = new HttpRequest.HttpRequestBuilder();
            certificateRequest.method = "POST";
            certificateRequest.body = body;
            certificateRequest.url = certificateUrl;
            MasterpassCheckout.getInstance().apiClient.loader.loadWithErrors(CertificateChain.class,
                    ErrorResponse.class, certificateRequest.build(), certificateCallback);
        } catch (UnsupportedEncodingException e) {
            Log.e("downloadCertificate", e.getLocalizedMessage(), e);
            certificateCallback.onFail(new MasterpassError(104, "Request was unable to be made"));
        }
    }

    /**
     * Adds a payment method.
     * Launches the wallet selector when express checkout is available, otherwise reports a failure
     * to the callback.
     *
     * @param paymentMethodCallback callback invoked when the flow completes
     */
    public static void addMasterpassPaymentMethod(PaymentMethodCallback paymentMethodCallback) {

        //Save the callback for details return.
        MasterpassCheckout.getInstance().paymentMethodCallback = paymentMethodCallback;
        // The callback is stored on the singleton before the availability check, and the else
        // branch calls it through the singleton, so a null callback throws there.
        final MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();

        AnalyticsTracker.getInstance().analyticsManager.track(new AnalyticsEvent("wallet.paymentMethodInitiated", null));

        // Check if activity can be started
        if (WalletUtils.isLocaleSupported() ) {

            Intent intent = new Intent(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext(), WalletSelectorActivity.class);
            // setFlags replaces all flags, so it must run before addFlags; if the two are swapped,
            // NEW_TASK and SINGLE_TOP are lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // installedWalletPackages must be an ArrayList at runtime, or this cast throws
            // ClassCastException.
            intent.putStringArrayListExtra("installedWalletPackages", (ArrayList<String>) MasterpassCheckout.getInstance().sdkConfig.installedWallets);
            // NEW_TASK is required because startActivity is called on the settings context, which
            // need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("paymentMethod", true);
            MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext().startActivity(intent);

        } else {
            MasterpassError error = new MasterpassError(126, "Payment Methods not available");

            AnalyticsTracker.getInstance().trackPaymentMethodError();

            masterpassCheckout.paymentMethodCallback.onFailure(error);
        }
    }

    /** Returns the list of installed wallet apps
     * @return list of installed wallets
     * */
    public static List<Wallet> getInstalledWalletApps() {
        AnalyticsTracker.getInstance().analyticsManager.track(new AnalyticsEvent("merchant.android.sdk.getInstalledWalletApps", null));
        return MasterpassCheckout.getInstance().getWallets();
    }

    /**
     * Returns a Masterpass button with the default request mode.
     *
     * @param checkoutCallback the callback to invoke with success or error
     * @return a {@link MasterpassButton} that when clicked will start the checkout flow
     */
    public static MasterpassButton getMasterpassButton(final MasterpassCheckoutCallback checkoutCallback) {
      // Uses request mode -1, the same value the web fallback in paymentMethodCheckout assigns.
      return getMasterpassButton(-1, checkoutCallback);
    }

    /**
     * Returns a Masterpass button for the given request mode.
     *
     * @param requestMode mode in which pairing or checkout of the button is required by the user
     * @param checkoutCallback the callback to invoke with success or error
     * @return a {@link MasterpassButton} that when clicked will start the checkout flow
     * @throws IllegalStateException if the SDK is not initialized
     */

    public static MasterpassButton getMasterpassButton(int requestMode, final MasterpassCheckoutCallback checkoutCallback) {

        AnalyticsTracker.getInstance().analyticsManager.track(new AnalyticsEvent("merchant.android.sdk.getMasterpassButton", null));

        // Stored before the init check, so it replaces the previous callback even when this call
        // throws.
        MasterpassCheckout.getInstance().checkoutCallback = checkoutCallback;
        MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();

        if (!masterpassCheckout.initDone) {
            throw new IllegalStateException("SDK is not initialized");
        }

        // Pairing is validated against the requested mode before that mode becomes the stored
        // checkoutMode, which masterpassCheckout later reuses.
        masterpassCheckout.validatePairing(requestMode);
        masterpassCheckout.sdkConfig.checkoutMode = requestMode;

        return new MasterpassButton(masterpassCheckout.sdkConfig.merchantConfiguration.getContext(), new MasterpassButtonClickListener(masterpassCheckout, requestMode));
    }

    /**
     * Intended as merchant-led checkout with a specific wallet
     *
     * @param walletPackageName package name of the wallet to be used for Express Checkout
     * @param checkoutCallback the callback to invoke with success or error
     */
    public static void specificWalletCheckout(String walletPackageName, MasterpassCheckoutCallback checkoutCallback) {

        AnalyticsTracker.getInstance().trackProgrammaticCheckout();

        MasterpassCheckout.getInstance().checkoutCallback = checkoutCallback;
        MasterpassCheckout.getInstance().sdkConfig.merchantInitiated = true;

        Bundle resultData = new Bundle();
        resultData.putString("walletPackageName", walletPackageName); //used to save the chosen wallet package.

        MasterpassCheckout.getInstance().startFlow("SPECIFIC_WALLET_CHECKOUT", null, resultData);
    }


    /**
     * Intended as merchant-led checkout
     * Starts the checkout flow in the current checkout mode
     *
     * @param checkoutCallback  the callback to invoke with success or error
     */
    @SuppressLint("WrongConstant")
    public static void masterpassCheckout(MasterpassCheckoutCallback checkoutCallback) {

        AnalyticsTracker.getInstance().trackProgrammaticCheckout();
        // Uses whatever checkoutMode was last stored by getMasterpassButton, pairing or
        // paymentMethodCheckout, and startCheckout below receives the same value.
        MasterpassCheckout.getInstance().checkoutCallback = checkoutCallback;
        MasterpassCheckout.getInstance().validatePairing(MasterpassCheckout.getInstance().sdkConfig.checkoutMode);

        MasterpassCheckout.getInstance().sdkConfig.merchantInitiated = true;

        MasterpassCheckout.getInstance().startCheckout(MasterpassCheckout.getInstance().sdkConfig.checkoutMode);
    }


    /**
     * Intended as merchant-led pairing
     * Starts the web checkout flow for pairing, optionally together with checkout
     *
     * @param shouldCheckoutMerchant whether checkout is performed together with pairing
     * @param checkoutCallback the callback to invoke with success or error
     * @throws IllegalStateException if express checkout is not enabled in the merchant configuration
     */
    public static void pairing(boolean shouldCheckoutMerchant, MasterpassCheckoutCallback checkoutCallback) {

        AnalyticsTracker.getInstance().trackProgrammaticCheckout();
        // Throws before any state changes, so the previous callback and checkoutMode stay as they
        // were.
        if (!MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            throw new IllegalStateException("Express checkout must be enabled in merchant configuration to perform pairing OR paring and checkout");
        }
        MasterpassCheckout.getInstance().checkoutCallback = checkoutCallback;
        MasterpassCheckout.getInstance().sdkConfig.merchantInitiated = true;
        // 1 when checkout follows pairing, 0 for pairing only; the value persists for later
        // masterpassCheckout calls.
        MasterpassCheckout.getInstance().sdkConfig.checkoutMode = shouldCheckoutMerchant ? 1 : 0;

        MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, null);
    }

    /**
     * Resets the default wallet stored by the SDK.
     */
    public static void resetDefaultWallet() {
        MasterpassCheckout.getInstance().storage.clearDefaults();
    }

    /** Sets the user details for the checkout flow. */
    public static void setUserDetails (UserSetup userSetup) {
        MasterpassCheckout.getInstance().sdkConfig.userSetup = userSetup;
    }

    /**
     * Checks out with the wallet whose walletId matches, trying in order: the installed wallet
     * app, then express checkout when the id is valid and express is available, then web checkout.
     * walletId must match an entry in sdkConfig.walletApps; with no match, the callback gets 126.
     */
    public static void paymentMethodCheckout(String walletId, MasterpassCheckoutCallback checkoutCallback) {

        MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();
        WalletAppInfo walletInfo = null;

        // The first matching wallet wins, and later duplicates are ignored.
        for (WalletAppInfo wallet : MasterpassCheckout.getInstance().sdkConfig.walletApps) {
            if (wallet.walletId.equals(walletId)) {
                walletInfo = wallet;
                break;
            }
        }
        if (walletInfo == null) {
            checkoutCallback.onCheckoutError(new MasterpassError(126, "Payment Methods not available"));
            return;
        }
        boolean isWalletInstalled = PackageUtils.isPackageInstalled(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext(), walletInfo.packageName);
        MasterpassCheckout.getInstance().checkoutCallback = checkoutCallback;
        if (isWalletInstalled) {
            MasterpassCheckout.checkoutWithWallet(walletInfo.packageName);
        } else if (walletInfo.walletId != null && WalletUtils.isWalletAvailable(walletInfo.walletId) && WalletUtils.isLocaleSupported()) {
            MasterpassCheckout.checkout(walletInfo.walletId);
        } else {
            String tenantId = walletInfo.tenantId;
            MasterpassCheckout.getInstance().checkoutCallback = masterpassCheckout.checkoutCallback;
            boolean isProgrammaticWebCheckout = true;
            Bundle resultData = new Bundle();
            // A null tenantId falls back to "masterpass".
            resultData.putString("walletName", tenantId != null ? tenantId : "masterpass");
            resultData.putBoolean("isProgrammaticWebCheckout", isProgrammaticWebCheckout);
            // Forces mode -1, which stays in sdkConfig and is reused by a later masterpassCheckout
            // call.
            MasterpassCheckout.getInstance().sdkConfig.checkoutMode = -1;
            MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, resultData);
        }
    }
}
