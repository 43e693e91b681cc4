package com.sylatix.mp.checkout;

import android.text.TextUtils;

final class CheckoutPresenter3$1 implements NewServiceCallback<WalletLookupResponse, ErrorResponse> {

  CheckoutPresenter3$1(final CheckoutPresenter3 presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(MasterpassError error) {
    // Every outcome re-enables the register button and hides progress, so the form can be
    // submitted again.
    presenter.view.setRegisterButtonClickable(true);
    WalletAnalytics.getInstance().trackWalletLookup("Failure", error.message());
    presenter.view.hideProgress();
    presenter.view.showNetworkError();
  }

  @Override
  public final void onErrorResponse(ErrorResponse error) {
    presenter.view.setRegisterButtonClickable(true);
    // Only the first error is read, so the list must not be empty.
    WalletAnalytics.getInstance().trackWalletLookup("Failure", error.errors.get(0).message);
    presenter.view.hideProgress();
    presenter.view.showError(error.errors.get(0).message);
  }

  @Override
  public final void onResponse(WalletLookupResponse response) {
    // The stored session is cleared before the registration data is gathered.
    MasterpassCheckout.getInstance().clearSession(presenter.tracker.getSession());
    WalletAnalytics.getInstance().trackWalletLookup("Success", null);
    WalletAnalytics.getInstance().trackRegistrationCompleted();

    final AddCardViewModel viewModel = CheckoutPresenter3.buildAddCardViewModel(presenter, response);
    final RegisterNewAccountFragment fragment = presenter.view;

    // Collect the registration data from the card view model and the form
    final WalletViewModel.ViewModelBuilder builder = new WalletViewModel.ViewModelBuilder();
    builder.firstName = viewModel.firstName;
    builder.lastName = viewModel.lastName;
    builder.email = viewModel.email;
    // phonePrefixes and dialingCodes are indexed by the same spinner position, so both lists must
    // stay aligned with the spinner entries.
    builder.phoneCountryCode = fragment.phonePrefixes.get(fragment.countrySpinner.getSelectedItemPosition())
        + fragment.dialingCodes.get(fragment.countrySpinner.getSelectedItemPosition());
    builder.phoneNumber = fragment.phoneInput.getText().toString();
    builder.country = viewModel.country;
    builder.password = fragment.passwordInput.getText().toString();
    builder.passwordConfirmation = fragment.confirmPasswordInput.getText().toString();
    // merchantUrl carries the card number, and merchantCountry below carries the wallet ID;
    // submitRegistration, storeCard and completeRegistration read them under these names.
    builder.merchantUrl = viewModel.cardNumber;
    builder.expiryMonth = viewModel.expiryMonth;
    builder.expiryYear = viewModel.expiryYear;
    builder.cvv = fragment.cvvInput.getText().toString();
    // An empty postal code is sent as null, not as "".
    builder.postalCode = TextUtils.isEmpty(fragment.postalCodeInput.getText().toString()) ? null
        : fragment.postalCodeInput.getText().toString();
    builder.merchantDomainName = MasterpassCheckout.getInstance().sdkConfig.merchantDomainName;
    builder.merchantCountry = viewModel.walletId;
    builder.locale = fragment.selectedCountry.locale;
    builder.countryCode = fragment.selectedCountry.countryCode;
    builder.language = fragment.selectedCountry.language;
    builder.programId = viewModel.programId;
    // The consent flags are fixed here; this screen offers no choice for them.
    builder.privacyPolicyAccepted = true;
    builder.termsAccepted = true;
    builder.marketingOptIn = false;
    builder.isRegistrationEnabled = fragment.registrationCheckBox.isChecked();
    builder.currency = fragment.selectedCountry.currency;
    // The flow type comes from the "paymentMethod" intent extra and defaults to false when the
    // extra is absent.
    builder.isPaymentMethodFlow = fragment.getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    builder.countryCode = fragment.selectedCountry.countryCode;
    presenter.checkoutData = builder.build();

    // With pairing, submission waits for the pairing callback, which submits whether pairing
    // succeeds or fails.
    if (presenter.checkoutData.isRegistrationEnabled && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
      MasterpassCheckout.getInstance().initializePairing(new CheckoutPresenter3$1$1(this), presenter.checkoutData.isDebug);
      return;
    }
    // Without pairing, the model is copied unchanged before submitting.
    presenter.checkoutData = new WalletViewModel.ViewModelBuilder(presenter.checkoutData).build();
    CheckoutPresenter3.submitRegistration(presenter, presenter.checkoutData);
  }

  final CheckoutPresenter3 presenter;
}
