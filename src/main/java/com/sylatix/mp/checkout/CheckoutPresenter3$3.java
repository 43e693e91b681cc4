package com.sylatix.mp.checkout;

final class CheckoutPresenter3$3 implements NewServiceCallback<WalletRegisterResponse2, ErrorResponse> {


  CheckoutPresenter3$3(final CheckoutPresenter3 presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(final MasterpassError error) {
    presenter.view.setRegisterButtonClickable(true);
    CheckoutPresenter3.handleFailure(presenter, error);
  }

  @Override
  public final void onErrorResponse(final ErrorResponse error) {
    presenter.view.setRegisterButtonClickable(true);
    CheckoutPresenter3.handleErrorResponse(presenter, error);
  }

  @Override
  public final void onResponse(final WalletRegisterResponse2 response) {
    presenter.view.hideProgress();
    // Set before branching because completeRegistration reads pendingWallet and paymentCard, and a
    // step-up leaves them in place for later completion.
    presenter.pendingWallet = WalletConfigFactory.create(presenter.checkoutData.merchantCountry, response.walletInfo.walletName, response.walletInfo.logoUrl);
    presenter.paymentCard = response.paymentCard;
    if (response.stepUpUrl != null && !"null".equalsIgnoreCase(response.stepUpUrl)) {
      CheckoutPresenter3.markStepUpRequired(presenter);
      presenter.view.navigateForStepUpAuthentication(response.stepUpUrl);
    } else {
      presenter.completeRegistration(response.preAuthToken);
    }
    // Reached on both branches, after either step-up navigation or completion.
    WalletAnalytics.getInstance().trackWalletRegister("Success", null);
    WalletAnalytics.getInstance().trackPaymentMethodComplete();
  }

  final CheckoutPresenter3 presenter;
}
