package com.sylatix.mp.checkout;

/**
 * The presenter view binding.
 */
final class PresenterBinding {

  /** The wallet selection view. */
  final WalletSelectionView presenter;

  /** The service. */
  private final CheckoutApiService service;

  /**
   * Both references are final and set only here.
   */
  PresenterBinding(WalletSelectionView presenter, CheckoutApiService service) {
    this.presenter = presenter;
    this.service = service;
  }
}
