/*
 * Drives the card selection and checkout screen. It loads the current wallet's stored cards into
 * the view, then builds a checkout request from the merchant request, the view model and either
 * the typed password or a decrypted fingerprint long-lived token, and sends it through the
 * checkout service. Both authentication entry points record the remembered preference and call
 * startCheckout, which may pair first and then calls the private checkout method. Its callback
 * rewrites the local card store, stores any new biometric values, and either completes, hands off
 * to step-up, or shows legal documents or errors. The token, private key, cached decrypted token
 * and step-up details are kept in fields between these calls.
 */
package com.sylatix.mp.checkout;

import android.util.Base64;
import android.util.Log;

import java.security.PrivateKey;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;

class CheckoutWithPasswordPresenter {
    /**
     * Log tag used when decrypting the long-lived token fails.
     */
    static final String TAG = CheckoutWithPasswordPresenter.class.getSimpleName();

    private final MasterpassCheckoutRequest checkoutRequest;
    private final CheckoutApiService service;
    final ConfigStore cardRepository;
    final PreferencesManager sessionStore;
    final PaymentCardSelectionView view;
    /**
     * Cards last read for the current wallet by loadPaymentCards; null until that runs.
     */
    private List<PaymentCard> paymentCards;
    /**
     * Transaction id, stored when step up authentication is pending
     */
    String transactionId;
    /**
     * Checkout resource url, stored when step up authentication is pending
     */
    String checkoutResourceUrl;
    /**
     * long token
     */
    String token = null;
    /**
     * the private key that is used to decrypt the long token
     */
    PrivateKey privateKey = null;
    /**
     * Pairing transaction id of the last checkout
     */
    String pairingTransactionId;
    /**
     * the decrypted long token
     */
    String decryptedLongLivedToken;
    /**
     * Dropped by the fragment when it is destroyed; nothing sets them.
     */
    CheckoutWithPasswordRequest pendingRequest;
    NewServiceCallback<CheckoutWithPasswordResponse, ErrorResponse> pendingCallback;


    /**
     * Only stores collaborators and prunes fingerprint data; no cards are loaded until
     * loadPaymentCards is called.
     */
    CheckoutWithPasswordPresenter(PaymentCardSelectionView view, MasterpassCheckoutRequest checkoutRequest, CheckoutApiService service, WalletDatabaseHelper cardRepository, PreferencesManager sessionStore) {
        this.view = view;
        this.checkoutRequest = checkoutRequest;
        this.service = service;
        this.cardRepository = cardRepository;
        this.sessionStore = sessionStore;


        // Stored fingerprint tokens are cleared in two cases: the device is ready but the stored
        // data fails LongLivedTokenData.isInvalid, or the device is not ready and any stored data
        // exists.
        if (view.isDeviceReadyForFpAuthentication()) {
            if (hasBiometricData()) {
                //if biometric response is invalid, set pwd flow for wallet
                if (LongLivedTokenData.isInvalid(buildBiometricData())) {
                    MasterpassCheckout.getInstance().storage.clearFingerprintTokens();
                }
            }
        } else {
            if (hasBiometricData()) {

                //if biometrics can't be used, set pwd flow for wallet
                MasterpassCheckout.getInstance().storage.clearFingerprintTokens();
            }
        }


    }

    /**
     * When no wallet id is stored, nothing is rendered and no dialog is shown. A null or empty
     * card list shows the no-cards dialog and stops before rendering. Otherwise all cards are
     * rendered first, and the network check below only decides whether an extra dialog appears.
     */
    final void loadPaymentCards() {

        String walletId = sessionStore.getMexWallet();

        if (walletId != null) {
            //Get the cards from the database

            paymentCards = cardRepository.getCardsByWallet(walletId);
            if (paymentCards == null || paymentCards.isEmpty()) {
                view.showNoCardsInWalletDialog();

                return;
            }

            view.renderPaymentCards(paymentCards);
            //Check if we have a card supported by SDK
            List<? extends NetworkType> allowedTypes = null;

            boolean isSupportedNetworkPresent = false;
            // In the payment-method flow every card counts as supported, so the network check is
            // skipped.
            if (view.isPaymentMethodFlow()) {
                isSupportedNetworkPresent = true;
            } else {

                // The label lets the inner match leave both loops at the first card whose network
                // code equals any allowed network type, compared without regard to case. The
                // allowed list is read again from the SDK config for each card.
                LOOP:
                for (PaymentCard currentCard : paymentCards) {
                    allowedTypes = MasterpassCheckout.getInstance().sdkConfig.checkoutRequest.getAllowedNetworkTypes();

                    for (NetworkType networkType : allowedTypes) {
                        if (currentCard.getNetworkDetails().code.equalsIgnoreCase(networkType.getNetworkType())) {
                            isSupportedNetworkPresent = true;
                            break LOOP;
                        }
                    }
                }
            }
            // Raised only when no card matched; the rendered cards stay as they are.
            if (!isSupportedNetworkPresent) {
                view.showNoSupportedCardsDialog();
            }
        }
    }


    /**
     * Records an add-card click, then builds a SignIn from the wallet's stored registration
     * details and the view model's registration info and navigates to sign-in. It needs getWallet
     * to return a record for the stored wallet id.
     */
    final void addCardAndSignIn() {
        //Track add card click
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        AnalyticsEvent addCardEvent = new AnalyticsEvent("merchant.siteclick", null);
        addCardEvent.addValue("merchant.action.name", "Add Card");
        addCardEvent.addValue("merchant.action.type", "Authorize Checkout");
        analytics.analyticsManager.track(addCardEvent);

        //Get signin parameters from database
        WalletRegistrationDetails registrationDetails = cardRepository.getWallet(sessionStore.getMexWallet());
        String signInEndpoint = registrationDetails.signInUrl;
        // A stored URL that is null or the literal text "null" in any case falls back to the URL
        // WalletUtils derives from the wallet id; the forgot-password URL below follows the same
        // rule.
        if (signInEndpoint == null || "null".equalsIgnoreCase(signInEndpoint)) {
            signInEndpoint = WalletUtils.getSignInUrl(registrationDetails.walletId);
        }
        String forgotUrl = registrationDetails.forgotPasswordUrl;
        if (forgotUrl == null || "null".equalsIgnoreCase(forgotUrl)) {
            forgotUrl = WalletUtils.getForgotPasswordUrl(registrationDetails.walletId);
        }

        //Build the signin object
        MexRegistrationInfo mexInfo = view.getViewModel().mexRegistrationInfo;
        SignIn.Builder signInBuilder = new SignIn.Builder();
        signInBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
        signInBuilder.callBackUrl = mexInfo.callBackUrl;
        signInBuilder.clientId = mexInfo.clientId;
        signInBuilder.signInEndpoint = signInEndpoint;
        signInBuilder.pairingRequestToken = mexInfo.pairingRequestToken;
        // Takes the view model's walletId value.
        signInBuilder.platformServicesPublicKey = view.getViewModel().walletId;
        signInBuilder.mastercardServicePublicKey = mexInfo.mastercardServicePublicKey;
        signInBuilder.forgotUrl = forgotUrl;
        signInBuilder.country = mexInfo.countryCode;
        signInBuilder.checkoutId = mexInfo.checkoutId;
        view.navigateToSignIn(signInBuilder.build());

    }

    /**
     * Start the checkout process
     */
    final void startCheckout() {

        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        AnalyticsEvent checkoutEvent = new AnalyticsEvent("merchant.checkout.init", null);
        checkoutEvent.addValue("merchant.action.name", "Checkout Initiated");
        checkoutEvent.addValue("merchant.action.type", "Authorize Checkout");
        analytics.analyticsManager.track(checkoutEvent);
        // Progress is hidden by each checkout callback or, in the payment-method pairing branch,
        // directly.
        view.showProgress();
        // Pairing runs only when the view model requested it and the SDK config enables it;
        // otherwise checkout goes straight to the service.
        if (view.getViewModel().pairingRequested && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
            MasterpassCheckout.getInstance().initializePairing(new ResultCallback<PairingResponse>() {
                @Override
                public void onSuccess(PairingResponse response) {
                    String pairingResponseToken = response.pairingTransactionId;

                    // In the payment-method flow no checkout call is made: the pairing transaction
                    // id and the selected card's masked number become a payment method handed to
                    // the merchant callback.
                    if (view.isPaymentMethodFlow()) {
                        MasterpassPaymentMethod masterpassPaymentMethod = PaymentMethodFactory.create(pairingResponseToken, view.getSelectedPaymentCard().getMaskedAccountNumber());
                        MasterpassCheckout.getInstance().paymentMethodCallback.onPaymentMethodAdded(masterpassPaymentMethod);
                        view.hideProgress();
                        view.navigateToNext(null);
                    } else {

                        // A pairing token but no long-lived token is passed, so the typed password
                        // is sent even in the fingerprint flow.
                        checkout(pairingResponseToken, null);
                    }
                }

                // With neither token passed, the checkout that follows sends the typed password.
                @Override
                public void onError(MasterpassError error) {
                    //Checkout without pairing if pairing failed
                    checkout(null, null);
                }
            }, view.isPaymentMethodFlow());
        } else {
            //Get checkout token
            if (view.isFingerPrintAuthFlow()) {
                // Decryption uses the key set by onFingerprintAuthenticated; if it fails, null is
                // passed and checkout falls back to the view model's password.
                checkout(null, decryptLongLivedToken());
            } else {
                checkout(null, null);
            }
        }
    }

    /**
     * Calls the checkout service
     */

    private void checkout(String pairingToken, String longLivedToken) {
        // The stored wallet record's checkoutUrl is the endpoint the request is posted to, so a
        // record must exist for the current wallet id.
        WalletRegistrationDetails registrationDetails = cardRepository.getWallet(sessionStore.getMexWallet());

        //Get checkout endpoint
        String checkoutUrl = registrationDetails.checkoutUrl;

        CardSelectionViewModel viewModel = view.getViewModel();
        // The merchant total is divided by 100.0 for the request; for example 1250 becomes 12.5.
        double total = checkoutRequest.getAmount().getTotal() / 100.0;
        Amount amount = new Amount(checkoutRequest.getAmount().getCurrencyCode(), total);
        // Uses the card selected in the view model, the merchant cart id and default
        // authentication options.
        CheckoutRequest transactionDetails = new CheckoutRequest(viewModel.selectedCardId, checkoutRequest.getCartId(), amount, new AuthenticationOptions());

        CheckoutWithPasswordRequest.Builder requestBuilder = new CheckoutWithPasswordRequest.Builder();
        // Password and long-lived token never travel together: when a long-lived token is given
        // the password is sent as null.
        requestBuilder.password = longLivedToken == null ? viewModel.password : null;
        requestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
        requestBuilder.merchantCheckoutIdentifier = checkoutRequest.getCheckoutId();
        requestBuilder.preferredLanguage = viewModel.preferredLanguage;
        requestBuilder.transactionDetails = transactionDetails;
        requestBuilder.walletId = sessionStore.getMexWallet();
        requestBuilder.termsAndConditionsAccepted = viewModel.termsAndConditionsAccepted;
        requestBuilder.pairingAuthToken = pairingToken;
        // Express checkout is flagged exactly when a pairing token is present.
        requestBuilder.expressCheckoutEnabled = pairingToken != null;
        // May be null in the fingerprint flow, depending on the stored token's timestamps.
        requestBuilder.publicKey = getCheckoutToken();
        requestBuilder.longLivedToken = longLivedToken;

        //Call checkout api
        service.checkoutWithPassword(new CheckoutWithPasswordRequest(requestBuilder)
                , checkoutUrl, new NewServiceCallback<CheckoutWithPasswordResponse, ErrorResponse>() {
                    @Override
                    public void onResponse(CheckoutWithPasswordResponse response) {
                        // A non-null legalDocs list means checkout did not go ahead: only the
                        // legal documents dialog is shown and no local state changes.
                        if (response.legalDocs == null) {
                            AnalyticsTracker.getInstance().trackCheckoutService("Success", null);
                            view.hideProgress();
                            // The stored default card id is cleared and the local card list is
                            // replaced wholesale by the response's cards under the current wallet
                            // id.
                            removeSelectedCard();
                            cardRepository.deleteAllCards();
                            cardRepository.savePaymentCards(response.paymentCards, sessionStore.getMexWallet());
                            pairingTransactionId = response.pairingTransactionId;
                            //Save the returned biometric values locally
                            if (response.biometricResponse != null && response.biometricResponse.encryptedLongLivedToken != null && !response.biometricResponse.encryptedLongLivedToken.isEmpty()) {
                                response.biometricResponse.updateTimestamps();
                                //Add values to storage
                                sessionStore.setFingerprintLongLiveToken(response.biometricResponse.encryptedLongLivedToken);
                                sessionStore.setFingerprintLongLiveTokenExpiry(response.biometricResponse.expiryTimestamp);
                                sessionStore.setFingerprintLongLiveTokenThreshold(response.biometricResponse.thresholdTimestamp);
                            } else if (getCheckoutToken() != null) {
                                //Fall back to the password preference
                                sessionStore.setRememberCheckoutPreference("PASSWORD");
                            }

                            // Step-up is needed when the response flags it or carries a stepUpUrl
                            // other than null or the text "null" in any case.
                            if (response.stepUpPending || (response.stepUpUrl != null && !response.stepUpUrl.equalsIgnoreCase("null"))) {

                                // These are kept so the checkout can be finished after step-up.
                                transactionId = response.transactionId;
                                checkoutResourceUrl = response.checkoutResourceUrl;

                                view.navigateForStepUpAuthentication(response.stepUpUrl);
                            } else {
                                removeSelectedCard();
                                // Reports the response's transaction data with the
                                // pairingTransactionId field just set from the same response.
                                view.checkoutCompleted(response.transactionId, response.checkoutResourceUrl, pairingTransactionId);

                            }
                        } else {
                            view.showUpdatedLegalDocDialog(response.legalDocs);
                        }

                        // Reached on every onResponse path, including the legal documents one.
                        view.hideProgress();
                    }

                    @Override
                    public void onErrorResponse(ErrorResponse error) {
                        // Every error branch reads only the first entry of error.errors, so that
                        // list must be non-empty.
                        AnalyticsTracker.getInstance().trackCheckoutService("Failure", error.errors.get(0).description);
                        view.hideProgress();
                        String errorCode = error.errors.get(0).reasonCode;
                        String errorMessage = error.errors.get(0).description;
                        // Expired or deleted cards show a dialog and replace the local cards with
                        // the card data from the error details; a missing wallet shows its own
                        // dialog, a locked account (code matched without regard to case) leads to
                        // password reset, and any other code shows the message as a plain error.
                        if ("CARD_EXPIRED".equals(errorCode)) {
                            view.showCardExpired(errorMessage, error.errors.get(0).details.getPaymentCardData());
                            cardRepository.deleteAllCards();
                            cardRepository.savePaymentCards(error.errors.get(0).details.getPaymentCardData(),sessionStore.getMexWallet());
                        } else if ("CARD_DELETED".equals(errorCode)) {
                            view.showCardDeleted(errorMessage, error.errors.get(0).details.getPaymentCardData());
                            cardRepository.deleteAllCards();
                            cardRepository.savePaymentCards(error.errors.get(0).details.getPaymentCardData(),sessionStore.getMexWallet());
                        } else if ("WALLET_NOT_FOUND".equals(errorCode)) {
                            view.showUserIsNotFoundDialog(errorMessage);
                        } else if ("AUTH_ACCOUNT_LOCKED".equalsIgnoreCase(errorCode)) {
                            view.showResetPassword();
                        } else {
                            view.showError(errorMessage);
                        }
                    }

                    @Override
                    public void onFail(MasterpassError error) {
                        // Transport failures show a generic network error and leave local state
                        // unchanged.
                        AnalyticsTracker.getInstance().trackCheckoutService("Failure", error.message());
                        view.hideProgress();
                        view.showNetworkError();
                    }
                });
    }

    /**
     * Clears only the stored default card id; the stored card list is kept.
     */
    final void removeSelectedCard() {
        sessionStore.clearDefaultPaymentCardId();
    }

    /**
     * Decrypts once and caches the text in decryptedLongLivedToken, so later calls return it
     * without using the cipher. Any failure, such as bad Base64, a wrong or missing key or an
     * unavailable provider, is logged and leaves the cache null, so this returns null and the next
     * call tries again.
     */
    private String decryptLongLivedToken() {
        //If we have already decrypted it, return the decrypted version
        if (decryptedLongLivedToken == null) {
            String longLivedTokenStrg = buildBiometricData().encryptedLongLivedToken;

            try {
                // RSA with PKCS#1 v1.5 padding from a named provider; the Base64 text is decoded,
                // decrypted in one doFinal call and turned into a String with the platform default
                // charset.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);

                byte[] longLivedTokenBytes = Base64.decode(longLivedTokenStrg, Base64.DEFAULT);
                byte[] decryptedBytes = cipher.doFinal(longLivedTokenBytes);
                decryptedLongLivedToken = new String(decryptedBytes);
            } catch (Exception e) {
                Log.e(TAG, "decryptLongLivedToken: " + e.getMessage());
            }
        }
        return decryptedLongLivedToken;
    }

    /**
     * Action done on successful authentication
     *
     * @param authToken the authentication token
     */
    final void onFingerprintAuthenticated(String authToken, PrivateKey privateKey) {
        // Kept in fields because getCheckoutToken and decryptLongLivedToken read them during the
        // checkout started below; the fingerprint preference is recorded whatever the checkout's
        // outcome.
        this.token = authToken;
        this.privateKey = privateKey;
        sessionStore.setRememberCheckoutPreference("FINGERPRINT");
        startCheckout();
    }

    /**
     * Action done on successful authentication
     */
    final void onPasswordAuthenticated() {
        // Recorded before checkout starts, so it stays set even if checkout then fails.
        sessionStore.setRememberCheckoutPreference("PASSWORD");
        startCheckout();
    }


    /**
     * Track and navigate for password reset
     */
    final void onForgotPassword() {
        AnalyticsTracker.getInstance().trackForgotPassword();
        WalletRegistrationDetails registrationDetails = cardRepository.getWallet(sessionStore.getMexWallet());
        String forgotUrl = registrationDetails.forgotPasswordUrl;
        // As in addCardAndSignIn: a missing or "null" value falls back to the environment default.
        if (forgotUrl == null || "null".equalsIgnoreCase(forgotUrl)) {
            forgotUrl = WalletUtils.getForgotPasswordUrl(registrationDetails.walletId);
        }
        view.navigateToForgotPassword(forgotUrl);

    }

    /**
     * Track auth page view
     */
    static void trackSignInPageView() {
        // Sent through trackState, not track, naming the authentication page.
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Authentication");
        analytics.analyticsManager.trackState(event);
    }

    /**
     * Track auth page view
     */
    static void trackExpandedSignInPageView() {
        // Same as trackSignInPageView but with the expanded page name.
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Authentication Expanded");
        analytics.analyticsManager.trackState(event);
    }

    /**
     * This is called when step up authentication fails
     */
    final void showStepUpFailure() {
        // Only tells the view; the stored step-up transaction id and resource url are left as they
        // were.
        view.showStepUpFailedError();
    }

    /**
     * Resets the session and navigates back to sign in
     */
    final void resetSignInAndNavigate() {

        // The session is reset for the view model's wallet id first; navigation then uses the
        // overload taking the merchant app instance id rather than a SignIn.
        MasterpassCheckout.getInstance().resetSession(view.getViewModel().walletId);
        view.navigateToSignIn(MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId);
    }

    /**
     * build biometricresponse object
     */
    final LongLivedTokenData buildBiometricData() {
        // Built fresh on every call from the three stored fingerprint entries, so it reflects the
        // store at call time.
        LongLivedTokenData x = new LongLivedTokenData();
        x.encryptedLongLivedToken = sessionStore.getFingerprintLongLiveToken();
        x.thresholdTimestamp = sessionStore.getFingerprintLongLiveTokenThreshold();
        x.expiryTimestamp = sessionStore.getFingerprintLongLiveTokenExpiry();
        return x;
    }

    /**
     * check if the stored values for biometrics are present
     */
    final boolean hasBiometricData() {
        // True only when token, threshold and expiry are all stored and non-empty; any one missing
        // counts as no biometric data.
        if (sessionStore.getFingerprintLongLiveToken() != null && !sessionStore.getFingerprintLongLiveToken().equals("")
                && sessionStore.getFingerprintLongLiveTokenThreshold() != null && !sessionStore.getFingerprintLongLiveTokenThreshold().equals("")
                && sessionStore.getFingerprintLongLiveTokenExpiry() != null && !sessionStore.getFingerprintLongLiveTokenExpiry().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * check whether the wallet is fp flow or not based on the stored authentication preference
     */
    final boolean isFingerprintFlow() {
        // Exact, case-sensitive match on "FINGERPRINT"; a null preference gives false.
        return sessionStore.getRememberCheckoutPreference() != null && sessionStore.getRememberCheckoutPreference().equals("FINGERPRINT");
    }

    /*
    * get checkout token
    * */
    final String getCheckoutToken() {
        // Outside the fingerprint flow the token field is returned as is. In that flow it is
        // returned only when the stored data is invalid, or when the expiry is past and the
        // threshold is still in the future, otherwise null. Timestamps are read as milliseconds;
        // for example with now 1000, expiry 900 and threshold 1100 the token is returned, while
        // valid data with expiry 1200 gives null.
        if (view.isFingerPrintAuthFlow()) {
            LongLivedTokenData biometricResponse = buildBiometricData();
            Calendar calendar = Calendar.getInstance();
            java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(calendar.getTimeInMillis());
            java.sql.Timestamp previousTimestamp = new java.sql.Timestamp(Long.valueOf(biometricResponse.thresholdTimestamp));
            java.sql.Timestamp expiryTimeStamp = new java.sql.Timestamp(Long.valueOf(biometricResponse.expiryTimestamp));
            boolean isLongLivedTokenExpired = expiryTimeStamp.before(currentTimestamp);
            boolean isLastAuthAfterNow = (previousTimestamp.after(currentTimestamp));
            if ((isLongLivedTokenExpired && isLastAuthAfterNow) || LongLivedTokenData.isInvalid(buildBiometricData())) {
                return token;
            } else {
                return null;
            }
        } else {
            return token;
        }
    }
}
