/*
 * Maps the result code from a bound checkout service to a two-method callback: 200 reports success
 * and 404 an error.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

/**
 * Binds to "com.sylatix.mp.checkout.CheckoutService" in the app given by bundleId and reports
 * the service's result code to the callback.
 */
class MerchantCheckoutDispatcher extends ServiceDispatcher {

    private static final String logTag = MerchantCheckoutDispatcher.class.getSimpleName();
    private ResultCallback callback;


    MerchantCheckoutDispatcher(Context context, String bundleId, ResultCallback callback) {
        super(context, bundleId, "com.sylatix.mp.checkout.CheckoutService");
        this.callback = callback;
    }

    @Keep
    @Override
    void result(int resultCode, Bundle data) {
        // Codes other than 200 and 404 reach neither callback method.
        if (resultCode == 200) {
            callback.onSuccess();
        } else if (resultCode == 404) {
            // A 404 becomes a MasterpassException built with code 112.
            callback.onError(new MasterpassException(112));
        }
    }

    interface ResultCallback {
        void onSuccess();
        void onError(MasterpassException e);
    }

}
