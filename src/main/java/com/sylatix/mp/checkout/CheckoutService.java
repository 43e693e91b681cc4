/*
 * Handles request Bundles passed to execute. Each Bundle is first tagged with the caller package
 * that callerPackage recorded; if that has not been called yet, PackageName is null. A shipping
 * change asks the merchant's checkout callback for updated checkout data and replies with it.
 * Otherwise the completion, wallet-change or cancel flag is forwarded to the checkout singleton,
 * and an empty reply with code 200 is sent.
 */
package com.sylatix.mp.checkout;

import android.location.Address;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.ArrayList;

public class CheckoutService extends ServiceRecipient {

    private static final String TAG = CheckoutService.class.getSimpleName();
    private String packageName;

    @Keep
    void execute(Bundle data) {
        // The class loader is set so the Parcelable extras read below can be unmarshalled into
        // this app's classes.
        data.setClassLoader(getClassLoader());
        data.putString("PackageName", packageName);

        // Checked first and returns early, so any completion, wallet-change or cancel flags in the
        // same bundle are ignored.
        if (data.getBoolean("ShippingSummaryItemChange")) {
            ArrayList<CheckoutSummaryItem> summaryItemArrayList = data.getParcelableArrayList("CheckoutSummaryItem");
            ArrayList<ShippingSummaryItem> shippingSummaryItems = data.getParcelableArrayList("ShippingSummaryItem");

            ShippingSummaryItem userSelectedShippingSummary = data.getParcelable("UserSelectedShippingMethod");

            Address selectedAddress = data.getParcelable("ShippingAddressSelected");

            Amount amount = data.getParcelable("Amount");
            // Requires the merchant's checkoutCallback to be registered on the singleton.
            MasterpassCheckoutRequest checkoutData = MasterpassCheckout.getInstance().checkoutCallback.getUpdatedCheckoutData(summaryItemArrayList, shippingSummaryItems, userSelectedShippingSummary, selectedAddress, amount);

            Bundle checkoutRequestBundle = CheckoutUtil.checkoutRequestBundle(checkoutData);
            // The flag is echoed so the receiver can recognise this reply as updated checkout
            // data.
            checkoutRequestBundle.putBoolean("ShippingSummaryItemChange", true);
            sendResult(200, checkoutRequestBundle);
            return;
        }

        if (data.getBoolean("checkoutComplete", false)) {
            // Flow 2 marks completion reported through this service, as opposed to the values
            // CallbackActivity uses.
            data.putInt("flow", 2);
            MasterpassCheckout.getInstance().onCheckoutComplete(data);
        } else if (data.getBoolean("changeWallet")) {
            MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();

            AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();

            AnalyticsEvent analyticsEvent = new AnalyticsEvent("merchant.android.sdk.checkout.changeWallet", null);
            walletAnalytics.analyticsManager.track(analyticsEvent);

            // Merchant-initiated checkouts get error 121 instead of a restarted checkout flow.
            if (masterpassCheckout.sdkConfig.merchantInitiated) {

                MasterpassError masterpassError = new MasterpassError(121, "User selected change wallet");
                masterpassCheckout.checkoutCallback.onCheckoutError(masterpassError);
            } else {
                masterpassCheckout.startFlow("MASTERPASS_CHECKOUT", null, data);
            }
        } else if (data.getBoolean("cancelCheckout")) {
            MasterpassCheckout.getInstance().onCheckoutCancel(data);
        }

        // Reached after completion, wallet change or cancel, and also when no flag is set.
        sendResult(200, new Bundle());
    }

    @Keep
    void callerPackage(String packageName) {
        this.packageName = packageName;
    }
}
