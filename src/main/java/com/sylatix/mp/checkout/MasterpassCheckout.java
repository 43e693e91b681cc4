/*
 * Process-wide checkout singleton that wires up networking, storage and the handler chain, tracks
 * SDK initialization and routes checkout start, completion and cancellation. initialize builds the
 * single instance, and its constructor sends the manifest request. Init callbacks then set
 * readiness flags and call checkInitComplete, which reports success only when walletsReady,
 * configReady, eligibleReady and certReady are all true. failInit instead reports the first
 * failure and clears the singleton. startCheckout and the static entry points choose a command
 * string for startFlow, and onCheckoutComplete and onCheckoutCancel turn wallet results into calls
 * on the merchant's checkoutCallback.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sylatix.mp.checkout.merchant.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MasterpassCheckout {
    static final String TAG = MasterpassCheckout.class.getSimpleName();
    /**
     * Set by initialize and reset to null by clearInstance after a failed init. getInstance throws
     * while it is null.
     */
    private static volatile MasterpassCheckout instance;
    private static final Object instanceLock = new Object();

    /**
     * Readiness flags set by the init callbacks. checkInitComplete needs all four to be true
     * before it reports success.
     */
    boolean walletsReady;
    private boolean configReady;
    boolean eligibleReady;
    boolean certReady;
    boolean initDone;
    /**
     * Once true, later failInit calls do nothing, so the merchant sees at most one init error.
     */
    private boolean initFailed;
    CheckoutApiClient apiClient;
    String webCheckoutWalletName;
    PreferencesManager storage;
    MasterpassCheckoutCallback checkoutCallback;
    PaymentMethodCallback paymentMethodCallback;
    /**
     * Shared state given to every handler and to the text cache. Requests, wallet lists and
     * pairing state written here are seen by all of them.
     */
    CheckoutState sdkConfig;
    private ConfigStore walletStore;
    private DependencyHolder mexStatusReader;
    /**
     * Head of the handler chain. Every startFlow dispatch calls start on this handler.
     */
    private CheckoutStrategy handlerChain;
    /**
     * Set to null after the first success or failure report.
     */
    private MasterpassInitCallback initCallback;

    private MasterpassCheckout(MasterpassMerchantConfiguration configuration, 
            MasterpassInitCallback initCallback) {
        this.initCallback = initCallback;
        // Must be assigned before createHttpConfig runs a few lines below, since that method reads
        // the context and environment from it.
        this.sdkConfig = new CheckoutState(configuration);
        // The pool has 4 core threads, a queue of 4 and at most 15 threads. A fifth concurrent
        // task waits in the queue, and extra threads start only when the queue is full. With 15
        // tasks running and 4 queued, a new task is rejected by the executor's default policy.
        // Idle threads above four end after 30 seconds.
        final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                4, 15, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4));
        CallbackExecutor callbackExecutor = new CallbackExecutor(threadPool);
        HttpRequestHandler requestHandler = new HttpRequestHandler(callbackExecutor);
        ConnectionHelper connectionHelper = ConnectionHelper.create(createHttpConfig());
        JsonSerializer serializer = new JsonSerializer();
        ServiceRequestLoader requestLoader = 
                new ServiceRequestLoader(connectionHelper, requestHandler, serializer);
        this.apiClient = new CheckoutApiClient(requestLoader);

        // The fallback links chain the handlers in this order: CheckoutHandler,
        // MexCheckoutHandler, CheckoutCommandHandler, UnrecognizedCheckoutHandler,
        // WebCheckoutHandler.
        CheckoutStrategy masterpassExpressHandler = new CheckoutHandler(sdkConfig);
        CheckoutStrategy mexRecognizedHandler = new MexCheckoutHandler(sdkConfig);
        CheckoutStrategy nativeHandler = new CheckoutCommandHandler(sdkConfig);
        CheckoutStrategy mexUnrecognizedHandler = new UnrecognizedCheckoutHandler(sdkConfig);
        WebCheckoutHandler webHandler = new WebCheckoutHandler(sdkConfig);
        masterpassExpressHandler.fallback = mexRecognizedHandler;
        mexRecognizedHandler.fallback = nativeHandler;
        nativeHandler.fallback = mexUnrecognizedHandler;
        mexUnrecognizedHandler.fallback = webHandler;
        this.handlerChain = masterpassExpressHandler;

        Context context = sdkConfig.merchantConfiguration.getContext();
        // The disk string cache is static, so only the first instance in a process creates and
        // initializes it under the app cache directory. Later instances reuse it.
        if (StringCache.cache == null) {
            File cacheDirectory = new File(context.getCacheDir(), "/mp_cache");
            StringCache.cache = new DiskCache(cacheDirectory);
            StringCache.cache.initialize();
        }
        KeyValueStore store = KeyValueStoreFactory.create(sdkConfig.merchantConfiguration.getContext());
        storage = new PreferencesManager(store);
        walletStore = new WalletDatabaseHelper(sdkConfig.merchantConfiguration.getContext());
        mexStatusReader = new DependencyHolder(storage);
        // The instance id persists across launches. A UUID is generated and stored only when none
        // is saved yet, and clearSession replaces it.
        String sessionId = storage.storage.getString("MERCHANT_APP_INSTANCE_ID");
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            storage.setMerchantAppInstanceId(sessionId);
        }
        sdkConfig.merchantAppInstanceId = sessionId;

        final TextCache textCache = TextCache.getInstance();
        AssetProvider assetProvider = new AssetProvider(sdkConfig.merchantConfiguration.getContext());
        // Marks configReady and rechecks whether init is complete. The text cache holds this
        // callback and decides when to call it.
        SuccessCallback successCallback = new SuccessCallback() {
            @Override
            public void onSuccess() {
                configReady = true;
                checkInitComplete("success");
            }
        };
        // These fields must be set before the manifest request below, which reads the environment
        // through textCache.sdkConfig and hands the cache to ManifestCallback.
        textCache.sdkConfig = sdkConfig;
        textCache.apiClient = apiClient;
        textCache.assetProvider = assetProvider;
        textCache.successCallback = successCallback;

        // request the manifest for the text cache
        String environment = textCache.sdkConfig.merchantConfiguration.getEnvironment();
        ManifestCallback manifestCallback = new ManifestCallback(textCache);
        Map<String, String> manifestHeaders = new HashMap<>();
        manifestHeaders.put("Content-Type", "application/json");
        HttpRequest.HttpRequestBuilder manifestRequestBuilder = new HttpRequest.HttpRequestBuilder();
        manifestRequestBuilder.method = "GET";
        manifestRequestBuilder.url = CheckoutApiClient.getBaseUrl(environment)
                + "/masterpass-switch/mobilecheckout/2/manifest.json";
        HttpRequest manifestRequest = manifestRequestBuilder.setHeaders(manifestHeaders).build();
        // The request goes through the shared loader, so the constructor returns without waiting
        // for the manifest. Init completes later through the callbacks.
        textCache.apiClient.loader.execute(String.class, manifestRequest, true, manifestCallback);

        Map<String, Object> extraData = new HashMap<>();
        extraData.put("merchant.country", configuration.getLocale().getDisplayCountry());
        extraData.put("merchant.language", configuration.getLocale().getDisplayLanguage());
        EmptyAnalyticsManager analyticsManager = new EmptyAnalyticsManager();
        analyticsManager.enable(false);
        // AnalyticsTracker.init must run before getInstance is used to track the init event on the
        // next lines.
        AnalyticsTracker.init(analyticsManager);
        AnalyticsEvent initEvent = new AnalyticsEvent("merchant.android.sdk.init", "merchant.android.sdk.init");
        AnalyticsTracker.getInstance().analyticsManager.track(initEvent);

        // Sets the process-wide default font path and font attribute for the font library.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Allows one live instance. A second call throws unless failInit has cleared the first, after
     * which initialize may run again.
     */
    static synchronized void initialize(MasterpassMerchantConfiguration configuration,
                                        MasterpassInitCallback initCallback) {
        if (instance != null) {
            throw new IllegalStateException("SDK is already initialized");
        }

        instance = new MasterpassCheckout(configuration, initCallback);
    }

    /**
     * Throws both before initialize has run and after a failed init has cleared the instance.
     */
    static MasterpassCheckout getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                throw new IllegalStateException("SDK is not initialized");
            }
            return instance;
        }
    }

    private static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * Passes the package names stored by EligibleWalletsCallback to PackageUtils together with the
     * context. An empty result makes startCheckout skip its wallet branch.
     */
    final List<Wallet> getWallets() {
        return PackageUtils.getInstalledWallets(
                sdkConfig.merchantConfiguration.getContext(), sdkConfig.installedWallets);
    }

    /**
     * Flows 0 and 1 are always checked, and other flows only when express checkout is enabled. A
     * checked flow passes when the checkout request has a non-empty merchantUserId; otherwise the
     * method logs and throws IllegalStateException.
     */
    final void validatePairing(int checkoutFlow) {
        if (checkoutFlow != 0
                && checkoutFlow != 1
                && !MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            return;
        }
        if (!TextUtils.isEmpty(checkoutCallback.getCheckoutRequest().getMerchantUserId())) {
            return;
        }
        Log.e(TAG, "merchantUserId must be provided in order to perform pairing or pairing and " +
                "checkout");
        throw new IllegalStateException("merchantUserId must be provided in order to perform " +
                "pairing or pairing and checkout");
    }

    /**
     * Trace for flow 2: with a supported locale, inactive MEX and no installed wallet, the command
     * stays MEX_UNRECOGNIZED_CHECKOUT. With an unsupported locale the MEX branch is skipped, and
     * if no wallet is installed the command becomes WEB_CHECKOUT, with walletName and
     * isProgrammaticWebCheckout added to the bundle.
     */
    final void startCheckout(int checkoutFlow) {
        // flows 0 and 1 always use the web checkout
        String command = "MEX_UNRECOGNIZED_CHECKOUT";
        Bundle bundle = new Bundle();
        bundle.putBoolean("paymentMethod", false);
        if (checkoutFlow == 1 
                || checkoutFlow == 0) {
            command = "WEB_CHECKOUT";
        } else if ((WalletUtils.isLocaleSupported() && isMexActive())) {
            command = "MEX_RECOGNIZED_CHECKOUT";
        } else if (!getWallets().isEmpty()) { // if the shopper has a compatible wallet installed
            command = "MASTERPASS_CHECKOUT";
        } else if (!WalletUtils.isLocaleSupported()) {
            command = "WEB_CHECKOUT";
            bundle.putString("walletName", "masterpass");
            bundle.putBoolean("isProgrammaticWebCheckout", true);
        }
        startFlow(command, null, bundle);
    }

    /**
     * Copies the current request into sdkConfig and clears webCheckoutWalletName before dispatch. A null
     * bundle or a missing paymentMethod key picks the checkout request. Passing a callback skips
     * the default error handling below.
     */
    final void startFlow(String command, CheckoutCallback checkoutCallback, Bundle data) {
        if (data != null && data.getBoolean("paymentMethod", false)) {
            sdkConfig.paymentMethodRequest = paymentMethodCallback.getPaymentMethodRequest();
        } else {
            sdkConfig.checkoutRequest = this.checkoutCallback.getCheckoutRequest();
        }
        webCheckoutWalletName = null;

        // A caller-supplied callback receives the chain's result directly. The in-progress flag
        // reset and the default error handling below do not run for it.
        if (checkoutCallback != null) {
            handlerChain.start(command, checkoutCallback, data);
            return;
        }

        // a callback was not specified, so use the default checkoutCallback and clear the session
        // on error
        if (!command.equals("MASTERPASS_CHECKOUT")) {
            storage.setCheckoutInProgress(false);
        }
        handlerChain.start(command, new CheckoutCallback() {
            @Override
            public void onSuccess() {}

            @Override
            public void onError(MasterpassError e) {
                // The remembered wallet is forgotten before the merchant's onCheckoutError runs.
                storage.clearDefaults();
                MasterpassCheckout.this.checkoutCallback.onCheckoutError(e);
            }
        }, data);
    }

    /**
     * Reads userId and checkoutId from the request that startFlow last copied into sdkConfig, so
     * startFlow must already have run for the same kind of request. The response goes to callback
     * through the loader.
     */
    final void initializePairing(ResultCallback<PairingResponse> callback, boolean isPaymentMethod) {
        String userId;
        String checkoutId;
        if (isPaymentMethod) {
            userId = sdkConfig.paymentMethodRequest.getMerchantUserId();
            checkoutId = sdkConfig.paymentMethodRequest.getCheckoutId();
        } else {
            userId = sdkConfig.checkoutRequest.getMerchantUserId();
            checkoutId = sdkConfig.checkoutRequest.getCheckoutId();
        }
        String environment = sdkConfig.merchantConfiguration.getEnvironment();
        Uri.Builder uriBuilder = new Uri.Builder();
        // The full base URL goes in as an encoded path and the ids are appended as encoded query
        // parameters. For example, userId "u1" and checkoutId "c9" give the path followed by
        // ?userId=u1&checkoutId=c9.
        uriBuilder.encodedPath(CheckoutApiClient.getBaseUrl(environment)
                + "/dataprov-apis/public/initializepairing");
        uriBuilder.appendQueryParameter("userId", userId);
        uriBuilder.appendQueryParameter("checkoutId", checkoutId);
        HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
        requestBuilder.method = "GET";
        requestBuilder.url = uriBuilder.toString();
        HttpRequest request = requestBuilder.build();
        apiClient.loader.execute(PairingResponse.class, request, false, callback);
    }

    final void onCheckoutComplete(final Bundle data) {
        AnalyticsEvent completeEvent = new AnalyticsEvent("merchant.android.sdk.checkout.complete", null);
        completeEvent.addValue("walletName", data.getString("PackageName"));
        AnalyticsTracker.getInstance().analyticsManager.track(completeEvent);

        // Only flow 2 updates the remembered wallet and fetches the button image. Every flow then
        // reaches the merchant's onCheckoutComplete with the prepared bundle.
        switch (data.getInt("flow")) {
            case 2:
                final String walletLocale = data.getString("WalletLocale");
                final String brand = data.getString("WalletId");
                // The network type is lower-cased, so "ABC" becomes "abc" in both the cache key
                // and the cookie below.
                final String cardBrand = ((NetworkType) data.getParcelable(
                        "TransactionCardBrand"))
                        .getNetworkType().toLowerCase();
                final String packageName = data.getString("PackageName");
                String rememberWalletPreference = storage.storage.getString("REMEMBER_WALLET");
                // Boolean.valueOf gives false for null or any text other than "true" (any case).
                // An unset preference therefore clears the remembered wallet.
                if (Boolean.valueOf(rememberWalletPreference)) {
                    storage.setDefaultWalletLocale(walletLocale);
                    storage.setDefaultWalletId(brand);
                    storage.setDefaultCardType(cardBrand);
                    storage.setDefaultPackage(packageName);
                } else {
                    storage.clearDefaults();
                }

                // cache the checkout button image for this brand, locale and wallet
                ResultCallback imageCallback = new ResultCallback() {
                    @Override
                    public void onError(MasterpassError e) {}

                    @Override
                    public void onSuccess(Object response) {
                        StringCache.putString(walletLocale + brand + cardBrand, (String) response);
                    }
                };
                Map<String, String> headers = new HashMap<>();
                // With the same values, the cookie reads "dynb-brand-id=abc; dynb-locale=en-US;
                // dynb-wallet-id=W1".
                headers.put("Cookie", "dynb-brand-id=" + cardBrand + "; dynb-locale=" + walletLocale +
                "; dynb-wallet-id=" + brand);
                HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
                requestBuilder.method = "GET";
                requestBuilder.url = "https://static.masterpass.com/dyn/img/btn/global/mp_chk_btn_376x088px.svg";
                HttpRequest request = requestBuilder.setHeaders(headers).build();
                // The image request is not awaited here, and the merchant callback below is called
                // right after it is handed to the loader.
                apiClient.loader.execute(String.class, request, true,
                        new ProcessCallbackAdapter(apiClient, imageCallback));
                break;
            default:
                break;
        }
        checkoutCallback.onCheckoutComplete(CheckoutUtil.prepareCheckoutResponseBundle(data));
    }

    final void onCheckoutCancel(Bundle data) {
        AnalyticsEvent cancelEvent = new AnalyticsEvent("merchant.android.sdk.checkout.cancel", null);
        AnalyticsTracker.getInstance().analyticsManager.track(cancelEvent);
        final WalletCheckoutError error = CheckoutUtil.getCheckoutInterrupt(data).walletCheckoutError;
        final MasterpassError masterpassError;
        // With no wallet error, the cancel is reported as error 116. Otherwise the wallet's own
        // code and message are kept.
        if (error == null) {
            masterpassError = new MasterpassError(116, "User selected cancel wallet");
        } else {
            masterpassError = new MasterpassError(error.getErrorCode(), error.getErrorMessage());
        }

        // a wallet interrupt that the merchant did not initiate restarts the Masterpass checkout
        if (!sdkConfig.merchantInitiated && error != null) {
            if (storage.getSessionId() == null) {
                startFlow("MASTERPASS_CHECKOUT", null, data);
            }
            return;
        }

        checkoutCallback.onCheckoutError(masterpassError);
    }

    /**
     * Builds the connection config with a 15000 ms timeout and registers the bundled certificate
     * asset for both the certificate host and the base URL of the configured environment. If
     * reading or parsing fails, the error is logged and a config without certificates is returned.
     */
    private TrustConfig createHttpConfig() {
        TrustConfig.Builder configBuilder = new TrustConfig.Builder();
        configBuilder.timeout = 15000;
        try {
            InputStream certificateInput = sdkConfig.merchantConfiguration.getContext().getAssets().open("L1K.cer");
            Certificate certificate = CertificateFactory.getInstance("X509")
                    .generateCertificate(certificateInput);
            configBuilder.addCertificate(
                    CheckoutApiClient.getCertificateHost(sdkConfig.merchantConfiguration.getEnvironment()), certificate);
            configBuilder.addCertificate(
                    CheckoutApiClient.getBaseUrl(sdkConfig.merchantConfiguration.getEnvironment()), certificate);
        } catch (IOException | CertificateException e) {
            Log.e(TAG, e.getMessage());
        }
        return new TrustConfig(configBuilder);
    }

    /**
     * Each init callback calls this after setting its flag. Only the call that finds all four
     * flags true reports success, drops the init callback and tracks the success event with
     * merchantApiResult.
     */
    final void checkInitComplete(String merchantApiResult) {
        if (walletsReady && configReady && eligibleReady && certReady) {
            initDone = true;
            initCallback.onInitSuccess();
            initCallback = null;
            AnalyticsEvent successEvent = new AnalyticsEvent("merchant.android.sdk.init.success",
                    "merchant.android.sdk.init");
            successEvent.addValue("merchant.api.result", merchantApiResult);
            AnalyticsTracker.getInstance().analyticsManager.track(successEvent);
        }
    }

    /**
     * True only for the exact stored value "ACTIVE". A missing value or any other text gives
     * false.
     */
    final boolean isMexActive() {
        return "ACTIVE".equals(mexStatusReader.preferencesManager.storage.getString("MEX_STATUS"));
    }

    /**
     * The first failure reports to the merchant and tears down. initFailed turns later failures
     * from other pending init requests into no-ops. After clearInstance, getInstance throws until
     * initialize runs again. Requests still pending complete on this detached object, which keeps
     * its state so that their callbacks can still run.
     */
    final void failInit(int errorCode, String message) {
        final MasterpassError exception = new MasterpassError(errorCode, message);
        if (!initFailed) {
            initCallback.onInitError(exception);
            // administrative cleanup
            initDone = false;
            initCallback = null;
            AnalyticsEvent failedEvent = new AnalyticsEvent("merchant.android.sdk.init.failed",
                    "merchant.android.sdk.init");
            failedEvent.addValue("merchant.errorMessage", exception.message());
            AnalyticsTracker.getInstance().analyticsManager.track(failedEvent);
            clearInstance();
            initFailed = true;
        }
    }

    /**
     * Does everything clearSession does, then drops the pairing result and the pending flag
     * through getInstance, which throws if the singleton has been cleared.
     */
    final void resetSession(String id) {
        clearSession(id);
        MasterpassCheckout.getInstance().sdkConfig.pairingResult = null;
        MasterpassCheckout.getInstance().sdkConfig.pairingPending = false;
    }

    /**
     * Removes the stored cards and then the record for wallet id, and empties the wallet session
     * id and checkout reference. A fresh instance id is written to both storage and sdkConfig so
     * the two stay equal, and commit is the last step.
     */
    final void clearSession(String id) {
        String newId = UUID.randomUUID().toString();
        storage.resetPendingState();
        walletStore.deleteCardsForWallet(id);
        walletStore.deleteWallet(id);
        storage.setWalletSessionId("");
        storage.setCheckoutReference(null);
        storage.setMerchantAppInstanceId(newId);
        sdkConfig.merchantAppInstanceId = newId;
        storage.commit();
    }

    /**
     * Marks the checkout as merchant-initiated, so a wallet error on cancel is reported to the
     * merchant instead of restarting checkout. The package name travels to the handler chain in
     * the bundle.
     */
    static void checkoutWithWallet(String walletPackageName) {
        getInstance().sdkConfig.merchantInitiated = true;
        Bundle bundle = new Bundle();
        bundle.putString("walletPackageName", walletPackageName);
        getInstance().startFlow("SPECIFIC_WALLET_CHECKOUT", null, bundle);
    }

    /**
     * Picks MEX_RECOGNIZED_CHECKOUT when isMexActive is true and MEX_UNRECOGNIZED_CHECKOUT
     * otherwise. Both set paymentMethod to false, so startFlow copies the checkout request.
     */
    static void checkout(final String walletIdentifier) {
        if (getInstance().isMexActive()) {
            new WalletDatabaseHelper(getInstance()
                    .sdkConfig.merchantConfiguration.getContext()).getWallet(walletIdentifier);
            String checkoutFlow = "MEX_RECOGNIZED_CHECKOUT";
            Bundle bundle = new Bundle();
            bundle.putBoolean("paymentMethod", false);
            getInstance().startFlow(checkoutFlow, null, bundle);
        } else {
            String checkoutFlow = "MEX_UNRECOGNIZED_CHECKOUT";
            Bundle bundle = new Bundle();
            bundle.putBoolean("paymentMethod", false);
            getInstance().startFlow(checkoutFlow, null, bundle);
        }
    }
}
