package com.sylatix.mp.checkout;

final class CheckoutPresenter3$1$1 implements ResultCallback<PairingResponse> {

  CheckoutPresenter3$1$1(final CheckoutPresenter3$1 verifyCallback) {
    this.verifyCallback = verifyCallback;
  }

  @Override
  public final void onError(MasterpassError error) {
    // Continue the registration without pairing
    final CheckoutPresenter3 presenter = verifyCallback.presenter;
    final WalletCheckoutConfig.Builder builder = new WalletCheckoutConfig.Builder(presenter.checkoutData);
    // Registration is turned off when pairing fails, so the request goes out without the
    // registration flag and without a pairing token.
    builder.isRegistrationEnabled = false;
    presenter.checkoutData = builder.build();
    CheckoutPresenter3.submitRegistration(presenter, presenter.checkoutData);
  }

  @Override
  public final void onSuccess(PairingResponse pairingResponse) {
    final CheckoutPresenter3 presenter = verifyCallback.presenter;
    final WalletCheckoutConfig.Builder builder = new WalletCheckoutConfig.Builder(presenter.checkoutData);
    // The pairing transaction ID becomes the preAuthToken sent with the registration request.
    builder.preAuthToken = pairingResponse.pairingTransactionId;
    presenter.checkoutData = builder.build();
    CheckoutPresenter3.submitRegistration(presenter, presenter.checkoutData);
  }

  final CheckoutPresenter3$1 verifyCallback;
}
