/*
 * Handles a redirect URI at the end of a web checkout. It first brings WebLoaderActivity back to
 * the top and then reads the checkout_resource_url and pairing_verifier query parameters. It
 * reports completion to the checkout singleton if either value is present, and cancellation
 * otherwise. Finally it logs an analytics event and closes itself.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class CallbackActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        String pairingTransactionId;
        String transactionId;
        super.onCreate(savedInstanceState);

        // CLEAR_TOP removes any activities above an existing WebLoaderActivity instead of stacking
        // a new copy over them.
        Intent intent = new Intent(this, WebLoaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Assumes the activity was launched with a data URI; the query parameters below are read
        // from it.
        Uri uri = getIntent().getData();

        String checkoutResourceUrl = uri.getQueryParameter("checkout_resource_url");
        String pairingVerifier = uri.getQueryParameter("pairing_verifier");
        if (checkoutResourceUrl != null) {
            // The transaction id is the last path segment, so ".../checkout/12345" yields "12345";
            // split drops trailing empty strings, so a trailing slash still yields "12345".
            String[] stringArray = checkoutResourceUrl.split("/");
            transactionId = stringArray[stringArray.length - 1];
        } else {
            transactionId = null;
        }
        Bundle bundle = new Bundle();
        if (pairingVerifier != null) {
            bundle.putString("PairingTransactionId", pairingVerifier);
            bundle.putInt("flow", 4);
        }
        // When both values exist, flow 1 overwrites flow 4, but both ids remain in the bundle.
        if (transactionId != null) {
            bundle.putString("TransactionId", transactionId);
            bundle.putInt("flow", 1);
        }

        // With neither value, cancellation is reported with an empty bundle.
        if (transactionId != null || pairingVerifier != null) {
            MasterpassCheckout.getInstance().onCheckoutComplete(bundle);
        } else {
            MasterpassCheckout.getInstance().onCheckoutCancel(bundle);
        }


        AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("merchant.android.sdk.checkout.complete.web.sdk", null);
        walletAnalytics.analyticsManager.track(analyticsEvent);
        finish();
    }
}
