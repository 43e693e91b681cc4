/*
 * Handles the reply to the wallet-only registerWallet call from submitRegistration. Both failure
 * kinds re-enable the register button, then pass to the presenter's shared handlers. On success it
 * keeps the new wallet and card on the presenter, then either starts step-up authentication or
 * completes registration.
 */
package com.sylatix.mp.checkout;

final class RegisterWalletCallback implements NewServiceCallback<RegisterWalletResponse, ErrorResponse> {


  RegisterWalletCallback(final RegisterNewAccountPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(final MasterpassError error) {
    presenter.view.setRegisterButtonClickable(true);
    RegisterNewAccountPresenter.handleFailure(presenter, error);
  }

  @Override
  public final void onErrorResponse(final ErrorResponse error) {
    presenter.view.setRegisterButtonClickable(true);
    RegisterNewAccountPresenter.handleErrorResponse(presenter, error);
  }

  @Override
  public final void onResponse(final RegisterWalletResponse response) {
    presenter.view.hideProgress();
    // Set before branching because completeRegistration reads pendingWallet and paymentCard, and a
    // step-up leaves them in place for later completion.
    presenter.pendingWallet = WalletUtils.createWalletConfig(presenter.checkoutData.walletId, response.walletDetails.walletName, response.walletDetails.logoUrl);
    presenter.paymentCard = response.paymentCardsDetails;
    // This is the same absence test as hasStepUp: a null URL, or the text "null" in any letter
    // case, means no step-up, so registration completes at once.
    if (response.stepUpUrl != null && !"null".equalsIgnoreCase(response.stepUpUrl)) {
      RegisterNewAccountPresenter.markStepUpRequired(presenter);
      presenter.view.navigateForStepUpAuthentication(response.stepUpUrl);
    } else {
      // The pairing transaction ID is passed as the preAuthToken, which becomes the added payment
      // method's ID.
      presenter.completeRegistration(response.pairingTransactionId);
    }
    // Reached on both branches, after either step-up navigation or completion.
    AnalyticsTracker.getInstance().trackWalletRegister("Success", null);
    AnalyticsTracker.getInstance().trackPaymentMethodComplete();
  }

  final RegisterNewAccountPresenter presenter;
}
