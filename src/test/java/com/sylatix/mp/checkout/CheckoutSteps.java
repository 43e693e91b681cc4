package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/**
 * A merchant app's part in the routing tests: its checkout and payment-method callback (which
 * re-prices the order when the shopper changes shipping in a wallet), initialize with a chosen
 * locale, and the activity the library last asked Android to start.
 */
final class CheckoutSteps {

    static final String WALLET = "com.example.wallet";

    private CheckoutSteps() {
    }

    /** A merchant app's callback: hands out its request and records the outcome. */
    static final class Merchant implements MasterpassCheckoutCallback, PaymentMethodCallback {
        long total = 1999L;
        Bundle result;
        MasterpassError error;
        MasterpassPaymentMethod paymentMethod;
        ShippingSummaryItem shippingChosen;

        @Override
        public MasterpassCheckoutRequest getCheckoutRequest() {
            return new MasterpassCheckoutRequest.Builder().setCheckoutId("checkout-42").setCartId("cart-7")
                    .setAmount(new Amount("USD", total)).setMerchantUserId("merchant-user-1")
                    .setAllowedNetworkTypes(new ArrayList<>(Arrays.asList(new NetworkType("master"))))
                    .setShippingRequired(true).build();
        }

        @Override
        public AddPaymentMethodRequest getPaymentMethodRequest() {
            return new AddPaymentMethodRequest.Builder().setCheckoutId("checkout-42")
                    .setMerchantUserId("merchant-user-1").build();
        }

        @Override
        public void onCheckoutComplete(Bundle checkoutResult) {
            result = checkoutResult;
        }

        @Override
        public void onCheckoutError(MasterpassError error) {
            this.error = error;
        }

        /** The order lines plus the chosen shipping method's price become the new total. */
        @Override
        public MasterpassCheckoutRequest getUpdatedCheckoutData(List<CheckoutSummaryItem> checkoutSummaryItems,
                List<ShippingSummaryItem> shippingSummaryItems, ShippingSummaryItem selectedShippingItem,
                Address shippingAddress, Amount amount) {
            shippingChosen = selectedShippingItem;
            total = selectedShippingItem.getAmount();
            for (CheckoutSummaryItem item : checkoutSummaryItems) {
                total += item.getAmount();
            }
            return getCheckoutRequest();
        }

        @Override
        public void onPaymentMethodAdded(MasterpassPaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        @Override
        public void onFailure(MasterpassError error) {
            this.error = error;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Initializes as a merchant app in the given locale does; null means success. */
    static MasterpassError initialize(Locale locale) {
        final MasterpassError[] result = new MasterpassError[1];
        final boolean[] done = new boolean[1];
        MasterpassMerchant.initialize(new MasterpassMerchantConfiguration.Builder().setContext(app())
                .setEnvironment("STAGE").setLocale(locale).setMerchantName("Example Shop")
                .setExpressCheckoutEnabled(true).build(), new MasterpassInitCallback() {
                    @Override
                    public void onInitSuccess() {
                        done[0] = true;
                    }

                    @Override
                    public void onInitError(MasterpassError error) {
                        result[0] = error;
                        done[0] = true;
                    }
                });
        StandInTestRule.await(() -> done[0]);
        return result[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the library asked Android to start, checked to be of this class. */
    static Intent started(Class<?> type) {
        idle();
        final Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The shopper taps the first wallet in the selector's list. */
    static void tapFirstWallet(Activity selector) {
        final RecyclerView list = selector.findViewById(R.id.available_wallets);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }
}
