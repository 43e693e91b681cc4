package com.sylatix.mp.checkout;

import com.caverock.androidsvg.SVGParseException;

final class WalletLogoCallback implements ResultCallback<String> {

  WalletLogoCallback(final RegisterNewAccountPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public final void onSuccess(final String response) {
    try {
      // Only SVGParseException is caught; the logo then stays unset, as it does on onError.
      RegisterNewAccountPresenter.showLogo(presenter, response);
    } catch (SVGParseException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onError(MasterpassError error) {
    // Errors are ignored
  }

  final RegisterNewAccountPresenter presenter;

}
