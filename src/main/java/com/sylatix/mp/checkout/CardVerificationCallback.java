package com.sylatix.mp.checkout;

import android.text.TextUtils;

final class CardVerificationCallback implements NewServiceCallback<WalletLookupResponse, ErrorResponse> {

  CardVerificationCallback(final RegisterNewAccountPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(MasterpassError error) {
    // Every outcome re-enables the register button and hides progress, so the form can be
    // submitted again.
    presenter.view.setRegisterButtonClickable(true);
    AnalyticsTracker.getInstance().trackWalletLookup("Failure", error.message());
    presenter.view.hideProgress();
    presenter.view.showNetworkError();
  }

  @Override
  public final void onErrorResponse(ErrorResponse error) {
    presenter.view.setRegisterButtonClickable(true);
    // Only the first error is read. An empty list has none, and the error is shown without one.
    final String description = error.errors.isEmpty() ? null : error.errors.get(0).description;
    AnalyticsTracker.getInstance().trackWalletLookup("Failure", description);
    presenter.view.hideProgress();
    presenter.view.showError(description);
  }

  @Override
  public final void onResponse(WalletLookupResponse response) {
    // The stored session is cleared before the registration data is gathered.
    MasterpassCheckout.getInstance().clearSession(presenter.tracker.getMexWallet());
    AnalyticsTracker.getInstance().trackWalletLookup("Success", null);
    AnalyticsTracker.getInstance().trackRegistrationCompleted();

    final AddCardViewModel viewModel = RegisterNewAccountPresenter.buildAddCardViewModel(presenter, response);
    final RegisterNewAccountFragment fragment = presenter.view;

    // Collect the registration data from the card view model and the form
    final WalletViewModel.Builder builder = new WalletViewModel.Builder();
    builder.apiKey = viewModel.firstName;
    builder.environment = viewModel.lastName;
    builder.currencyCode = fragment.emailEditText.getText().toString();
    builder.merchantOrderId = fragment.dialCodes.get(fragment.dialCodeSpinner.getSelectedItemPosition());
    builder.merchantCountry = fragment.phoneEditText.getText().toString();
    builder.customData = viewModel.country;
    builder.amount = fragment.passwordEditText.getText().toString();
    builder.checkoutId = viewModel.nationalId;
    // merchantUrl carries the card number, and phoneNumber below carries the wallet ID;
    // submitRegistration, storeCard and completeRegistration read them under these names.
    builder.merchantUrl = viewModel.cardNumber;
    builder.callbackUrl = viewModel.expiryMonth;
    builder.returnUrl = viewModel.expiryYear;
    builder.locale = fragment.cvcEditText.getText().toString();
    // An empty postal code is sent as null, not as "".
    builder.sessionId = TextUtils.isEmpty(fragment.zipEditText.getText().toString()) ? null
        : fragment.zipEditText.getText().toString();
    builder.phoneNumber = viewModel.walletId;
    builder.cardholderName = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString();
    builder.shippingAddress = viewModel.cardVerificationStatus;
    builder.isRegistrationEnabled = fragment.expressCheckoutSwitch.isChecked();
    // The flow type comes from the "paymentMethod" intent extra and defaults to false when the
    // extra is absent.
    builder.isDebug = fragment.getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    presenter.checkoutData = builder.build();

    // With pairing, submission waits for the pairing callback, which submits whether pairing
    // succeeds or fails.
    if (presenter.checkoutData.isRegistrationEnabled && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
      MasterpassCheckout.getInstance().initializePairing(new RegistrationPairingCallback(this), presenter.checkoutData.isDebug);
      return;
    }
    // Without pairing, the model is copied unchanged before submitting.
    presenter.checkoutData = new WalletViewModel.Builder(presenter.checkoutData).build();
    RegisterNewAccountPresenter.submitRegistration(presenter, presenter.checkoutData);
  }

  final RegisterNewAccountPresenter presenter;
}
