package com.sylatix.mp.checkout;

import org.json.JSONException;

@SuppressWarnings("unused")
class CheckoutPresenter2 {
    static final String TAG = CheckoutPresenter2.class.getSimpleName();
    final CheckoutWithTokenView navigator;
    private final CheckoutService2 service;
    final ConfigStore configStore;
    private final MasterpassCheckoutRequest request;
    String transactionId;
    String checkoutResourceUrl;
    final ActivityHelper tracker;
    FingerprintChecker paymentMethodHolder;
    String pairingTransactionId;

    CheckoutPresenter2(final CheckoutWithTokenView navigator, CheckoutService2 service, ConfigStore configStore, ActivityHelper tracker, final MasterpassCheckoutRequest request, FingerprintChecker paymentMethodHolder) {
        this.navigator = navigator;
        this.service = service;
        this.configStore = configStore;
        this.tracker = tracker;
        this.request = request;
        this.paymentMethodHolder = paymentMethodHolder;

    }

    /**
     * Records the "Add Card" click before opening the add-card screen.
     */
    final void addCard() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Add Card");
        event.addValue("merchant.action.type", "Select Payment");
        analyticsTracker.analytics.track(event);
        navigator.navigateToAddCard();
    }

    /**
     * Hides progress, passes the new payment method to the callback held by AppContext2, then
     * moves on with no argument.
     */
    final void onCardAdded(CheckoutWithTokenViewModel model) {
        navigator.hideProgress();
        MasterpassPaymentMethod pm = PaymentMethodFactory.create(model.merchantName, model.selectedCard.getMaskedAccountNumber());
        AppContext2.getInstance().paymentMethodCallback.onPaymentMethodAdded(pm);
        navigator.navigateToNext(null);
    }

    /**
     * With a payment already added, a pairing request is sent only when merchantName is set;
     * otherwise the card counts as added at once. Without an added payment, a full checkout
     * request goes through the service.
     */
    private void submitCheckout(final CheckoutWithTokenViewModel model) {

        if (navigator.isPaymentAdded()) {
            if (model.merchantName != null) {
                AppContext2 appContext = AppContext2.getInstance();
                // Build REST request for Pairing
                CheckoutRequest2.Builder requestBuilder = new CheckoutRequest2.Builder();
                requestBuilder.secureToken = model.merchantId;
                requestBuilder.merchantAppInstanceId = AppContext2.getInstance().sdkConfig.merchantAppInstanceId;
                requestBuilder.walletId = model.transactionReference;
                requestBuilder.authToken = model.merchantName;
                requestBuilder.merchantCheckoutIdentifier = model.checkoutId;
                requestBuilder.preferredLanguage = model.pairingId;
                requestBuilder.extensionPoint = null;
                CheckoutRequest2 checkoutRequest = new CheckoutRequest2(requestBuilder, (byte) 0);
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

                        // Only the first error is read, so errors must hold at least one entry.
                        String errorCode = errorResponse.errors.get(0).reasonCode;
                        // Both token reason codes, compared case-insensitively, send the user back
                        // with the server's description; any other code shows the error's text.
                        if ("INVALID_SECURE_TOKEN".equalsIgnoreCase(errorCode)
                                || "SECURE_TOKEN_USAGE_EXCEED".equalsIgnoreCase(errorCode)) {
                            navigator.showSessionExpiredAndNavigateUserBack(errorResponse.errors.get(0).description);
                        } else {
                            navigator.showError(errorResponse.errors.get(0).toString());
                        }
                    }

                    @Override
                    public void onResponse(PairingTransaction response) {
                        // A successful pairing ends the same way as the path with no merchantName.
                        onCardAdded(model);
                    }
                };

                String serverHost = appContext.sdkConfig.merchantConfig.getEnvironment();
                String url = ServerUrls.getBaseUrl(serverHost) + "/convergedmobile/mobileclientapi/walletapi/public/v6/2/0/mex/pairing";
                Serializer serializer = new JsonSerializer();
                String payload = null;
                try {
                    payload = serializer.serialize(checkoutRequest);
                } catch (JSONException ex) {
                    callback.onFail(new MasterpassError(104, ex.getLocalizedMessage()));
                }
                // Send the pairing request
                AppContext2.getInstance().apiClient.executeRequest(payload, url, PairingTransaction.class, ErrorResponse.class, callback);
            } else {
                onCardAdded(model);
            }
        } else {
            // Dividing by 100.0 keeps the fraction: a total of 1999 becomes 19.99.
            double cartTotal = request.getAmount().getTotal() / 100.0;
            Amount amount = new Amount(request.getAmount().getCurrencyCode(), cartTotal);
            CheckoutRequest checkoutRequest = new CheckoutRequest(model.selectedCard.getId(),
                    request.getCartId(), amount, new AuthenticationOptions());

            PairingRequest.Builder pairingRequestBuilder = new PairingRequest.Builder();
            pairingRequestBuilder.expressCheckoutEnabled = model.rememberCard;
            pairingRequestBuilder.preferredLanguage = model.pairingId;
            pairingRequestBuilder.merchantCheckoutIdentifier = model.checkoutId;
            pairingRequestBuilder.walletId = model.transactionReference;
            pairingRequestBuilder.transactionDetails = checkoutRequest;
            pairingRequestBuilder.secureToken = model.merchantId;
            pairingRequestBuilder.pairingAuthToken = model.merchantName;
            pairingRequestBuilder.merchantAppInstanceId = AppContext2.getInstance().sdkConfig.merchantAppInstanceId;
            pairingRequestBuilder.extensionMap = null;
            // The view supplies the key sent for biometric opt-in.
            pairingRequestBuilder.publicKey = navigator.getPublicKeyForBiometricOptIn();
            PairingRequest pairingRequest = new PairingRequest(pairingRequestBuilder);

            // Every callback hides progress. The failure callbacks also make the checkout button
            // clickable again, so the user can retry.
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
                    // Stored before branching, so both the step-up and the completion paths can
                    // read it.
                    pairingTransactionId = response.getPairingTransactionId();
                    BiometricResponse mexResponse = response.getMexBiometricResponse();
                    // The tracker gets biometric data only when a non-empty token came back.
                    // process() runs before the user and key ids are copied.
                    if (mexResponse != null && mexResponse.biometricToken != null && !mexResponse.biometricToken.isEmpty()) {
                        tracker.setAuthenticationMethod("FINGERPRINT");
                        mexResponse.process();
                        tracker.setBiometricToken(mexResponse.biometricToken);
                        tracker.setBiometricUserId(mexResponse.biometricUserId);
                        tracker.setBiometricKeyId(mexResponse.biometricKeyId);
                    }

                    navigator.hideProgress();
                    // Step-up authentication is needed when it is pending or a step-up URL is present
                    if (response.isStepupPending() || (response.getStepUpUrl() != null && !response.getStepUpUrl().equalsIgnoreCase("null"))) {
                        // These are saved only on the step-up path; the direct path passes them
                        // straight to checkoutCompleted.
                        transactionId = response.getTransactionId();
                        checkoutResourceUrl = response.getCheckoutResourceUrl();
                        navigator.navigateForStepUpAuthentication(response.getStepUpUrl());
                    } else {
                        // The last used card is recorded before the view is told checkout
                        // finished.
                        onCheckoutCompleted();
                        navigator.checkoutCompleted(response.getTransactionId(), response.getCheckoutResourceUrl(), pairingTransactionId);
                    }
                }
            });
        }
    }

    /**
     * Reads the card from the view model current at call time; selectedCard must be non-null.
     */
    final void onCheckoutCompleted() {
        CheckoutWithTokenViewModel model = navigator.getViewModel();
        tracker.setLastUsedCardId(model.selectedCard.getId());
    }

    static void trackPageView() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Select Card");
        analyticsTracker.analytics.trackState(event);
    }

    /**
     * Progress is shown first and hidden again by each callback. Express pairing runs only when
     * the user chose to remember the card and the SDK config enables it.
     */
    final void checkout() {
        navigator.showProgress();

        CheckoutWithTokenViewModel model = navigator.getViewModel();
        if (model.rememberCard && AppContext2.getInstance().sdkConfig.expressPairingEnabled) {
            AppContext2.getInstance().initializePairing(new ResultCallback<PairingResponse>() {
                @Override
                public void onSuccess(PairingResponse response) {
                    // Re-reads the view model when the callback runs rather than reusing the
                    // earlier one.
                    CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(navigator.getViewModel());
                    // paymentCards is true only when a pairing transaction id came back, and
                    // walletId carries that id.
                    builder.paymentCards = response.pairingTransactionId != null;
                    builder.walletId = response.pairingTransactionId;
                    submitCheckout(builder.build());
                }

                // A pairing failure does not stop checkout; it goes on with no wallet id.
                @Override
                public void onError(MasterpassError error) {
                    CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(navigator.getViewModel());
                    builder.paymentCards = false;
                    builder.walletId = null;
                    submitCheckout(builder.build());
                }
            }, navigator.isPaymentAdded());
        } else {
            submitCheckout(model);
        }
    }

}
