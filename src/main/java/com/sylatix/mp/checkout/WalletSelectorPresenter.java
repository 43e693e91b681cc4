/*
 * Keeps the WalletSelectorView it was created with and defines no other behavior.
 */
package com.sylatix.mp.checkout;

final class WalletSelectorPresenter {
    WalletSelectorView view;

    WalletSelectorPresenter(final WalletSelectorView view) {
        this.view = view;
    }
}
