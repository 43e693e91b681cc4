/*
 * Handles the reply to passcode verification for OtpPresenter, using the presenter's view, its
 * stores and the otp captured by verifyOtp. On success it replaces the stored cards and wallet
 * details, marks the wallet active in the preferences and navigates on. On failure it hides
 * progress and shows an error of the matching kind.
 */
package com.sylatix.mp.checkout;

import java.util.ArrayList;
import java.util.List;

/** OTP Verify callback. */
final class OtpVerifyCallback implements NewServiceCallback<PaymentCardsResponse, ErrorResponse> {

  /** The presenter. */
  final OtpPresenter presenter;

  /**
   * Instantiates a new OTP verify callback.
   */
  OtpVerifyCallback(OtpPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(MasterpassError error) {
    presenter.view.hideProgress();
    AnalyticsTracker.getInstance()
        .trackVerifyOtp("Failure", error.message());
    presenter.view.showNetworkError();
  }

  @Override
  public final void onErrorResponse(ErrorResponse error) {
    presenter.view.hideProgress();
    // Each error detail is handled in turn. Codes are tested in order, so AUTH_CODE_EXPIRED, which
    // appears in both groups, takes the inline error branch.
    for (ErrorDetail errorDetail : error.errors) {
      AnalyticsTracker.getInstance()
          .trackVerifyOtp("Failure", errorDetail.description);
      if ("INVALID_AUTHCODE".equals(errorDetail.reasonCode)
          || "AUTH_CODE_EXPIRED".equals(errorDetail.reasonCode)
          || "INVALID_AUTHCODE_LOGIN_2FA".equals(errorDetail.reasonCode)) {
        presenter.view.showInlineError();
      } else if ("SECURE_TOKEN_USAGE_EXCEED".equals(errorDetail.reasonCode)
          || "MEX_AUTHCODE_RETRY_COUNT_EXCEEDED".equals(errorDetail.reasonCode)
          || "INVALID_SECURE_TOKEN".equals(errorDetail.reasonCode)
          || "AUTH_CODE_EXPIRED".equals(errorDetail.reasonCode)) {
        presenter.view.showErrorAndNavigateToSignIn(errorDetail.description);
      } else {
        presenter.view.showError(errorDetail.description);
      }
    }
  }

  @Override
  public final void onResponse(PaymentCardsResponse response) {
    AnalyticsTracker.getInstance()
        .trackVerifyOtp("Success", null);
    List<PaymentCard> cards =
        response.paymentCards;
    // Cards of every wallet are cleared before the new list is saved, so repeated verifications do
    // not add duplicate rows.
    presenter.walletDao.deleteAllCards();
    presenter.preferences.setMexStatus("ACTIVE");
    WalletRegistrationDetails walletConfig = new WalletRegistrationDetails(presenter.otp.walletId, presenter.otp.walletName,
        presenter.otp.signInUrl, presenter.otp.forgotPasswordUrl, presenter.otp.logoUrl,
        presenter.otp.checkoutUrl);
    presenter.walletDao.saveWalletConfig(walletConfig);
    // A missing card list is saved as empty, while navigation below still passes the response's
    // own value, which may be null.
    if (cards == null) {
      cards = new ArrayList<>();
    }
    // Must come before insertCards, which reads the wallet id back from the preferences.
    presenter.preferences.setMexWallet(presenter.otp.walletId);
    presenter.walletDao.savePaymentCards(cards, presenter.preferences.getMexWallet());
    // Commits the status and wallet id set above before leaving the screen.
    presenter.preferences.commit();
    presenter.view.hideProgress();
    if (presenter.view.isAddCardFlow()) {
      presenter.view.navigateToAddCard(response.paymentCards, presenter.otp.checkoutUrl);
    } else {
      presenter.view.navigateToCardSelector(response.paymentCards, presenter.otp.checkoutUrl);
    }
  }
}
