/*
 * Sends the user's registration details to the server in one of two modes and routes the reply to
 * the wallet view. Payment method mode calls registerWallet; on success it stores the wallet and
 * card, marks the session active and reports the new payment method. Checkout mode calls
 * registerAndCheckout with the merchant's cart and amount, then either sends the user to step-up
 * authentication or completes checkout. Both modes write the wallet config and cards to
 * ConfigStore, the status and wallet id to PreferencesManager, and the pairing transaction id to
 * this presenter. Every reply path hides the view's progress indicator.
 */
package com.sylatix.mp.checkout;

import java.util.Collections;

/**
 * Registers a wallet during checkout. When config.isPaymentMethod is set, a payment method is registered
 * with RegisterWalletRequest. Otherwise, wallet registration and checkout run in one call.
 */
final class WalletRegisterPresenter
{
    private static final String TAG = WalletRegisterPresenter.class.getSimpleName();
    final WalletView<WalletViewModel> view;
    private final CheckoutApiService service;
    /**
     * transactionId, checkoutResourceUrl and paymentCard are written only when the checkout reply
     * asks for step-up, which keeps them on the presenter past that navigation.
     */
    String transactionId;
    String checkoutResourceUrl;
    /**
     * Set from the server reply on success in either mode.
     */
    String pairingTransactionId;
    PaymentCard paymentCard;

    /**
     * Only records the account registration page view with analytics.
     */
    static void clearSession()
    {
        AnalyticsTracker.getInstance().trackAccountRegistrationPage();
    }

    final ConfigStore storage;
    final PreferencesManager sessionManager;
    private final MasterpassCheckoutCallback checkoutCallback;

    WalletRegisterPresenter( final WalletView<WalletViewModel> view, final CheckoutApiService service,
                              final ConfigStore store, final PreferencesManager sessionManager,
                              final MasterpassCheckoutCallback checkoutCallback )
    {
        this.view = view;
        this.service = service;
        storage = store;
        this.sessionManager = sessionManager;
        this.checkoutCallback = checkoutCallback;

    }

    /**
     * Picks the mode from config.isPaymentMethod. Both modes build the same user details from the
     * phone, name, national id, email and password fields.
     */
    final void startCheckout( final WalletViewModel config )
    {
        if ( config.isPaymentMethod )
        {
            final PhoneDetails contactInfo =
                    new PhoneDetails( config.phoneCountryCode, config.phoneNumber );
            final UserDetails userDetails =
                    new UserDetails( config.firstName, config.lastName, config.nationalId, contactInfo, config.email, config.password );

            final CardDetails cardDetails = new CardDetails( config.cardNumber, config.expiryMonth, config.expiryYear, config.securityCode, config.postalCode, config.country, null );
            final RegisterWalletRequest.Builder requestBuilder = new RegisterWalletRequest.Builder();
            requestBuilder.paymentCardDetails = cardDetails;
            requestBuilder.cardVerificationStatus = config.cardVerificationStatus;
            requestBuilder.expressCheckoutEnabled = config.expressCheckoutEnabled;
            requestBuilder.extensionPoint = null;
            // The app instance id comes from the SDK configuration, not from the view model.
            requestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
            requestBuilder.merchantName = config.merchantName;
            requestBuilder.preferredLanguage = config.preferredLanguage;
            requestBuilder.merchantCheckoutIdentifier = config.merchantCheckoutId;
            requestBuilder.userDetails = userDetails;
            // Holds the pairing transaction id when the model came through
            // WalletRegisterPairingCallback.onSuccess.
            requestBuilder.preAuthToken = config.preAuthToken;
            requestBuilder.walletId = config.walletId;
            // The merchant user id is taken from config.tenantId.
            requestBuilder.merchantUserId = config.tenantId;
            final RegisterWalletRequest request = requestBuilder.build();

            service.registerWallet( request, new NewServiceCallback<RegisterWalletResponse, ErrorResponse>()
            {
                @Override
                public void onFail( final MasterpassError error )
                {
                    // In this mode a transport failure shows its own message.
                    view.hideProgress();
                    AnalyticsTracker.getInstance().trackWalletRegister( "Failure", error.message() );
                    view.showError( error.message() );
                }

                @Override
                public void onErrorResponse( final ErrorResponse errorResponse )
                {
                    // Two analytics events are recorded here: the payment method error, and a
                    // registration failure with the first error's description.
                    AnalyticsTracker.getInstance().trackPaymentMethodError();

                    view.hideProgress();

                    AnalyticsTracker.getInstance().trackWalletRegister( "Failure",
                            errorResponse.errors.get( 0 ).description );
                    // Matching is case-insensitive, so a reasonCode of mobile_already_exists also
                    // leads to the account-detected screen, which receives the code exactly as the
                    // server sent it. Any other code shows the first error's description.
                    if ( "MOBILE_ALREADY_EXISTS".equalsIgnoreCase(
                            errorResponse.errors.get( 0 ).reasonCode ) ||
                            "EMAIL_ALREADY_EXISTS".equalsIgnoreCase( errorResponse.errors.get( 0 ).reasonCode ) )
                    {
                        view.navigateToAccountDetected( errorResponse.errors.get( 0 ).reasonCode );
                    }
                    else
                    {
                        view.showError( errorResponse.errors.get( 0 ).description );
                    }

                }

                @Override
                public void onResponse( final RegisterWalletResponse walletRegisterResponse )
                {
                    final WalletDetailsForRegistration walletDetailsForRegistration =
                            walletRegisterResponse.walletDetails;

                    // In this mode the wallet config always comes from WalletUtils, built from the
                    // view model's wallet id and the returned name and logo.
                    final WalletRegistrationDetails walletDetails =
                            WalletUtils.createWalletConfig( view.getViewModel().walletId, walletDetailsForRegistration.walletName, walletDetailsForRegistration.logoUrl );

                    storage.saveWalletConfig( walletDetails );

                    // Stores the single returned card as a one-element list, keyed by the view
                    // model's wallet id.
                    storage.savePaymentCards(
                            Collections.singletonList( walletRegisterResponse.paymentCardsDetails ),
                            view.getViewModel().walletId );

                    // Storage and session are updated before the merchant callback runs, so the
                    // stored wallet is in place when onPaymentMethodAdded is called.
                    sessionManager.setMexStatus( "ACTIVE" );

                    // The wallet id is saved, matching the key used for the cards.
                    sessionManager.setMexWallet( view.getViewModel().walletId );

                    pairingTransactionId = walletRegisterResponse.pairingTransactionId;

                    // The payment method is built from the pairing transaction id and the card
                    // number the user entered.
                    final MasterpassPaymentMethod paymentMethod = PaymentMethodFactory
                            .create( walletRegisterResponse.pairingTransactionId, config.cardNumber );
                    MasterpassCheckout.getInstance().paymentMethodCallback.onPaymentMethodAdded( paymentMethod );
                    AnalyticsTracker.getInstance().trackWalletRegister( "Success", null );
                    AnalyticsTracker.getInstance().trackPaymentMethodComplete();
                    view.hideProgress();
                    // Navigation passes no model in this mode.
                    view.navigateToNext( null );
                }
            } );

        }
        else
        {
            // The cart id, checkout id and amount come from the merchant's checkout request, not
            // from the view model.
            final MasterpassCheckoutRequest checkoutRequest = checkoutCallback.getCheckoutRequest();
            final String cartId = checkoutRequest.getCartId();

            final String checkoutId = checkoutRequest.getCheckoutId();
            // The total is divided by 100.0, so 1999 becomes 19.99; dividing by a double keeps the
            // fractional part.
            final double amountValue = checkoutRequest.getAmount().getTotal() / 100.0;
            final Amount amount = new Amount( checkoutRequest.getAmount().getCurrencyCode(),
                    amountValue );
            final PhoneDetails contactInfo =
                    new PhoneDetails( config.phoneCountryCode, config.phoneNumber );
            final UserDetails userDetails =
                    new UserDetails( config.firstName, config.lastName, config.nationalId, contactInfo, config.email, config.password );

                final CardDetails cardDetails = new CardDetails( config.cardNumber, config.expiryMonth, config.expiryYear, config.securityCode, config.postalCode, config.country, null );
                // Every transaction carries a newly created default AuthenticationOptions.
                final TransactionDetails transactionDetails = new TransactionDetails( amount, cartId, new AuthenticationOptions() );
                final WalletRegisterRequest.WalletRegisterRequestBuilder requestBuilder = new WalletRegisterRequest.WalletRegisterRequestBuilder();
                requestBuilder.paymentCardDetails = cardDetails;
                requestBuilder.expressCheckoutEnabled = config.expressCheckoutEnabled;
                requestBuilder.checkoutIdentifier = checkoutId;
                requestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
                requestBuilder.walletId = config.walletId;
                requestBuilder.cardVerificationStatus = config.cardVerificationStatus;
                requestBuilder.extensionPoint = null;
                requestBuilder.merchantUserId = config.tenantId;
                requestBuilder.preferredLanguage = config.preferredLanguage;
                requestBuilder.transactionDetails = transactionDetails;
                requestBuilder.userDetails = userDetails;
                requestBuilder.merchantName = config.merchantName;
                // In this mode the pre-auth token is sent as pairingAuthToken.
                requestBuilder.pairingAuthToken = config.preAuthToken;
                final WalletRegisterRequest request = requestBuilder.build();
            service.registerAndCheckout( request, new NewServiceCallback<WalletRegisterResponse, ErrorResponse>()
            {
                @Override
                public void onFail( final MasterpassError error )
                {
                    view.hideProgress();
                    AnalyticsTracker.getInstance().trackWalletRegister( "Failure", error.message() );
                    // Unlike the payment method path, a transport failure shows the generic
                    // network error rather than the message.
                    view.showNetworkError();
                }

                @Override
                public void onErrorResponse( final ErrorResponse errorResponse )
                {
                    // Matching is case-insensitive, but the account-detected screen receives the
                    // upper-case constant rather than the server's text: invalid_email becomes
                    // INVALID_EMAIL. Any other code shows the first error's description.
                    view.hideProgress();
                    AnalyticsTracker.getInstance()
                            .trackWalletRegister( "Failure", errorResponse.errors.get( 0 ).description );
                    if ( "INVALID_MOBILE".equalsIgnoreCase( errorResponse.errors.get( 0 ).reasonCode ) )
                    {
                        view.navigateToAccountDetected( "INVALID_MOBILE" );
                    }
                    else
                    {
                        if ( "INVALID_EMAIL".equalsIgnoreCase( errorResponse.errors.get( 0 ).reasonCode ) )
                        {
                            view.navigateToAccountDetected( "INVALID_EMAIL" );
                        }
                        else
                        {
                            view.showError( errorResponse.errors.get( 0 ).description );
                        }
                    }
                }

                @Override
                public void onResponse( final WalletRegisterResponse walletRegisterResponse )
                {
                    // Progress is hidden first here. The payment method path hides it just before
                    // navigating.
                    view.hideProgress();

                    final WalletDetailsForRegistration walletDetailsForRegistration =
                            walletRegisterResponse.walletDetails;
                    // When server endpoints are present, the config takes their sign-in,
                    // forgot-password and checkout URLs. Without them, it falls back to
                    // WalletUtils with only the id, name and logo.
                    final WalletRegistrationDetails walletDetails = walletRegisterResponse.walletServerEndpoints == null ? WalletUtils.createWalletConfig( view.getViewModel().walletId, walletDetailsForRegistration.walletName, walletDetailsForRegistration.logoUrl ) : new WalletRegistrationDetails( view.getViewModel().walletId, walletDetailsForRegistration.walletName, walletRegisterResponse.walletServerEndpoints.signInUrl, walletRegisterResponse.walletServerEndpoints.forgotPasswordUrl, walletDetailsForRegistration.logoUrl, walletRegisterResponse.walletServerEndpoints.checkoutUrl );
                    storage.saveWalletConfig( walletDetails );

                    // Stores the returned card as a one-element list under the view model's wallet
                    // id, as payment method mode does.
                    storage.savePaymentCards( Collections.singletonList( walletRegisterResponse.paymentCard ),
                            view.getViewModel().walletId );

                    sessionManager.setMexStatus( "ACTIVE" );

                    sessionManager.setMexWallet( view.getViewModel().walletId );

                    pairingTransactionId = walletRegisterResponse.pairingTransactionId;


                    AnalyticsTracker.getInstance().trackWalletRegister( "Success", null );
                    // Step-up is taken only for a non-null URL that is not the text null in any
                    // case, so NULL or null both count as absent and lead to direct completion.
                    if ( walletRegisterResponse.stepUpUrl != null && !walletRegisterResponse.stepUpUrl
                            .equalsIgnoreCase( "null" ) )
                    {
                        // These values are kept so they outlive the step-up navigation; the direct
                        // path passes them straight to checkoutCompleted instead.
                        transactionId = walletRegisterResponse.transactionId;
                        checkoutResourceUrl = walletRegisterResponse.checkoutResourceUrl;
                        view.navigateForStepUpAuthentication( walletRegisterResponse.stepUpUrl );
                        paymentCard = walletRegisterResponse.paymentCard;
                    }
                    else
                    {
                        // Completes with the server's transaction id and resource URL, plus the
                        // view model's extensionPoint.
                        view.checkoutCompleted( walletRegisterResponse.transactionId,
                                walletRegisterResponse.checkoutResourceUrl, config.extensionPoint );
                    }
                }
            } );
        }
    }
}
