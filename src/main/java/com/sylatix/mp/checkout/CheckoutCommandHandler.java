package com.sylatix.mp.checkout;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * <p>
 * Command Handler strategy class for handling User checkout journey. On deciding the appropriate
 * option for the user checkout journey based on the wallet installation, the respective class is
 * called with the package names and error information(if any) in the {@link Bundle}.
 */

class CheckoutCommandHandler extends CheckoutStrategy {

    private static final String TAG = CheckoutCommandHandler.class.getSimpleName();
    private CheckoutState session;
    CheckoutCommandHandler(CheckoutState session) {
        this.session = session;
    }

    @Override
    final void start(String action, CheckoutCallback listener, final Bundle extras) {
        // Only this action is handled here. Others go to the fallback, or are dropped when there
        // is none.
        if ("MASTERPASS_CHECKOUT".equals(action)) {

            // installedWallets must be an ArrayList, or the cast throws. An empty list only
            // records the checkout analytics event.
            if (!session.installedWallets.isEmpty()) {
                final ArrayList<String> walletList = (ArrayList<String>) session.installedWallets;

                /** Show wallet selector **/
                AnalyticsEvent stageNavigationEvent = new AnalyticsEvent(
                    "merchant.android.sdk.wallet.selector", null);
                AnalyticsTracker.getInstance().analyticsManager.track(stageNavigationEvent);
                Intent intent = new Intent(session.merchantConfiguration.getContext(), WalletSelectorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putStringArrayListExtra("installedWalletPackages", walletList);
                // The extras are forwarded only when the interrupt carries a wallet checkout
                // error.
                if (extras != null && CheckoutUtil.getCheckoutInterrupt(extras).walletCheckoutError != null) {
                    intent.putExtra("cancelWalletError", extras);
                }
                // NEW_TASK is needed because the context may not be an Activity. SINGLE_TOP reuses
                // the selector when it is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                session.merchantConfiguration.getContext().startActivity(intent);
            } else {
                /** If there is no wallet installed, only the checkout event is tracked **/
                AnalyticsEvent stageNavigationEvent = new AnalyticsEvent(
                    "merchant.android.sdk.mex.checkout", null);
                AnalyticsTracker.getInstance().analyticsManager.track(stageNavigationEvent);
            }

        } else {
            if (fallback != null) {
                fallback.start(action,listener,extras);
            }
        }
    }
}
