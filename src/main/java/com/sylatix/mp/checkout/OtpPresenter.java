package com.sylatix.mp.checkout;

import java.util.Objects;

/**
 * Presenter for the one time passcode view.
 */
final class OtpPresenter {

  /** The view. */
  final OtpView<Otp> view;

  /** The service. */
  final DataRepository service;

  /** The wallet DAO. */
  final WalletRepository walletDao;

  /** The config. */
  final PreferencesManager config;

  /** The OTP view model. */
  Otp otp;

  /** Whether a send OTP response has been received. */
  boolean responded;

  /**
   * Instantiates a new OTP presenter.
   *
   * @param view the view
   */
  OtpPresenter(OtpView<Otp> view, DataRepository service, WalletRepository walletDao,
      PreferencesManager configuration) {
    this.view = view;
    this.service = service;
    this.walletDao = walletDao;
    this.config = configuration;
  }

  /**
   * Resend OTP.
   */
  final void resendOtp(final boolean isResend) {
    // The view model is read fresh on every call, so changes made in the view since the last send
    // are used.
    otp = view.getViewModel();
    view.showProgress();

    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
    AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
    event.addValue("merchant.action.name", "Text Me Again");
    event.addValue("merchant.action.type", "One Time Passcode");
    analyticsTracker.analytics.track(event);
    OtpRequest.Builder otpRequestBuilder = new OtpRequest.Builder();
    otpRequestBuilder.checkoutId = MasterpassCheckout.getInstance().sdkConfig.checkoutId;
    otpRequestBuilder.authCode = otp.authCode;
    otpRequestBuilder.walletId = otp.walletId;
    otpRequestBuilder.consumerWalletUrl = otp.consumerWalletUrl;
    // Only "phone" maps to SMS. Any other value, including null, sends by email.
    otpRequestBuilder.otpMedium = Objects.equals(otp.otpMedium, "phone") ? "SMS" : "EMAIL";
    // False for the first request and true after any reply, whether success, error or failure.
    otpRequestBuilder.responded = responded;
    OtpRequest otpRequest = otpRequestBuilder.build();
    service.sendOtp(otpRequest, otp.authToken, new NewServiceCallback<OtpResponse, ErrorResponse>() {
      @Override
      public void onResponse(OtpResponse response) {
        // Set in all three outcomes so the next request carries responded=true.
        responded = true;
        AnalyticsTracker.getInstance().trackSendOtp("Success", null);
        view.hideProgress();
        // Only a resend switches the text views. The first send just shows the masked destination.
        if (isResend) {
          view.switchTextViews();
        }
        view.updateMaskedTextView(response.maskedData);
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
        // Each detail is tracked and shown on its own, so several details show several errors. An
        // empty list shows nothing but still switches the receiver, and a null list throws.
        for (ErrorDetail errorDetail : error.errors) {
          AnalyticsTracker.getInstance()
              .trackSendOtp("Failure", errorDetail.description);
          // These reason codes send the user back to sign-in. Any other code is shown in place.
          if ("INVALID_SECURE_TOKEN".equals(errorDetail.reasonCode)
              || "MEX_AUTHCODE_RETRY_COUNT_EXCEEDED".equals(errorDetail.reasonCode)
              || "SECURE_TOKEN_USAGE_EXCEED".equals(errorDetail.reasonCode)) {
            view.showErrorAndNavigateToSignIn(errorDetail.description);
          } else {
            view.showError(errorDetail.description);
          }
        }
        view.switchOTPReceiver();
      }
    });
  }
}
