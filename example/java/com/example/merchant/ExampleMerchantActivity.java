/*
 * Example merchant app: one screen that initializes the checkout library in environment STAGE,
 * shows its checkout button once initialize succeeded, and reports what the library's callbacks
 * return, on screen and to the log.
 */
package com.example.merchant;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatix.mp.checkout.AddPaymentMethodRequest;
import com.sylatix.mp.checkout.Amount;
import com.sylatix.mp.checkout.CheckoutSummaryItem;
import com.sylatix.mp.checkout.MasterpassCheckoutCallback;
import com.sylatix.mp.checkout.MasterpassCheckoutRequest;
import com.sylatix.mp.checkout.MasterpassError;
import com.sylatix.mp.checkout.MasterpassInitCallback;
import com.sylatix.mp.checkout.MasterpassMerchant;
import com.sylatix.mp.checkout.MasterpassMerchantConfiguration;
import com.sylatix.mp.checkout.MasterpassPaymentMethod;
import com.sylatix.mp.checkout.NetworkType;
import com.sylatix.mp.checkout.PaymentMethodCallback;
import com.sylatix.mp.checkout.ShippingSummaryItem;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ExampleMerchantActivity extends Activity
        implements MasterpassInitCallback, MasterpassCheckoutCallback, PaymentMethodCallback {

    /**
     * Public so ExampleRun can read this screen's log lines back by tag; report logs every line
     * under it.
     */
    public static final String TAG = "ExampleMerchant";

    /**
     * Vertical container. onInitSuccess appends the library's buttons below the results text, so
     * they appear only after a successful initialize.
     */
    private LinearLayout screen;
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        results = new TextView(this);
        screen.addView(results);
        setContentView(screen);

        // This activity is passed as the MasterpassInitCallback, so initialize answers through
        // onInitSuccess or onInitError. Both of those write into the views created above, which is
        // why the layout is built first.
        MasterpassMerchant.initialize(new MasterpassMerchantConfiguration.Builder()
                .setContext(getApplicationContext())
                .setEnvironment("STAGE")
                .setLocale(Locale.US)
                .setMerchantName("Example Shop")
                .setExpressCheckoutEnabled(true)
                .build(), this);
    }

    @Override
    public void onInitSuccess() {
        report("init: success");
        // This is the only place the checkout button is added; ExampleRun searches the view tree
        // for exactly this view to tell that initialize succeeded.
        screen.addView(MasterpassMerchant.getMasterpassButton(this));
        Button addPaymentMethod = new Button(this);
        addPaymentMethod.setText("Add payment method");
        // Passes this activity, which implements PaymentMethodCallback; getPaymentMethodRequest,
        // onPaymentMethodAdded and onFailure below are its side of that exchange.
        addPaymentMethod.setOnClickListener(v -> MasterpassMerchant.addMasterpassPaymentMethod(this));
        screen.addView(addPaymentMethod);
    }

    @Override
    public void onInitError(MasterpassError error) {
        // On error no button is added, so the screen shows only this line, for example "init:
        // error <code> <message>".
        report("init: error " + error.code() + " " + error.message());
    }

    /** The cart the library checks out: 19.99 USD, Mastercard or Visa, shipped. */
    @Override
    public MasterpassCheckoutRequest getCheckoutRequest() {
        // The checkout id, cart id, user id and networks here must stay equal to those in
        // getUpdatedCheckoutData. The amount is in minor units: 1999L is the 19.99 USD named
        // above.
        return new MasterpassCheckoutRequest.Builder()
                .setCheckoutId("example-checkout-id")
                .setCartId("cart-0001")
                .setAmount(new Amount("USD", 1999L))
                .setMerchantUserId("shopper-42")
                .setAllowedNetworkTypes(networks())
                .setShippingRequired(true)
                .build();
    }

    @Override
    public MasterpassCheckoutRequest getUpdatedCheckoutData(List<CheckoutSummaryItem> checkoutSummaryItems,
                                                            List<ShippingSummaryItem> shippingSummaryItems,
                                                            ShippingSummaryItem selectedShippingItem,
                                                            Address shippingAddress, Amount amount) {
        // Only the amount the library passes in is used; the summary lists, the selected shipping
        // item and the address are ignored. The request is otherwise rebuilt exactly as in
        // getCheckoutRequest, so only the total follows the shipping change.
        report("checkout: shipping changed, total " + amount.getTotal() + " " + amount.getCurrencyCode());
        return new MasterpassCheckoutRequest.Builder()
                .setCheckoutId("example-checkout-id")
                .setCartId("cart-0001")
                .setAmount(amount)
                .setMerchantUserId("shopper-42")
                .setAllowedNetworkTypes(networks())
                .setShippingRequired(true)
                .build();
    }

    @Override
    public void onCheckoutComplete(Bundle checkoutResult) {
        StringBuilder line = new StringBuilder("checkout: complete");
        // Every key of the result is appended as key=value on one line; an empty bundle leaves
        // just "checkout: complete".
        for (String key : checkoutResult.keySet()) {
            line.append(' ').append(key).append('=').append(checkoutResult.get(key));
        }
        report(line.toString());
    }

    @Override
    public void onCheckoutError(MasterpassError error) {
        report("checkout: error " + error.code() + " " + error.message());
    }

    @Override
    public AddPaymentMethodRequest getPaymentMethodRequest() {
        // Reuses the checkout id, user id and networks of the checkout request, with no amount or
        // cart.
        return new AddPaymentMethodRequest.Builder()
                .setCheckoutId("example-checkout-id")
                .setMerchantUserId("shopper-42")
                .setAllowedNetworkTypes(networks())
                .build();
    }

    @Override
    public void onPaymentMethodAdded(MasterpassPaymentMethod paymentMethod) {
        report("payment method added: " + paymentMethod.getDisplayName() + " id=" + paymentMethod.getPaymentMethodId());
    }

    @Override
    public void onFailure(MasterpassError error) {
        report("payment method: error " + error.code() + " " + error.message());
    }

    private static List<NetworkType> networks() {
        // A new fixed-size list on each call, so no request shares its list with another.
        return Arrays.asList(new NetworkType("master"), new NetworkType("visa"));
    }

    private void report(String line) {
        // Each line goes both to the screen and to the log; ExampleRun sees only the log copy.
        results.append(line + "\n");
        Log.i(TAG, line);
    }
}
