package com.sylatix.mp.checkout;

/**
 * View that reports the wallet the user picked from the wallet grid.
 */
interface WalletSelectorView {
    void onWalletSelected(WalletSelectionModel model);
}
