/*
 * Handles the registerAndCheckout result. Failures re-enable the register button and defer to the
 * presenter's shared failure handlers. A success either completes checkout at once or, when a
 * step-up URL is present, navigates to step-up authentication, storing the card now if a
 * transaction id came back and otherwise parking the wallet, card and token in the presenter.
 */
package com.sylatix.mp.checkout;

final class RegisterAndCheckoutCallback implements NewServiceCallback<WalletRegisterResponse, ErrorResponse> {

  RegisterAndCheckoutCallback(final RegisterNewAccountPresenter presenter) {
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
  public final void onResponse(final WalletRegisterResponse response) {
    presenter.view.hideProgress();
    // Reads checkoutData.walletId, so checkoutData must have been set, as the card verification
    // callback does before submitting.
    final WalletRegistrationDetails walletConfig = WalletUtils.createWalletConfig(presenter.checkoutData.walletId, response.walletDetails.walletName, response.walletDetails.logoUrl);
    AnalyticsTracker.getInstance().trackWalletRegister("Success", null);
    // hasStepUp is true only for a non-null stepUpUrl that is not the text "null" in any letter
    // case.
    if (RegisterNewAccountPresenter.hasStepUp(response)) {
      if (response.transactionId != null) {
        presenter.view.updateCheckoutData(response.transactionId, response.checkoutResourceUrl, response.pairingTransactionId);
        presenter.storeCard(walletConfig, response.paymentCard);
        // Saves the token only when its encrypted long-lived token is non-empty.
        presenter.handleFingerprintResult(response.biometricResponse);
      } else {
        // Keep the results until the step-up authentication has finished
        presenter.pendingWallet = walletConfig;
        presenter.fingerprint = response.biometricResponse;
        presenter.paymentCard = response.paymentCard;
        RegisterNewAccountPresenter.markStepUpRequired(presenter);
      }
      presenter.view.navigateForStepUpAuthentication(response.stepUpUrl);
      return;
    }
    presenter.storeCard(walletConfig, response.paymentCard);
    presenter.handleFingerprintResult(response.biometricResponse);
    presenter.view.checkoutCompleted(response.transactionId, response.checkoutResourceUrl, response.pairingTransactionId);
  }

  final RegisterNewAccountPresenter presenter;
}
