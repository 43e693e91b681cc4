package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.EMAIL;
import static com.sylatix.mp.checkout.SignInSteps.PASSWORD;
import static com.sylatix.mp.checkout.SignInSteps.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;
import com.sylatix.mp.checkout.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An unrecognized shopper (no wallet app installed, never signed in) checks out from the merchant
 * app: sign in to wallet "101", optionally the one-time code, pick a card, check out with the token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule.
     */
    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    /**
     * With stepUp false, this test expects sign-in to go straight from the password to the card
     * list with no one-time code.
     */
    @Test
    public void signInThenTokenCheckoutCompletesWithTheStandInIds() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        // This waits until onCheckoutComplete has stored a Bundle, so the assertions below run
        // only after the library has called back.
        StandInTestRule.await(() -> merchant.result != null);

        // The stand-in checked out the shopper's card for the cart's 19.99 and issued these ids.
        JSONObject checkout = shopper.checkouts.get(0);
        assertEquals("card-1", checkout.getString("cardId"));
        // The Merchant's 1999 reaches the server as 19.99, and the 0.001 delta absorbs double
        // rounding.
        assertEquals(19.99, checkout.getJSONObject("amount").getDouble("total"), 0.001);
        String transactionId = checkout.getString("transactionId");
        assertEquals(transactionId, merchant.result.getString("TransactionId"));
        // The resource URL ends with the request's checkout id and then the transaction id, which
        // ties the Bundle to the server's record.
        assertTrue(merchant.result.getString("CheckoutResourceUrl").endsWith("/checkout-42/" + transactionId));
        assertTrue(merchant.result.getString("PairingTransactionId").startsWith("pairing-"));
        assertTrue(activity.isFinishing());
        // The onCheckoutError callback did not fire, so success was the only outcome.
        assertNull(merchant.error);
        // The signed-in wallet is remembered: the next checkout takes the recognized path.
        assertTrue(MasterpassCheckout.getInstance().isMexActive());
    }

    @Test
    public void stepUpSignInGoesThroughTheOneTimeCode() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        OtpFragment otp = SignInSteps.awaitShown(activity, OtpFragment.class);
        TextView subtitle = otp.getView().findViewById(R.id.subtitleText_otp);
        // The subtitle is filled in asynchronously, so the test waits for it; it shows PHONE
        // masked to its last four digits, so 5551234567 gives ***-***-4567.
        StandInTestRule.await(() -> subtitle.getText().toString().contains("***-***-4567"));
        SignInSteps.enterCode(activity, shopper.oneTimeCode);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        assertTrue(merchant.result.getString("TransactionId").startsWith("tx-"));
        // Exactly one verifyotp request reached the server, so the code was verified once and not
        // retried.
        assertEquals(Integer.valueOf(1), standIn.server.hits.get(StandInServer.MEXW + "verifyotp"));
    }

    /**
     * Here the shopper needs no code but the card does: stepUpCards marks card-1, and answerStepUp
     * plays the issuer page's redirect before the result can arrive.
     */
    @Test
    public void aCardWhoseIssuerAsksForAStepUpIsChargedOnceTheShopperPassesIt() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        standIn.server.shoppers.stepUpCards.put("card-1", true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        SignInSteps.answerStepUp(activity);
        StandInTestRule.await(() -> merchant.result != null);

        assertEquals(shopper.checkouts.get(0).getString("transactionId"), merchant.result.getString("TransactionId"));
    }

    /**
     * Three wrong passwords each produce the server's error dialog. The right password on the
     * fourth attempt then gets the locked-account dialog instead of the card list.
     */
    @Test
    public void wrongPasswordShowsTheServersErrorAndALockedAccountOffersAPasswordReset() throws Exception {
        assertNull(standIn.initialize());
        SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        for (int i = 0; i < 3; i++) {
            SignInSteps.signIn(activity, EMAIL, "Wrong" + i);
            // Dismissing the dialog matters: dialogSaying matches only dialogs that are showing,
            // so a leftover one would let the next await pass before the new reply arrived.
            SignInSteps.awaitDialog("The e-mail, phone number or password is not correct.").dismiss();
        }
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        Dialog locked = SignInSteps.awaitDialog(activity.getString(R.string.error_auth_account_locked));
        locked.findViewById(R.id.button_done).performClick();

        // The done button started a browser view of the password-reset page; the test reads it
        // from the activity's shadow because the activity started it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://stage.wallet.payments.example/forgotpassword", browser.getDataString());
        assertTrue(SignInSteps.shown(activity) instanceof SignInFragment);
        assertNull(merchant.result);
        // Neither callback fired, so the checkout is still open on the sign-in screen.
        assertNull(merchant.error);
    }

    @Test
    public void wrongCodeShowsTheInlineErrorAndAnEndedSessionLeadsBackToSignIn() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        OtpFragment otp = SignInSteps.awaitShown(activity, OtpFragment.class);
        StandInTestRule.await(() -> shopper.oneTimeCode != null);
        // This builds a code that differs from the real one only in its first character: '1'
        // becomes '2' and any other character becomes '1', so 123456 gives 223456 and 987654 gives
        // 187654.
        String wrong = (shopper.oneTimeCode.charAt(0) == '1' ? "2" : "1") + shopper.oneTimeCode.substring(1);
        SignInSteps.enterCode(activity, wrong);
        TextInputLayout passcode = otp.getView().findViewById(R.id.textInputLayout_passcode);
        // A wrong code shows as the TextInputLayout's inline error rather than a dialog, and the
        // one-time-code screen stays shown.
        StandInTestRule.await(() -> passcode.getError() != null);

        assertEquals(activity.getString(R.string.otp_code_invalid_text), passcode.getError().toString());
        assertTrue(SignInSteps.shown(activity) instanceof OtpFragment);
        // Once the session is over, even the right code leads back to sign-in.
        shopper.secureToken = null;
        SignInSteps.enterCode(activity, shopper.oneTimeCode);
        // The done button of the session-expired dialog is what leads back; awaitShown below
        // confirms that sign-in is shown.
        SignInSteps.awaitDialog("Your session has expired. Please sign in again.").findViewById(R.id.button_done).performClick();
        SignInSteps.awaitShown(activity, SignInFragment.class);
        assertNull(merchant.result);
        assertNull(merchant.error);
    }

    @Test
    public void updatedTermsMustBeAcceptedBeforeSignInGoesOn() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        shopper.termsUpdated = true;

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        Dialog terms = SignInSteps.awaitDialog(activity.getString(R.string.tnc_dialog_title));
        terms.findViewById(R.id.button_done).performClick();

        SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        assertFalse(shopper.termsUpdated);
    }

    @Test
    public void switchingTheCodeToEmailSendsANewCodeThere() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, true);

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        OtpFragment otp = SignInSteps.awaitShown(activity, OtpFragment.class);
        TextView subtitle = otp.getView().findViewById(R.id.subtitleText_otp);
        StandInTestRule.await(() -> subtitle.getText().toString().contains("***-***-4567"));
        SignInSteps.press(otp.getView(), R.id.otp_change_recipient);
        StandInTestRule.await(() -> subtitle.getText().toString().contains("s***@example.com"));

        assertEquals("Enter the passcode we emailed to s***@example.com.", subtitle.getText().toString());
        assertEquals(activity.getString(R.string.otp_text_me),
                ((TextView) otp.getView().findViewById(R.id.otp_change_recipient)).getText().toString());
        // The code entered here is whatever shopper.oneTimeCode holds after the switch.
        SignInSteps.enterCode(activity, shopper.oneTimeCode);
        SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        // There are two sendotp hits: the first code went to the phone and the new code went to
        // the email address.
        assertEquals(Integer.valueOf(2), standIn.server.hits.get(StandInServer.MEXW + "sendotp"));
    }

    @Test
    public void cardsTheMerchantDoesNotAcceptAreNotOffered() throws Exception {
        assertNull(standIn.initialize());
        // The shopper is added with a null phone, so only the email account is given.
        Shoppers.Shopper shopper = standIn.server.shoppers.add(EMAIL, null, PASSWORD);
        // Neither card is usable: card-1 is visa while the Merchant allows only master, and card-2
        // is master but expired.
        shopper.cards.add(SignInSteps.card("card-1", "xxxx-1111", "visa", false));
        shopper.cards.add(SignInSteps.card("card-2", "xxxx-4444", "master", true));

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);

        assertNotNull(SignInSteps.awaitDialog(activity.getString(R.string.invalid_card_dialog_message)));
        // Besides the invalid-card dialog, continue stays disabled, so no checkout can be started
        // from this list.
        assertFalse(cards.getView().findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void anExpiredSessionAtCheckoutSendsTheShopperBackToSignIn() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        shopper.secureToken = null; // the wallet server ends the session
        // Continue is still enabled, so the press goes through, and the checkout request then
        // meets the ended session.
        SignInSteps.press(cards.getView(), R.id.button_continue);
        SignInSteps.awaitDialog("Your session has expired. Please sign in again.").findViewById(R.id.button_done).performClick();

        SignInSteps.awaitShown(activity, SignInFragment.class);
        assertNull(merchant.result);
        assertNull(merchant.error);
    }

    /**
     * The password is typed first, so the button's state depends only on the account. Here
     * shopper@example and 55512 are rejected, while EMAIL enables the button.
     */
    @Test
    public void signInStaysDisabledUntilTheAccountIsAnEmailOrPhone() {
        assertNull(standIn.initialize());

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        View screen = SignInSteps.awaitShown(activity, SignInFragment.class).getView();
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        SignInSteps.type(screen, R.id.editText_account, "shopper@example");
        assertFalse(screen.findViewById(R.id.button_continue).isEnabled());
        SignInSteps.type(screen, R.id.editText_account, "55512");
        assertFalse(screen.findViewById(R.id.button_continue).isEnabled());
        SignInSteps.type(screen, R.id.editText_account, EMAIL);
        assertTrue(screen.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aPhoneNumberGetsTheAccountFieldsPhonePaddingOnADenseScreen() {
        assertNull(standIn.initialize());

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        View screen = SignInSteps.awaitShown(activity, SignInFragment.class).getView();
        SignInSteps.type(screen, R.id.editText_account, PHONE);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.spinner_margin_top),
                screen.findViewById(R.id.editText_account).getPaddingRight());
    }

    @Test
    public void phoneSignInFindsTheShopperAndSignOutReturnsToSignIn() throws Exception {
        assertNull(standIn.initialize());
        SignInSteps.shopperWithCard(standIn, false);

        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        SignInSteps.signIn(activity, PHONE, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        // The instance id is recorded before sign-out so that the test can show it changes.
        String instanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
        SignInSteps.press(cards.getView(), R.id.textview_sign_out);

        SignInFragment signIn = SignInSteps.awaitShown(activity, SignInFragment.class);
        // After sign-out the account field is cleared rather than prefilled with the phone number
        // used.
        assertEquals("", ((TextView) signIn.getView().findViewById(R.id.editText_account)).getText().toString());
        // Signing out drops the wallet's session: a new app instance id for the next sign-in.
        assertNotEquals(instanceId, MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId);
    }

    @Test
    public void addedPaymentMethodIsPairedAndHandedToTheMerchant() throws Exception {
        JSONObject config = standIn.server.config();
        config.getJSONObject("settings").put("initializePairingRequired", true);
        standIn.server.switchConfig = config.toString();
        assertNull(standIn.initialize());
        SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);
        // Adding a payment method opens the wallet selector first. It is followed only so that it
        // starts MexUnrecognizedActivity, and no wallet is tapped.
        SignInSteps.followStartedActivity(WalletSelectorActivity.class);
        MexUnrecognizedActivity activity = SignInSteps.followStartedActivity(MexUnrecognizedActivity.class);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.paymentMethod != null);

        // The merchant gets a payment method instead of a checkout result. Its id is a pairing id
        // and its display name is the card's masked number, after exactly one pairing request.
        assertTrue(merchant.paymentMethod.getPaymentMethodId().startsWith("pairing-"));
        assertEquals("xxxx-4444", merchant.paymentMethod.getDisplayName());
        assertEquals(Integer.valueOf(1), standIn.server.hits.get(StandInServer.MEXW + "pairing"));
        assertNull(merchant.result);
    }
}
