package com.sylatix.mp.checkout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;

import java.io.ByteArrayInputStream;
import java.util.Collections;

/**
 * Presenter for the new account registration screen
 */
class CheckoutPresenter3 {

  private final String TAG = CheckoutPresenter3.class.getSimpleName();
  final RegisterNewAccountFragment view;
  final MasterpassCheckoutRequest request;
  final DataRepository checkoutService;
  private final WalletRepository cardStore;
  final PreferencesManager tracker;
  final FingerprintChecker listener;

  WalletViewModel checkoutData;                // The data required to initiate a checkout
  String mobileNumber;              // The phone number to be submitted during registration
  WalletConfig pendingWallet;       // The Wallet that was registered during this session and not yet activated on the device
  PaymentCard paymentCard;          // The card that was used to register a wallet, will be added as a payment method
  LongLivedTokenData fingerprint;    // The token data returned by a registration that still needs step-up authentication
  boolean stepUpRequired;                 // Whether step-up authentication is pending

  CheckoutPresenter3(final RegisterNewAccountFragment view, final DataRepository checkoutService, final WalletRepository cardStore, final PreferencesManager tracker, final MasterpassCheckoutRequest request, final FingerprintChecker listener) {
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

    checkoutService.verifyCard(new WalletPaymentCardRequest(new CardDetails(viewModel.cardNumber, viewModel.expiryMonth, viewModel.expiryYear, viewModel.cvv, viewModel.postalCode, viewModel.country, null), viewModel.locale, viewModel.cardVerificationStatus, viewModel.walletId), new CheckoutPresenter3$1(this));
  }

  /**
   * Handles the result of the fingerprint scan
   *
   * @param data the result of the fingerprint scan
   */
  final void handleFingerprintResult(final LongLivedTokenData data) {

    // Nothing is written to the tracker when data is null or its token is null or empty.
    if (data != null && data.token != null && !data.token.isEmpty()) {
      // Update the tracker so that the state of the device is saved
      tracker.setWalletProvider("FINGERPRINT");
      // The provider is recorded before validate runs, so if validate throws, the provider is
      // saved but the token, device ID and token type are not.
      data.validate();
      tracker.setToken(data.token);
      tracker.setDeviceId(data.deviceId);
      tracker.setTokenType(data.tokenType);
    }
  }

  /**
   * Adds the card provided in the payment flow to the user's wallet, so that it can be used again in the future.
   *
   * @param walletConfig the wallet being used to provide the card
   * @param card         the card being added as a supported payment method
   */
  final void storeCard(final WalletConfig walletConfig, final PaymentCard card) {
    // Store the wallet provider
    cardStore.saveWalletConfig(walletConfig);

    // Store the card associated with the provider
    cardStore.saveCards(Collections.singletonList(card), checkoutData.merchantCountry);

    // Update the tracker so that the state of the device is saved and future sessions can acknowledge the active
    // provider and any prior cards
    tracker.setWalletStatus("ACTIVE");
    // checkoutData must be set before storeCard is called, because merchantCountry is read from it
    // for both the saved cards and the tracker.
    tracker.setMerchantCountry(checkoutData.merchantCountry);
  }

  /**
   * Sends step completion analytics events
   */
  static void trackStepOne() {
    WalletAnalytics.getInstance().trackEnterCardPage();
  }

  static void trackStepTwo() {
    WalletAnalytics.getInstance().trackScanCardPage();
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
    final MasterpassPaymentMethod paymentMethod = PaymentMethodFactory.create(preAuthToken, checkoutData.merchantUrl.substring(checkoutData.merchantUrl.length() - 4, checkoutData.merchantUrl.length()));
    // pendingWallet, paymentCard and checkoutData must already be set. The payment method takes
    // the last four characters of merchantUrl; a 16-character value yields characters 12 to 15,
    // and a value shorter than 4 throws before this callback runs.
    MasterpassCheckout.getInstance().paymentMethodCallback.onPaymentMethodAdded(paymentMethod);

    // Success is recorded only after storing and notifying; an exception above skips both events.
    WalletAnalytics.getInstance().trackWalletRegister("Success", null);
    WalletAnalytics.getInstance().trackPaymentMethodComplete();

    // Navigate to the MasterPass SDK's checkout flow
    view.navigateToNext(null);
  }

  /**
   * Builds the card view model enriched with the wallet details returned by the card verification
   */
  static AddCardViewModel buildAddCardViewModel(final CheckoutPresenter3 presenter, final WalletLookupResponse response) {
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
    builder.termsConditionsUrl = walletDetails.getTermsAndConditionsUrl();
    builder.passwordPolicyDetails = walletDetails.getPasswordPolicyDetails();
    builder.cardVerificationStatus = walletDetails.getCardVerificationStatus();
    builder.merchantDomainName = MasterpassCheckout.getInstance().sdkConfig.merchantDomainName;
    return builder.build();
  }

  /**
   * Registers the wallet only, or registers it and checks out in one request
   */
  static void submitRegistration(final CheckoutPresenter3 presenter, final WalletViewModel data) {
    // isDebug sends the wallet-only registerWallet call, answered by CheckoutPresenter3$3.
    // Otherwise registration and checkout go in one registerAndCheckout call, answered by
    // CheckoutPresenter3$2.
    if (data.isDebug) {
      final PhoneNumber phoneNumber = new PhoneNumber(data.phoneCountryCode, data.phoneNumber);
      final ConsumerDetails consumerDetails = new ConsumerDetails(data.firstName, data.lastName, data.email, phoneNumber, data.password, data.passwordConfirmation);
      final CardDetails cardDetails = new CardDetails(data.merchantUrl, data.expiryMonth, data.expiryYear, data.cvv, data.postalCode, data.billingCountry, null);

      final WalletRegisterRequest2.Builder builder = new WalletRegisterRequest2.Builder();
      builder.cardDetails = cardDetails;
      builder.programId = data.programId;
      builder.registrationEnabled = data.isRegistrationEnabled;
      builder.additionalData = null;
      builder.merchantDomainName = MasterpassCheckout.getInstance().sdkConfig.merchantDomainName;
      builder.locale = data.locale;
      builder.language = data.language;
      builder.countryCode = data.countryCode;
      builder.consumerDetails = consumerDetails;
      builder.preAuthToken = data.preAuthToken;
      builder.merchantCountry = data.merchantCountry;
      builder.email = data.email;
      builder.currency = data.currency;
      presenter.checkoutService.registerWallet(builder.build(), new CheckoutPresenter3$3(presenter));
      return;
    }

    final String cartId = presenter.request.getCartId();
    final String checkoutId = presenter.request.getCheckoutId();
    // getTotal is divided by 100 into a double, so 1999 becomes 19.99; the currency code passes
    // through unchanged.
    final double total = presenter.request.getAmount().getTotal() / 100.0;
    final Amount amount = new Amount(presenter.request.getAmount().getCurrencyCode(), total);
    final PhoneNumber phoneNumber = new PhoneNumber(data.phoneCountryCode, data.phoneNumber);
    final ConsumerDetails consumerDetails = new ConsumerDetails(data.firstName, data.lastName, data.email, phoneNumber, data.password, data.passwordConfirmation);
    final CardDetails cardDetails = new CardDetails(data.merchantUrl, data.expiryMonth, data.expiryYear, data.cvv, data.postalCode, data.billingCountry, null);
    final CheckoutRequest3 checkoutRequest = new CheckoutRequest3(amount, cartId, new AuthenticationOptions());

    final WalletRegisterRequest.Builder builder = new WalletRegisterRequest.Builder();
    builder.cardDetails = cardDetails;
    builder.registrationEnabled = data.isRegistrationEnabled;
    builder.checkoutId = checkoutId;
    builder.merchantDomainName = MasterpassCheckout.getInstance().sdkConfig.merchantDomainName;
    builder.merchantCountry = data.merchantCountry;
    builder.programId = data.programId;
    builder.additionalData = null;
    builder.currency = data.currency;
    builder.language = data.language;
    builder.checkoutRequest = checkoutRequest;
    builder.consumerDetails = consumerDetails;
    builder.locale = data.locale;
    builder.email = data.email;
    builder.preAuthToken = data.preAuthToken;
    // Unlike the other fields, the mobile number comes from the presenter field, not from data.
    builder.mobileNumber = presenter.mobileNumber;
    presenter.checkoutService.registerAndCheckout(builder.build(), new CheckoutPresenter3$2(presenter));
  }

  static boolean hasStepUp(final WalletRegisterResponse response) {
    // A step-up URL counts as absent when it is null or is the literal text "null" in any letter
    // case.
    if (response.stepUpUrl != null && !response.stepUpUrl.equalsIgnoreCase("null")) {
      return true;
    }
    return false;
  }

  static boolean markStepUpRequired(final CheckoutPresenter3 presenter) {
    // Sets the pending flag and always returns true.
    presenter.stepUpRequired = true;
    return true;
  }

  static void handleErrorResponse(final CheckoutPresenter3 presenter, final ErrorResponse error) {
    // error.errors must hold at least one entry; an empty list throws IndexOutOfBoundsException
    // after progress is already hidden.
    presenter.view.hideProgress();
    WalletAnalytics.getInstance().trackWalletRegister("Failure", error.errors.get(0).message);
    // Only INVALID_MOBILE and INVALID_EMAIL, compared ignoring case, lead to the account-detected
    // screen. Every other code is shown as an inline error.
    if (!"INVALID_MOBILE".equalsIgnoreCase(error.errors.get(0).code) && !"INVALID_EMAIL".equalsIgnoreCase(error.errors.get(0).code)) {
      presenter.view.showError(error.errors.get(0).message);
      return;
    }
    // The phone number or email already belongs to an account
    presenter.view.navigateToAccountDetected(error.errors.get(0).code);
  }

  static void handleFailure(final CheckoutPresenter3 presenter, final MasterpassError error) {
    presenter.view.hideProgress();
    WalletAnalytics.getInstance().trackWalletRegister("Failure", error.message());
    presenter.view.showNetworkError();
  }

  /**
   * Renders the SVG wallet logo into a bitmap and displays it
   */
  static void showLogo(final CheckoutPresenter3 presenter, final String response) throws CheckoutException {
    // getBytes uses the platform default charset.
    final byte[] bytes = response.getBytes();
    final SVG svg = SVG.a(new ByteArrayInputStream(bytes));
    final PictureDrawable pictureDrawable = new PictureDrawable(svg.a());
    // createBitmap throws IllegalArgumentException when the drawable reports a width or height of
    // zero or less.
    final Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawPicture(pictureDrawable.getPicture());
    presenter.view.displayLogo(bitmap);
  }
}
