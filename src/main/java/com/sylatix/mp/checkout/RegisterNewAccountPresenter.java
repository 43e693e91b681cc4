package com.sylatix.mp.checkout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayInputStream;
import java.util.Collections;

/**
 * Presenter for the new account registration screen
 */
class RegisterNewAccountPresenter {

  private final String TAG = RegisterNewAccountPresenter.class.getSimpleName();
  final RegisterNewAccountFragment view;
  final MasterpassCheckoutRequest request;
  final CheckoutApiService checkoutService;
  private final ConfigStore cardStore;
  final PreferencesManager tracker;
  final FingerprintChecker listener;

  WalletViewModel checkoutData;                // The data required to initiate a checkout
  String fingerprintPublicKey;              // The enrolled fingerprint key to be submitted during registration
  WalletRegistrationDetails pendingWallet;       // The Wallet that was registered during this session and not yet activated on the device
  PaymentCard paymentCard;          // The card that was used to register a wallet, will be added as a payment method
  LongLivedTokenData fingerprint;    // The token data returned by a registration that still needs step-up authentication
  boolean stepUpRequired;                 // Whether step-up authentication is pending

  RegisterNewAccountPresenter(final RegisterNewAccountFragment view, final CheckoutApiService checkoutService, final ConfigStore cardStore, final PreferencesManager tracker, final MasterpassCheckoutRequest request, final FingerprintChecker listener) {
    this.view = view;
    this.checkoutService = checkoutService;
    this.cardStore = cardStore;
    this.tracker = tracker;
    this.request = request;
    this.listener = listener;
  }

  /**
   * Verifies the card entered on the registration form
   */
  final void verifyCard() {
    // Progress stays shown until the verify callback hides it on success, error or failure.
    view.showProgress();

    final AddCardViewModel viewModel = view.buildRegistrationRequest();

    checkoutService.lookupWallet(new WalletLookupRequest(new CardDetails(viewModel.cardNumber, viewModel.expiryMonth, viewModel.expiryYear, viewModel.securityCode, viewModel.postalCode, viewModel.country, null), viewModel.merchantCheckoutId, viewModel.preferredLanguage, viewModel.clientId), new CardVerificationCallback(this));
  }

  /**
   * Handles the result of the fingerprint scan
   *
   * @param data the result of the fingerprint scan
   */
  final void handleFingerprintResult(final LongLivedTokenData data) {

    // Nothing is written to the tracker when data is null or its token is null or empty.
    if (data != null && data.encryptedLongLivedToken != null && !data.encryptedLongLivedToken.isEmpty()) {
      // Update the tracker so that the state of the device is saved
      tracker.setRememberCheckoutPreference("FINGERPRINT");
      // The provider is recorded before validate runs, so if validate throws, the provider is
      // saved but the token, device ID and token type are not.
      data.updateTimestamps();
      tracker.setFingerprintLongLiveToken(data.encryptedLongLivedToken);
      tracker.setFingerprintLongLiveTokenExpiry(data.expiryTimestamp);
      tracker.setFingerprintLongLiveTokenThreshold(data.thresholdTimestamp);
    }
  }

  /**
   * Adds the card provided in the payment flow to the user's wallet, so that it can be used again in the future.
   *
   * @param walletConfig the wallet being used to provide the card
   * @param card         the card being added as a supported payment method
   */
  final void storeCard(final WalletRegistrationDetails walletConfig, final PaymentCard card) {
    // Store the wallet provider
    cardStore.saveWalletConfig(walletConfig);

    // Store the card associated with the provider
    cardStore.savePaymentCards(Collections.singletonList(card), checkoutData.walletId);

    // Update the tracker so that the state of the device is saved and future sessions can acknowledge the active
    // provider and any prior cards
    tracker.setMexStatus("ACTIVE");
    // checkoutData must be set before storeCard is called, because the wallet id is read from it
    // for both the saved cards and the tracker.
    tracker.setMexWallet(checkoutData.walletId);
  }

  /**
   * Sends step completion analytics events
   */
  static void trackStepOne() {
    AnalyticsTracker.getInstance().trackEnterCardPage();
  }

  static void trackStepTwo() {
    AnalyticsTracker.getInstance().trackScanCardPage();
  }

  /**
   * Completes the registration flow after pairing has been performed (if applicable)
   *
   * @param preAuthToken the token granted by registration, to be used for checkout
   */
  final void completeRegistration(final String preAuthToken) {
    // Add the wallet and the card as valid sources
    storeCard(pendingWallet, paymentCard);

    // Communicate to the MasterPass SDK that the new card has been added successfully
    final MasterpassPaymentMethod paymentMethod = PaymentMethodFactory.create(preAuthToken, checkoutData.cardNumber.substring(checkoutData.cardNumber.length() - 4, checkoutData.cardNumber.length()));
    // pendingWallet, paymentCard and checkoutData must already be set. The payment method takes
    // the last four characters of cardNumber; a 16-character value yields characters 12 to 15,
    // and a value shorter than 4 throws before this callback runs.
    MasterpassCheckout.getInstance().paymentMethodCallback.onPaymentMethodAdded(paymentMethod);

    // Success is recorded only after storing and notifying; an exception above skips both events.
    AnalyticsTracker.getInstance().trackWalletRegister("Success", null);
    AnalyticsTracker.getInstance().trackPaymentMethodComplete();

    // Navigate to the MasterPass SDK's checkout flow
    view.navigateToNext(null);
  }

  /**
   * Builds the card view model enriched with the wallet details returned by the card verification
   */
  static AddCardViewModel buildAddCardViewModel(final RegisterNewAccountPresenter presenter, final WalletLookupResponse response) {
    // response.walletDetails must be non-null, since every field below is read from it.
    final WalletDetails walletDetails = response.walletDetails;

    // The form is read again here, so the lookup's wallet fields overlay the form's current
    // values.
    final AddCardViewModel.Builder builder = new AddCardViewModel.Builder(presenter.view.buildRegistrationRequest());
    builder.walletId = walletDetails.getWalletId();
    builder.walletName = walletDetails.getWalletName();
    builder.logoUrl = walletDetails.getLogoUrl();
    builder.description = walletDetails.getDescription();
    builder.privacyPolicyUrl = walletDetails.getPrivacyPolicyUrl();
    builder.termsAndConditionsUrl = walletDetails.getTermsAndConditionsUrl();
    builder.passwordPolicy = walletDetails.getPasswordPolicyDetails();
    builder.cardVerificationStatus = walletDetails.getCardVerificationStatus();
    builder.merchantDomainName = MasterpassCheckout.getInstance().sdkConfig.merchantDomainName;
    return builder.build();
  }

  /**
   * Registers the wallet only, or registers it and checks out in one request
   */
  static void submitRegistration(final RegisterNewAccountPresenter presenter, final WalletViewModel data) {
    // isPaymentMethod sends the wallet-only registerWallet call, answered by RegisterWalletCallback.
    // Otherwise registration and checkout go in one registerAndCheckout call, answered by
    // RegisterAndCheckoutCallback.
    if (data.isPaymentMethod) {
      final PhoneDetails phoneNumber = new PhoneDetails(data.phoneCountryCode, data.phoneNumber);
      final UserDetails consumerDetails = new UserDetails(data.firstName, data.lastName, data.nationalId, phoneNumber, data.email, data.password);
      final CardDetails cardDetails = new CardDetails(data.cardNumber, data.expiryMonth, data.expiryYear, data.securityCode, data.postalCode, data.country, null);

      final RegisterWalletRequest.Builder builder = new RegisterWalletRequest.Builder();
      builder.paymentCardDetails = cardDetails;
      builder.cardVerificationStatus = data.cardVerificationStatus;
      builder.expressCheckoutEnabled = data.expressCheckoutEnabled;
      builder.extensionPoint = null;
      builder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
      builder.merchantName = data.merchantName;
      builder.preferredLanguage = data.preferredLanguage;
      builder.merchantUserId = data.tenantId;
      builder.userDetails = consumerDetails;
      builder.preAuthToken = data.preAuthToken;
      builder.walletId = data.walletId;
      builder.merchantCheckoutIdentifier = data.merchantCheckoutId;
      builder.nationalId = data.nationalId;
      presenter.checkoutService.registerWallet(builder.build(), new RegisterWalletCallback(presenter));
      return;
    }

    final String cartId = presenter.request.getCartId();
    final String checkoutId = presenter.request.getCheckoutId();
    // getTotal is divided by 100 into a double, so 1999 becomes 19.99; the currency code passes
    // through unchanged.
    final double total = presenter.request.getAmount().getTotal() / 100.0;
    final Amount amount = new Amount(presenter.request.getAmount().getCurrencyCode(), total);
    final PhoneDetails phoneNumber = new PhoneDetails(data.phoneCountryCode, data.phoneNumber);
    final UserDetails consumerDetails = new UserDetails(data.firstName, data.lastName, data.nationalId, phoneNumber, data.email, data.password);
    final CardDetails cardDetails = new CardDetails(data.cardNumber, data.expiryMonth, data.expiryYear, data.securityCode, data.postalCode, data.country, null);
    final TransactionDetails checkoutRequest = new TransactionDetails(amount, cartId, new AuthenticationOptions());

    final WalletRegisterRequest.WalletRegisterRequestBuilder builder = new WalletRegisterRequest.WalletRegisterRequestBuilder();
    builder.paymentCardDetails = cardDetails;
    builder.expressCheckoutEnabled = data.expressCheckoutEnabled;
    builder.checkoutIdentifier = checkoutId;
    builder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
    builder.walletId = data.walletId;
    builder.cardVerificationStatus = data.cardVerificationStatus;
    builder.extensionPoint = null;
    builder.merchantUserId = data.tenantId;
    builder.preferredLanguage = data.preferredLanguage;
    builder.transactionDetails = checkoutRequest;
    builder.userDetails = consumerDetails;
    builder.merchantName = data.merchantName;
    builder.nationalId = data.nationalId;
    builder.pairingAuthToken = data.preAuthToken;
    // Unlike the other fields, the enrolled fingerprint key comes from the presenter field, not from data.
    builder.publicKey = presenter.fingerprintPublicKey;
    presenter.checkoutService.registerAndCheckout(builder.build(), new RegisterAndCheckoutCallback(presenter));
  }

  static boolean hasStepUp(final WalletRegisterResponse response) {
    // A step-up URL counts as absent when it is null or is the literal text "null" in any letter
    // case.
    if (response.stepUpUrl != null && !response.stepUpUrl.equalsIgnoreCase("null")) {
      return true;
    }
    return false;
  }

  static boolean markStepUpRequired(final RegisterNewAccountPresenter presenter) {
    // Sets the pending flag and always returns true.
    presenter.stepUpRequired = true;
    return true;
  }

  static void handleErrorResponse(final RegisterNewAccountPresenter presenter, final ErrorResponse error) {
    // error.errors must hold at least one entry; an empty list throws IndexOutOfBoundsException
    // after progress is already hidden.
    presenter.view.hideProgress();
    AnalyticsTracker.getInstance().trackWalletRegister("Failure", error.errors.get(0).description);
    // Only INVALID_MOBILE and INVALID_EMAIL, compared ignoring case, lead to the account-detected
    // screen. Every other code is shown as an inline error.
    if (!"INVALID_MOBILE".equalsIgnoreCase(error.errors.get(0).reasonCode) && !"INVALID_EMAIL".equalsIgnoreCase(error.errors.get(0).reasonCode)) {
      presenter.view.showError(error.errors.get(0).description);
      return;
    }
    // The phone number or email already belongs to an account
    presenter.view.navigateToAccountDetected(error.errors.get(0).reasonCode);
  }

  static void handleFailure(final RegisterNewAccountPresenter presenter, final MasterpassError error) {
    presenter.view.hideProgress();
    AnalyticsTracker.getInstance().trackWalletRegister("Failure", error.message());
    presenter.view.showNetworkError();
  }

  /**
   * Renders the SVG wallet logo into a bitmap and displays it
   */
  static void showLogo(final RegisterNewAccountPresenter presenter, final String response) throws SVGParseException {
    // getBytes uses the platform default charset.
    final byte[] bytes = response.getBytes();
    final SVG svg = SVG.getFromInputStream(new ByteArrayInputStream(bytes));
    final PictureDrawable pictureDrawable = new PictureDrawable(svg.renderToPicture());
    // createBitmap throws IllegalArgumentException when the drawable reports a width or height of
    // zero or less.
    final Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawPicture(pictureDrawable.getPicture());
    presenter.view.displayLogo(bitmap);
  }
}
