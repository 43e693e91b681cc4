/*
 * Checkout strategy that opens WebLoaderActivity with a checkout URL. The URL is built from the
 * shared MasterpassCheckout configuration and the host's checkout state. The wallet name and the
 * programmatic flag are read from the optional data bundle. The activity reports its outcome
 * through a ResultReceiver, which calls back into the caller's CheckoutCallback.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class WebCheckoutHandler extends CheckoutStrategy {

    private static final String TAG = WebCheckoutHandler.class.getSimpleName();

    private final CheckoutState host;

    boolean programmaticWebCheckout;

    WebCheckoutHandler(final CheckoutState host) {
        this.host = host;
    }

    /**
     * Opens WebLoaderActivity with the checkout URL and reports back through callback based
     * on the activity's result code.
     */
    @Override
    final void start(final String params, final CheckoutCallback callback, final Bundle data) {

        final MasterpassCheckoutRequest mpCheckoutRequest = MasterpassCheckout.getInstance().sdkConfig.checkoutRequest;
        final MasterpassMerchantConfiguration masterpassMerchantConfiguration =
                MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration;
        final String checkoutUrl = CheckoutUrlBuilder.buildUrl(host, masterpassMerchantConfiguration, mpCheckoutRequest);
        // Stays "masterpass" when data is null or empty, or when it has no walletName.
        String walletName = "masterpass";
        if (data != null && !data.isEmpty()) {
            walletName = data.getString("walletName");

            if (walletName == null) {
                walletName = "masterpass";
            }
            // The flag is a field and is set only when data is non-empty. Otherwise it keeps
            // whatever value an earlier call on this instance left.
            programmaticWebCheckout = data.getBoolean("isProgrammaticWebCheckout");
        }

        // This copy is effectively final, so the anonymous receiver below can capture it.
        final String pendingWalletName = walletName;

        // A non-programmatic checkout is refused with error 108 when host.checkoutMode is -1.
        if (!programmaticWebCheckout && host.checkoutMode == -1) {
            callback.onError(new MasterpassError(108, "Web Checkout is not enabled"));
            return;
        }

        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, and results arrive on that thread.
        final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                // Code 0 reports success and, for a programmatic checkout only, records the wallet
                // name on the shared MasterpassCheckout. Code 1 reports error 122. Any other code
                // reports nothing to the callback.
                if (resultCode == 0) {
                    callback.onSuccess();
                    if (programmaticWebCheckout) {
                        MasterpassCheckout.getInstance().webCheckoutWalletName = pendingWalletName;
                    }
                }
                if (resultCode == 1) {
                    callback.onError(new MasterpassError(122, "Web browser not found"));
                }
                super.onReceiveResult(resultCode, resultData);
            }
        };
        final Context context =
                host.merchantConfiguration.getContext();
        final Intent webIntent = new Intent(context, WebLoaderActivity.class);
        // Needed because the merchant configuration's context may not be an Activity, and starting
        // an activity from a non-Activity context requires this flag.
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL and the receiver are passed to the activity as extras under these keys.
        webIntent.putExtra("web_checkout", checkoutUrl);
        webIntent.putExtra("checkoutReceiverListener", resultReceiver);
        context.startActivity(webIntent);
    }
}
