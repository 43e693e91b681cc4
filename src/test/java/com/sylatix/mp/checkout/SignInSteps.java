package com.sylatix.mp.checkout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A shopper's steps through the MEX screens, for the tests that need a signed-in shopper: follow
 * the activity the library starts, type into the sign-in and one-time code fields and press the
 * buttons. Also a merchant app's checkout callback that records what the library reports.
 */
final class SignInSteps {

    static final String EMAIL = "shopper@example.com";
    static final String PHONE = "5551234567";
    static final String PASSWORD = "Secret123";

    private SignInSteps() {
    }

    /** A merchant app's checkout callback: hands out its request and records the outcome. */
    static final class Merchant implements MasterpassCheckoutCallback, PaymentMethodCallback {
        Bundle result;
        MasterpassError error;
        MasterpassPaymentMethod paymentMethod;

        @Override
        public MasterpassCheckoutRequest getCheckoutRequest() {
            return new MasterpassCheckoutRequest.Builder().setCheckoutId("checkout-42").setCartId("cart-7")
                    .setAmount(new Amount("USD", 1999L)).setMerchantUserId("merchant-user-1")
                    .setAllowedNetworkTypes(new ArrayList<>(java.util.Arrays.asList(new NetworkType("master"))))
                    .build();
        }

        @Override
        public AddPaymentMethodRequest getPaymentMethodRequest() {
            return new AddPaymentMethodRequest.Builder().setCheckoutId("checkout-42").setMerchantUserId("merchant-user-1")
                    .setAllowedNetworkTypes(new ArrayList<>(java.util.Arrays.asList(new NetworkType("master")))).build();
        }

        @Override
        public void onCheckoutComplete(Bundle checkoutResult) {
            result = checkoutResult;
        }

        @Override
        public void onCheckoutError(MasterpassError error) {
            this.error = error;
        }

        @Override
        public void onPaymentMethodAdded(MasterpassPaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        @Override
        public void onFailure(MasterpassError error) {
            this.error = error;
        }

        @Override
        public MasterpassCheckoutRequest getUpdatedCheckoutData(List<CheckoutSummaryItem> checkoutSummaryItems,
                List<ShippingSummaryItem> shippingSummaryItems, ShippingSummaryItem selectedShippingItem,
                Address shippingAddress, Amount amount) {
            return getCheckoutRequest();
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

    /** Opens the activity the library asked Android to start, as Android would. */
    static <T extends Activity> T followStartedActivity(Class<T> type) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertTrue(started.getComponent().getClassName(), type.getName().equals(started.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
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

    /** The message of the last dialog shown (MasterpassDialog's body). */
    static String lastDialogMessage() {
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        return message.getText().toString();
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

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
