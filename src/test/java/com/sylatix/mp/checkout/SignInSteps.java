package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A merchant app's part in the tests (its checkout and payment-method callback, which re-prices the
 * order when the shopper changes shipping in a wallet) and a shopper's steps through the screens:
 * follow the activity the library starts, type into the fields and press the buttons.
 */
final class SignInSteps {

    static final String EMAIL = "shopper@example.com";
    static final String PHONE = "5551234567";
    static final String PASSWORD = "Secret123";
    static final String WALLET = "com.example.wallet";

    private SignInSteps() {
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
                    .setMerchantUserId("merchant-user-1")
                    .setAllowedNetworkTypes(new ArrayList<>(Arrays.asList(new NetworkType("master")))).build();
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

    /** A shopper on the stand-in server with one Mastercard. */
    static Shoppers.Shopper shopperWithCard(StandInTestRule standIn, boolean stepUp) throws Exception {
        Shoppers.Shopper shopper = standIn.server.shoppers.add(EMAIL, PHONE, PASSWORD);
        shopper.stepUp = stepUp;
        shopper.cards.add(card("card-1", "xxxx-4444", "master", false));
        return shopper;
    }

    /** A card as the wallet server lists it. */
    static JSONObject card(String id, String maskedNumber, String network, boolean expired) throws Exception {
        return new JSONObject().put("id", id).put("maskedAccountNumber", maskedNumber).put("expired", expired)
                .put("networkDetails", new JSONObject().put("name", network).put("code", network));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the library asked Android to start, checked to be of this class. */
    static Intent started(Class<?> type) {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the activity the library asked Android to start, as Android would. */
    static <T extends Activity> T followStartedActivity(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    /** The shopper taps the first wallet in the selector's list. */
    static void tapFirstWallet(Activity selector) {
        RecyclerView list = selector.findViewById(R.id.available_wallets);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** The fragment shown in the MEX activity's content area. */
    static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until the content area shows a fragment of this type. */
    static <T extends Fragment> T awaitShown(FragmentActivity activity, Class<T> type) {
        StandInTestRule.await(() -> type.isInstance(shown(activity)));
        return type.cast(shown(activity));
    }

    /** Types the account and password into the sign-in screen and presses the sign-in button. */
    static void signIn(FragmentActivity activity, String account, String password) {
        View screen = awaitShown(activity, SignInFragment.class).getView();
        type(screen, R.id.editText_account, account);
        type(screen, R.id.editText_password, password);
        press(screen, R.id.button_continue);
    }

    /** Types the one-time code and presses continue. */
    static void enterCode(FragmentActivity activity, String code) {
        View screen = awaitShown(activity, OtpFragment.class).getView();
        type(screen, R.id.editText_passcode, code);
        press(screen, R.id.button_continue);
    }

    static void type(View screen, int id, String text) {
        TextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Presses a button as a shopper would: only an enabled one reacts. */
    static void press(View screen, int id) {
        View button = screen.findViewById(id);
        assertTrue("button is disabled", button.isEnabled());
        button.performClick();
        idle();
    }

    /** The dialog now showing whose title or message is this text (a MasterpassDialog), or null. */
    static android.app.Dialog dialogSaying(String message) {
        idle();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int id : new int[] {R.id.dialog_title, R.id.dialog_message}) {
                TextView text = dialog.isShowing() ? dialog.findViewById(id) : null;
                if (text != null && message.equals(text.getText().toString())) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** Waits for a dialog saying this and returns it. */
    static android.app.Dialog awaitDialog(String message) {
        StandInTestRule.await(() -> dialogSaying(message) != null);
        return dialogSaying(message);
    }

    /** Opens the screens a merchant's checkout opens for a shopper who is not recognized. */
    static MexUnrecognizedActivity startCheckout(Merchant merchant) {
        MasterpassMerchant.masterpassCheckout(merchant);
        return followStartedActivity(MexUnrecognizedActivity.class);
    }

    /** Taps the link in a text, as a shopper touching the underlined words. */
    static void tapLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        idle();
    }

    /** Types key by key, as the field's watchers see a shopper typing (the expiry adds its slash). */
    static void typeKeys(View screen, int id, String keys) {
        TextView field = screen.findViewById(id);
        field.requestFocus();
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        idle();
    }

    /**
     * Plays the step-up screen's WebView showing the issuer's page: it loads the step-up URL from
     * the stand-in server and follows the page's redirect, whose URL the screen watches.
     */
    static void answerStepUp(FragmentActivity activity) throws Exception {
        StepUp3DSFragment stepUp = awaitShown(activity, StepUp3DSFragment.class);
        WebView web = stepUp.getView().findViewById(R.id.webView_3ds);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, page, null);
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        String next = connection.getHeaderField("Location");
        connection.disconnect();
        client.onPageStarted(web, next, null);
        idle();
    }

    /** Picks the country by the name the spinner shows. */
    static void pickCountry(View screen, String name) {
        Spinner spinner = screen.findViewById(R.id.spinner_country);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no country " + name);
    }

    /** Types the card holder and the card into a card form (all but number and expiry if null). */
    static void typeCard(View screen, String card) {
        type(screen, R.id.editText_first_name, "Ada");
        type(screen, R.id.editText_last_name, "Lovelace");
        if (card != null) {
            type(screen, R.id.editText_card_number, card);
        }
        pickCountry(screen, "United States");
        if (card != null) {
            typeKeys(screen, R.id.editText_expiry, "1230");
        }
        type(screen, R.id.editText_cvc, "123");
        type(screen, R.id.editText_zip, "10001");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
