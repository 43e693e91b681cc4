/*
 * Stores the card brand bin ranges from a CardBinConfig response in the shared sdkConfig. A
 * failure is only logged, which leaves the earlier bins and the init state as they were.
 */
package com.sylatix.mp.checkout;

import android.util.Log;

/**
 * Callback for card brand bin ranges
 */
final class CardBrandCallback implements ResultCallback {
    final MasterpassCheckout checkout;

    CardBrandCallback(MasterpassCheckout checkout) {
        this.checkout = checkout;
    }

    @Override
    public void onError(MasterpassError error) {
        Log.e(MasterpassCheckout.TAG, "Unable to fetch card brand configuration");
    }

    @Override
    public void onSuccess(Object response) {
        CardBinConfig configResponse = (CardBinConfig) response;
        checkout.sdkConfig.cardBrandBins = configResponse.globalBin.getCardBrandBins();
    }
}
