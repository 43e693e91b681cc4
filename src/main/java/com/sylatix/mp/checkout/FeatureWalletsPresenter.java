/*
 * Holds the featured-wallets view, which WalletSelectionCallback reaches through this presenter.
 */
package com.sylatix.mp.checkout;

final class FeatureWalletsPresenter {
    FeatureWalletsView view;

    FeatureWalletsPresenter(final FeatureWalletsView view) {
        this.view = view;
    }

}
