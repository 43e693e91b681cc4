/*
 * Drives the one time passcode screen. sendOtp asks the service to send or resend a code and
 * reports the outcome to the view, and verifyOtp submits the typed code and hands the reply to
 * OtpVerifyCallback. Both methods first copy the view model into the otp field, which the
 * callbacks and OtpVerifyCallback read later, so it must be set before any reply arrives. The
 * responded flag turns true after the first reply of any kind and marks later sends as resends.
 */
package com.sylatix.mp.checkout;

import java.util.Objects;

/**
 * Presenter for the one time passcode view.
 */
final class OtpPresenter {

  /** The view. */
  final OtpView<Otp> view;

  /** The service. */
  final CheckoutApiService service;

  /** The wallet DAO. */
  final ConfigStore walletDao;

  /** The preferences the verified wallet is stored in. */
  final PreferencesManager preferences;

  /** The OTP view model. */
  Otp otp;

  /** Whether a send OTP response has been received. */
  boolean responded;

  /**
   * Instantiates a new OTP presenter.
   *
   * @param view the view
   */
  OtpPresenter(OtpView<Otp> view, CheckoutApiService service, ConfigStore walletDao,
      PreferencesManager preferences) {
    this.view = view;
    this.service = service;
    this.walletDao = walletDao;
    this.preferences = preferences;
  }

  /**
   * Resend OTP.
   */
  final void sendOtp(final boolean isResend) {
    otp = view.getViewModel();
    view.showProgress();

    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
    AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
    event.addValue("merchant.action.name", "Text Me Again");
    event.addValue("merchant.action.type", "One Time Passcode");
    analyticsTracker.analyticsManager.track(event);
    OtpRequest.Builder otpRequestBuilder = new OtpRequest.Builder();
    // The merchant app instance id comes from the global checkout configuration, not from the view
    // model.
    otpRequestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
    otpRequestBuilder.secureToken = otp.secureToken;
    otpRequestBuilder.walletId = otp.walletId;
    otpRequestBuilder.preferredLanguage = otp.preferredLanguage;
    // Objects.equals tolerates a null channel. Only "phone" selects SMS, and anything else, null
    // included, selects EMAIL.
    otpRequestBuilder.channel = Objects.equals(otp.deliveryChannel, "phone") ? "SMS" : "EMAIL";
    // The server flag follows whether any earlier reply came in, not the isResend argument: the
    // first call sends false and later ones send true.
    otpRequestBuilder.resendOtp = responded;
    OtpRequest otpRequest = otpRequestBuilder.build();
    service.sendOtp(otpRequest, otp.sendUrl, new NewServiceCallback<OtpResponse, ErrorResponse>() {
      @Override
      public void onResponse(OtpResponse response) {
        responded = true;
        AnalyticsTracker.getInstance().trackSendOtp("Success", null);
        view.hideProgress();
        // isResend only changes which text is shown after success.
        if (isResend) {
          view.switchTextViews();
        }
        view.updateMaskedTextView(response.maskedRecipient);
      }

      @Override
      public void onFail(MasterpassError masterpassError) {
        responded = true;
        AnalyticsTracker.getInstance().trackSendOtp("Failure", masterpassError.message());
        view.hideProgress();
        view.showNetworkError();
        view.switchOTPReceiver();
      }

      @Override
      public void onErrorResponse(ErrorResponse error) {
        responded = true;
        if (view.isAddPaymentFlow()) {
          AnalyticsTracker.getInstance().trackPaymentMethodError();
        }
        view.hideProgress();
        // Each error detail is tracked and shown in turn, so several details give several prompts.
        // A token or retry-limit code sends the user back to sign in.
        for (ErrorDetail errorDetail : error.errors) {
          AnalyticsTracker.getInstance()
              .trackSendOtp("Failure", errorDetail.description);
          if ("INVALID_SECURE_TOKEN".equals(errorDetail.reasonCode)
              || "MEX_AUTHCODE_RETRY_COUNT_EXCEEDED".equals(errorDetail.reasonCode)
              || "SECURE_TOKEN_USAGE_EXCEED".equals(errorDetail.reasonCode)) {
            view.showErrorAndNavigateToSignIn(errorDetail.description);
          } else {
            view.showError(errorDetail.description);
          }
        }
        // Runs once after all details, whatever their codes.
        view.switchOTPReceiver();
      }
    });
  }

  /**
   * Verifies the passcode typed in, at the verify URL of the view model. OtpVerifyCallback stores
   * the wallet and moves on when it is accepted.
   */
  final void verifyOtp() {
    otp = view.getViewModel();
    view.showProgress();
    OtpVerificationRequest.OtpVerificationRequestBuilder requestBuilder =
        new OtpVerificationRequest.OtpVerificationRequestBuilder();
    requestBuilder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
    requestBuilder.preferredLanguage = otp.preferredLanguage;
    requestBuilder.secureToken = otp.secureToken;
    requestBuilder.walletId = otp.walletId;
    requestBuilder.otpValue = otp.passcode;
    // OtpVerifyCallback reads this presenter's view, otp, walletDao and preferences when the reply
    // comes.
    service.verifyOtp(requestBuilder.build(), otp.verifyUrl, new OtpVerifyCallback(this));
  }
}
