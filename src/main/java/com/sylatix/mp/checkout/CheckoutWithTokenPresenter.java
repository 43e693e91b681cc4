/*
 * Drives paying with a saved card. checkout() reads the view model and may run pairing first, then
 * submitCheckout() sends either a pairing request (payment-method flow) or a checkout request, and
 * reports each outcome through the navigator. Every failure path hides progress and makes the
 * checkout button clickable again, and secure-token errors lead to a session-expired message. A
 * successful checkout stores any returned fingerprint long-lived token with its timestamps in the
 * preferences manager. It then either starts step-up authentication, keeping transactionId and
 * checkoutResourceUrl, or finishes by saving the chosen card as the default.
 */
package com.sylatix.mp.checkout;

import org.json.JSONException;

class CheckoutWithTokenPresenter {
    static final String TAG = CheckoutWithTokenPresenter.class.getSimpleName();
    final CheckoutWithTokenView navigator;
    private final CheckoutApiService service;
    final ConfigStore configStore;
    private final MasterpassCheckoutRequest request;
    /**
     * Set, together with checkoutResourceUrl, only when a checkout response needs step-up
     * authentication, so both outlive the response callback.
     */
    String transactionId;
    String checkoutResourceUrl;
    final PreferencesManager tracker;
    FingerprintChecker fingerprintChecker;
    /**
     * Taken from every successful checkout response and passed on to navigator.checkoutCompleted.
     */
    String pairingTransactionId;

    CheckoutWithTokenPresenter(final CheckoutWithTokenView navigator, CheckoutApiService service, ConfigStore configStore, PreferencesManager tracker, final MasterpassCheckoutRequest request, FingerprintChecker fingerprintChecker) {
        this.navigator = navigator;
        this.service = service;
        this.configStore = configStore;
        this.tracker = tracker;
        this.request = request;
        this.fingerprintChecker = fingerprintChecker;

    }

    /**
     * Sends an analytics click event for the Add Card action, then asks the navigator to open the
     * add-card screen.
     */
    final void addCard() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Add Card");
        event.addValue("merchant.action.type", "Select Payment");
        analyticsTracker.analyticsManager.track(event);
        navigator.navigateToAddCard();
    }

    /**
     * Hides progress, passes the new payment method to the callback held by MasterpassCheckout, then
     * moves on with no argument.
     */
    final void onCardAdded(CheckoutWithTokenViewModel model) {
        navigator.hideProgress();
        // Builds the payment method from the pairing auth token and the selected card's masked
        // number, so model.selectedCard must be non-null.
        MasterpassPaymentMethod pm = PaymentMethodFactory.create(model.pairingAuthToken, model.selectedCard.getMaskedAccountNumber());
        // paymentMethodCallback on the MasterpassCheckout instance must be set before this runs,
        // or the call throws NullPointerException.
        MasterpassCheckout.getInstance().paymentMethodCallback.onPaymentMethodAdded(pm);
        navigator.navigateToNext(null);
    }

    /**
     * In the payment-method flow with a pairing auth token, this posts a pairing request and runs
     * onCardAdded when it succeeds; without a token, onCardAdded runs at once. Outside that flow,
     * it sends a checkout request carrying the cart amount through the service.
     */
    private void submitCheckout(final CheckoutWithTokenViewModel model) {

        if (navigator.isPaymentMethodFlow()) {
            if (model.pairingAuthToken != null) {
                MasterpassCheckout appContext = MasterpassCheckout.getInstance();
                // Build REST request for Pairing
                PairingTransactionRequest.Builder requestBuilder = new PairingTransactionRequest.Builder();
                requestBuilder.secureToken = model.secureToken;
                requestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
                requestBuilder.walletId = model.walletId;
                requestBuilder.pairingAuthToken = model.pairingAuthToken;
                requestBuilder.merchantCheckoutIdentifier = model.checkoutId;
                requestBuilder.preferredLanguage = model.language;
                requestBuilder.extensionPoint = null;
                PairingTransactionRequest checkoutRequest = new PairingTransactionRequest(requestBuilder);
                NewServiceCallback callback = new NewServiceCallback<PairingTransaction, ErrorResponse>() {
                    @Override
                    public void onFail(MasterpassError error) {
                        navigator.hideProgress();
                        navigator.setCheckoutButtonClickable(true);
                        navigator.showNetworkError();
                    }

                    @Override
                    public void onErrorResponse(ErrorResponse errorResponse) {
                        navigator.hideProgress();
                        navigator.setCheckoutButtonClickable(true);

                        // Only the first error entry is read; an empty errors list throws
                        // IndexOutOfBoundsException.
                        String errorCode = errorResponse.errors.get(0).reasonCode;
                        // Both secure-token codes are matched ignoring case and show the server's
                        // description before sending the user back; any other code shows the
                        // error's string form.
                        if ("INVALID_SECURE_TOKEN".equalsIgnoreCase(errorCode)
                                || "SECURE_TOKEN_USAGE_EXCEED".equalsIgnoreCase(errorCode)) {
                            navigator.showSessionExpiredAndNavigateUserBack(errorResponse.errors.get(0).description);
                        } else {
                            navigator.showError(errorResponse.errors.get(0).toString());
                        }
                    }

                    @Override
                    public void onResponse(PairingTransaction response) {
                        onCardAdded(model);
                    }
                };

                String serverHost = appContext.sdkConfig.merchantConfiguration.getEnvironment();
                // The pairing path is appended to the base URL that CheckoutApiClient returns for
                // the configured environment.
                String url = CheckoutApiClient.getBaseUrl(serverHost) + "/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/pairing";
                Serializer serializer = new JsonSerializer();
                String payload = null;
                // If serialization fails, the callback's onFail runs with code 104, which gives
                // the same handling as a failed network call, and no request is sent.
                try {
                    payload = serializer.serialize(checkoutRequest);
                } catch (JSONException ex) {
                    callback.onFail(new MasterpassError(104, ex.getLocalizedMessage()));
                    return;
                }
                // Send the pairing request
                MasterpassCheckout.getInstance().apiClient.executeRequest(payload, url, PairingTransaction.class, ErrorResponse.class, callback);
            } else {
                onCardAdded(model);
            }
        } else {
            // The request total is divided by 100.0 to form the amount; for example, 1999 becomes
            // 19.99.
            double cartTotal = request.getAmount().getTotal() / 100.0;
            Amount amount = new Amount(request.getAmount().getCurrencyCode(), cartTotal);
            CheckoutRequest checkoutRequest = new CheckoutRequest(model.selectedCard.getId(),
                    request.getCartId(), amount, new AuthenticationOptions());

            PairingRequest.Builder pairingRequestBuilder = new PairingRequest.Builder();
            // When checkout() ran pairing first, rememberCard is true here only if pairing
            // returned a transaction id. Without pairing, it keeps the user's choice.
            pairingRequestBuilder.expressCheckoutEnabled = model.rememberCard;
            pairingRequestBuilder.preferredLanguage = model.language;
            pairingRequestBuilder.merchantCheckoutIdentifier = model.checkoutId;
            pairingRequestBuilder.walletId = model.walletId;
            pairingRequestBuilder.transactionDetails = checkoutRequest;
            pairingRequestBuilder.secureToken = model.secureToken;
            pairingRequestBuilder.pairingAuthToken = model.pairingAuthToken;
            pairingRequestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
            pairingRequestBuilder.extensionMap = null;
            // The navigator supplies the public key sent for biometric opt-in.
            pairingRequestBuilder.publicKey = navigator.getPublicKeyForBiometricOptIn();
            PairingRequest pairingRequest = new PairingRequest(pairingRequestBuilder);

            service.checkout(pairingRequest, new NewServiceCallback<CheckoutWithTokenResponse, ErrorResponse>() {

                @Override
                public void onFail(MasterpassError error) {
                    navigator.hideProgress();
                    navigator.setCheckoutButtonClickable(true);
                    navigator.showNetworkError();
                }

                @Override
                public void onErrorResponse(final ErrorResponse error) {
                    navigator.hideProgress();
                    navigator.setCheckoutButtonClickable(true);

                    String errorCode = error.errors.get(0).reasonCode;
                    if ("INVALID_SECURE_TOKEN".equalsIgnoreCase(errorCode)
                            || "SECURE_TOKEN_USAGE_EXCEED".equalsIgnoreCase(errorCode)) {
                        navigator.showSessionExpiredAndNavigateUserBack(error.errors.get(0).description);
                    } else if ("AUTH_ACCOUNT_LOCKED".equalsIgnoreCase(errorCode)) {
                        navigator.showResetPassword();
                    } else {
                        navigator.showError(error.errors.get(0).toString());
                    }
                }

                @Override
                public void onResponse(CheckoutWithTokenResponse response) {
                    pairingTransactionId = response.getPairingTransactionId();
                    LongLivedTokenData mexResponse = response.getMexBiometricResponse();
                    // The fingerprint token is stored only when the response carries a non-empty
                    // encrypted long-lived token. updateTimestamps runs before the expiry and
                    // threshold are saved, so the values it leaves are the ones stored.
                    if (mexResponse != null && mexResponse.encryptedLongLivedToken != null && !mexResponse.encryptedLongLivedToken.isEmpty()) {
                        tracker.setRememberCheckoutPreference("FINGERPRINT");
                        mexResponse.updateTimestamps();
                        tracker.setFingerprintLongLiveToken(mexResponse.encryptedLongLivedToken);
                        tracker.setFingerprintLongLiveTokenExpiry(mexResponse.expiryTimestamp);
                        tracker.setFingerprintLongLiveTokenThreshold(mexResponse.thresholdTimestamp);
                    }

                    // Progress is hidden before either branch, so step-up and completion both
                    // start with no spinner.
                    navigator.hideProgress();
                    // Step-up authentication is needed when it is pending or a step-up URL is present
                    if (response.isStepupPending() || (response.getStepUpUrl() != null && !response.getStepUpUrl().equalsIgnoreCase("null"))) {
                        // Kept on the presenter so they remain available once the step-up screen
                        // has been shown.
                        transactionId = response.getTransactionId();
                        checkoutResourceUrl = response.getCheckoutResourceUrl();
                        navigator.navigateForStepUpAuthentication(response.getStepUpUrl());
                    } else {
                        // onCheckoutCompleted reads the navigator's current view model, not the
                        // model sent here, to save the default card id.
                        onCheckoutCompleted();
                        navigator.checkoutCompleted(response.getTransactionId(), response.getCheckoutResourceUrl(), pairingTransactionId);
                    }
                }
            });
        }
    }

    /**
     * Saves the selected card's id as the default payment card in preferences; the view model must
     * have a selected card.
     */
    final void onCheckoutCompleted() {
        CheckoutWithTokenViewModel model = navigator.getViewModel();
        tracker.setDefaultPaymentCardId(model.selectedCard.getId());
    }

    /**
     * Sends a page-view state event for the Select Card page; it is static and uses no presenter
     * state.
     */
    static void trackPageView() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Select Card");
        analyticsTracker.analyticsManager.trackState(event);
    }

    final void checkout() {
        // Progress is shown before any branch, and every outcome of submitCheckout hides it again.
        navigator.showProgress();

        CheckoutWithTokenViewModel model = navigator.getViewModel();
        // Pairing runs first only when the user chose to remember the card and the SDK config
        // enables pairing; otherwise the model goes straight to submitCheckout.
        if (model.rememberCard && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
            MasterpassCheckout.getInstance().initializePairing(new ResultCallback<PairingResponse>() {
                @Override
                public void onSuccess(PairingResponse response) {
                    // Starts from the navigator's current view model and overrides only
                    // rememberCard and pairingAuthToken.
                    CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(navigator.getViewModel());
                    // rememberCard stays true only when a pairing transaction id came back, which
                    // becomes the pairing auth token.
                    builder.rememberCard = response.pairingTransactionId != null;
                    builder.pairingAuthToken = response.pairingTransactionId;
                    submitCheckout(builder.build());
                }

                // A pairing failure does not stop checkout; it goes on with no pairing auth token.
                @Override
                public void onError(MasterpassError error) {
                    CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(navigator.getViewModel());
                    builder.rememberCard = false;
                    builder.pairingAuthToken = null;
                    submitCheckout(builder.build());
                }
            }, navigator.isPaymentMethodFlow());
        } else {
            submitCheckout(model);
        }
    }

}
