package com.sylatix.mp.checkout;

final class CheckoutPresenter3$4 implements ResultCallback<String> {

  CheckoutPresenter3$4(final CheckoutPresenter3 presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onSuccess(final String response) {
    try {
      // Only CheckoutException is caught; the logo then stays unset, as it does on onError.
      CheckoutPresenter3.showLogo(presenter, response);
    } catch (CheckoutException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onError(MasterpassError error) {
    // Errors are ignored
  }

  final CheckoutPresenter3 presenter;

}
