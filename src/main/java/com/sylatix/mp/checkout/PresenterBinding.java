package com.sylatix.mp.checkout;

/**
 * The presenter view binding.
 */
final class PresenterBinding {

  /** The wallet selection view. */
  final WalletSelectionView view;

  /** The service. */
  private final CheckoutApiService service;

  /**
   * Both references are final and set only here.
   */
  PresenterBinding(WalletSelectionView view, CheckoutApiService service) {
    this.view = view;
    this.service = service;
  }
}
