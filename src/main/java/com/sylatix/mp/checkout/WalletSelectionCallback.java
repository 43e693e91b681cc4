/*
 * Turns the featured-wallets response into WalletSelectionModel rows for the presenter's view and
 * records analytics for both outcomes. On success it logs a page view and a success event and
 * hides the progress indicator. It then maps each wallet's web URLs, type and locale-specific
 * logo, partner name and rank into a model, and renders the list in response order. On failure it
 * logs the error message and hides progress without rendering anything.
 */
package com.sylatix.mp.checkout;

import java.util.ArrayList;
import java.util.List;

final class WalletSelectionCallback implements ResultCallback<WalletList> {
    final FeatureWalletsPresenter presenter;

    WalletSelectionCallback(final FeatureWalletsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(final MasterpassError error) {
        AnalyticsTracker.getInstance().trackFeaturedWallets("Failure", error.message());
        this.presenter.view.hideProgress();
    }

    @Override
    public final void onSuccess(final WalletList walletList) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        AnalyticsEvent pageViewEvent = new AnalyticsEvent("merchant.pageview", null);
        pageViewEvent.addValue("merchant.pagename", "Wallet Selector");
        tracker.analyticsManager.trackState(pageViewEvent);
        this.presenter.view.hideProgress();
        AnalyticsTracker.getInstance().trackFeaturedWallets("Success", null);
        List<WalletSelectionModel> walletSelectionModels = new ArrayList<>();
        // A null wallet array still renders, as an empty list.
        if (walletList.wallets != null) {
            for (WalletInfo walletInfo : walletList.wallets) {
                WalletInfo.UrlsEntry urlsEntry = walletInfo.urls.get("web");
                // Localization is keyed by the merchant locale with "_" swapped for "-" and case
                // kept, so Locale en_US looks up "en-US". A missing entry leaves logo, partner
                // name and rank unset.
                WalletInfo.LocalizationEntry localizationEntry = walletInfo.localization
                        .get(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString().replace("_", "-"));
                WalletInfo.AttributesInfo attributesInfo = walletInfo.attributes;
                // Some builder fields hold these values under other names, as in
                // MultipleWalletAccountsFragment: sortName the name, and so on.
                WalletSelectionModel.Builder builder = new WalletSelectionModel.Builder();
                builder.walletId = walletInfo.walletId;
                builder.sortName = walletInfo.walletName;
                if (urlsEntry != null) {
                    builder.registrationUrl = urlsEntry.registrationUrl;
                    builder.signInUrl = urlsEntry.partnerLoginUrl;
                    builder.token = urlsEntry.checkoutUrl;
                    builder.provider = urlsEntry.pairingUrl;
                    builder.accountNumber = urlsEntry.logoutUrl;
                    builder.expiry = urlsEntry.stepUpFailedUrl;
                }
                if (attributesInfo != null) {
                    builder.displayName = attributesInfo.walletType;
                }
                if (localizationEntry != null) {
                    builder.logoUrl = localizationEntry.logoRef;
                    builder.status = localizationEntry.walletPartnerName;
                    // Rank is skipped when it is absent or the literal text "null"; any other
                    // non-numeric text makes Integer.valueOf throw NumberFormatException.
                    if (localizationEntry.displayRank != null && !localizationEntry.displayRank.equals("null")) {
                        builder.position = Integer.valueOf(localizationEntry.displayRank);
                    }
                }
                walletSelectionModels.add(builder.build());
            }
        }

        this.presenter.view.renderWalletList(walletSelectionModels);
    }
}
