package com.sylatix.mp.checkout;

/** Callback for receiving wallet selection events on an MVP view. */
interface WalletSelectionListener {

  /**
   * Called when a wallet is selected.
   *
   * @param wallet the selected {@link WalletSelectionModel}.
   */
  void onWalletSelected(WalletSelectionModel wallet);
}
