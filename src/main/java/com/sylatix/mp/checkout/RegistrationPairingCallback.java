package com.sylatix.mp.checkout;

final class RegistrationPairingCallback implements ResultCallback<PairingResponse> {

  RegistrationPairingCallback(final CardVerificationCallback verifyCallback) {
    this.verifyCallback = verifyCallback;
  }

  @Override
  public final void onError(MasterpassError error) {
    // Continue the registration without pairing
    final RegisterNewAccountPresenter presenter = verifyCallback.presenter;
    final WalletViewModel.Builder builder = new WalletViewModel.Builder(presenter.checkoutData);
    // Express checkout is turned off when pairing fails, so the request goes out without it
    // and without a pairing token.
    builder.expressCheckoutEnabled = false;
    presenter.checkoutData = builder.build();
    RegisterNewAccountPresenter.submitRegistration(presenter, presenter.checkoutData);
  }

  @Override
  public final void onSuccess(PairingResponse pairingResponse) {
    final RegisterNewAccountPresenter presenter = verifyCallback.presenter;
    final WalletViewModel.Builder builder = new WalletViewModel.Builder(presenter.checkoutData);
    // The pairing transaction ID becomes the preAuthToken sent with the registration request.
    builder.preAuthToken = pairingResponse.pairingTransactionId;
    presenter.checkoutData = builder.build();
    RegisterNewAccountPresenter.submitRegistration(presenter, presenter.checkoutData);
  }

  final CardVerificationCallback verifyCallback;
}
