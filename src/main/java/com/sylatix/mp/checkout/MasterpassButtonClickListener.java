/*
 * Click handler for the checkout button. It tracks a click event, marks the checkout as not
 * merchant-initiated and starts checkout in the mode given at construction.
 */
package com.sylatix.mp.checkout;

final class MasterpassButtonClickListener implements MasterpassButton.ClickListener {
    final int mode;
    final MasterpassCheckout checkout;

    MasterpassButtonClickListener(MasterpassCheckout checkout, int mode) {
        this.checkout = checkout;
        this.mode = mode;
    }

    @Override
    public void onClick() {
        AnalyticsEvent clickEvent = new AnalyticsEvent("merchant.android.sdk.click.MasterpassButton", null);
        AnalyticsTracker.getInstance().analyticsManager.track(clickEvent);

        // With this false, a wallet error on cancel restarts checkout instead of reaching the
        // merchant. checkoutWithWallet sets the flag the other way.
        MasterpassCheckout.getInstance().sdkConfig.merchantInitiated = false;

        checkout.startCheckout(mode);
    }
}
