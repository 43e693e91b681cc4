/*
 * Handles the card verification (wallet lookup) result for a RegisterNewAccountPresenter and moves
 * registration forward. Failures and error responses re-enable the register button, record a
 * failed lookup, hide progress and show a network or service error. On success it merges the
 * looked-up wallet details with the form fields into a WalletViewModel kept in the presenter's
 * checkoutData, which later steps read. It then either starts pairing or submits the registration.
 */
package com.sylatix.mp.checkout;

import android.text.TextUtils;

final class CardVerificationCallback implements NewServiceCallback<WalletLookupResponse, ErrorResponse> {

  CardVerificationCallback(final RegisterNewAccountPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onFail(MasterpassError error) {
    presenter.view.setRegisterButtonClickable(true);
    // error.message() is recorded as the failure detail; the button is re-enabled first so the
    // user can retry once the error is shown.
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
    // The session of the wallet id saved in preferences is cleared before the new registration
    // data is built.
    MasterpassCheckout.getInstance().clearSession(presenter.tracker.getMexWallet());
    AnalyticsTracker.getInstance().trackWalletLookup("Success", null);
    AnalyticsTracker.getInstance().trackRegistrationCompleted();

    final AddCardViewModel viewModel = RegisterNewAccountPresenter.buildAddCardViewModel(presenter, response);
    final RegisterNewAccountFragment fragment = presenter.view;

    // Collect the registration data from the card view model and the form
    final WalletViewModel.Builder builder = new WalletViewModel.Builder();
    builder.firstName = viewModel.firstName;
    builder.lastName = viewModel.lastName;
    builder.email = fragment.emailEditText.getText().toString();
    // The dial code list is indexed by the spinner position, so it must hold the codes in the same
    // order as the spinner items.
    builder.phoneCountryCode = fragment.dialCodes.get(fragment.dialCodeSpinner.getSelectedItemPosition());
    builder.phoneNumber = fragment.phoneEditText.getText().toString();
    builder.country = viewModel.country;
    builder.password = fragment.passwordEditText.getText().toString();
    builder.nationalId = viewModel.nationalId;
    builder.cardNumber = viewModel.cardNumber;
    builder.expiryMonth = viewModel.expiryMonth;
    builder.expiryYear = viewModel.expiryYear;
    builder.securityCode = fragment.cvcEditText.getText().toString();
    // An empty postal code becomes null instead of an empty string.
    builder.postalCode = TextUtils.isEmpty(fragment.zipEditText.getText().toString()) ? null
        : fragment.zipEditText.getText().toString();
    builder.walletId = viewModel.walletId;
    builder.preferredLanguage = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString();
    builder.cardVerificationStatus = viewModel.cardVerificationStatus;
    builder.expressCheckoutEnabled = fragment.expressCheckoutSwitch.isChecked();
    // A missing paymentMethod extra counts as false, which later selects registerAndCheckout over
    // registerWallet.
    builder.isPaymentMethod = fragment.getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    presenter.checkoutData = builder.build();

    // Pairing runs only if the user enabled express checkout and the SDK allows pairing; in that
    // branch registration is not submitted here.
    if (presenter.checkoutData.expressCheckoutEnabled && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
      MasterpassCheckout.getInstance().initializePairing(new RegistrationPairingCallback(this), presenter.checkoutData.isPaymentMethod);
      return;
    }
    presenter.checkoutData = new WalletViewModel.Builder(presenter.checkoutData).build();
    RegisterNewAccountPresenter.submitRegistration(presenter, presenter.checkoutData);
  }

  final RegisterNewAccountPresenter presenter;
}
