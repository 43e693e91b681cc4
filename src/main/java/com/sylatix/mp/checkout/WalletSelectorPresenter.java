package com.sylatix.mp.checkout;

/**
 * Holds the selector view it was built with. The field is package-visible and can be reassigned.
 */
final class WalletSelectorPresenter {
    WalletSelectorView2 view;

    WalletSelectorPresenter(final WalletSelectorView2 view) {
        this.view = view;
    }
}
