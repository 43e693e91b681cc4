/*
 * Builds a recognized shopper by running one full unrecognized sign-in and checkout through
 * SignInSteps. It then calls masterpassCheckout again and acts on CheckoutWithPasswordFragment
 * inside MexRecognizedActivity. Tests reshape the server through standIn.server (switchConfig,
 * stepUpCards, shopper flags, removing the shopper) before or after that setup. They check both
 * the merchant callback and what the server recorded, such as shopper.checkouts and per-path hit
 * counts. Fingerprint tests first fake the sensor, an enrolled finger and a secure lock through
 * Robolectric shadows, and the enrolAtSignIn field tells the setup how to answer the enrolment
 * offer.
 */
package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.sylatix.mc.dla.FingerprintAuthenticationHandlerImpl;
import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * A recognized shopper (signed in before on this merchant app) checks out from the merchant app:
 * masterpassCheckout opens the password screen with the stored cards; pay with the password, or
 * enrol a fingerprint and pay with it next time.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizedCheckoutTest {

    /** Whether the shopper takes the fingerprint enrolment that sign-in offers; null: no offer. */
    private Boolean enrolAtSignIn;

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    @Test
    public void passwordCheckoutCompletesWithTheStandInIds() throws Exception {
        Shoppers.Shopper shopper = recognizedShopper();
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = payWithPassword(merchant);
        // The result arrives asynchronously, so the test polls with await instead of asserting at
        // once.
        StandInTestRule.await(() -> merchant.result != null);

        // recognizedShopper cleared the setup checkout, so index 0 is this recognized checkout,
        // charged to card-1, the shopper's one card.
        JSONObject charged = shopper.checkouts.get(0);
        assertEquals("card-1", charged.getString("cardId"));
        assertEquals(charged.getString("transactionId"), merchant.result.getString("TransactionId"));
        // The resource URL must end with checkout-42 followed by the same transaction id, which
        // ties the callback to the server's record.
        assertTrue(merchant.result.getString("CheckoutResourceUrl")
                .endsWith("/checkout-42/" + charged.getString("transactionId")));
        assertTrue(activity.isFinishing());
        assertNull(merchant.error);
    }

    @Test
    public void expressCheckoutPairsTheWalletWhenTheConfigurationAsksForPairing() throws Exception {
        JSONObject config = standIn.server.config();
        // The changed configuration is installed before recognizedShopper, which calls initialize,
        // so the library reads initializePairingRequired as true.
        config.getJSONObject("settings").put("initializePairingRequired", true);
        standIn.server.switchConfig = config.toString();
        recognizedShopper();
        String initializePairing = "/dataprov-apis/public/initializepairing";
        // Counted after the setup checkout, so the later comparison measures only pairings caused
        // by this checkout; hits maps each request path to its count.
        int pairingsBefore = standIn.server.hits.get(initializePairing);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        // With pairing required, the express checkout switch is already on when the screen
        // appears, so the shopper never touches it.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.expressCheckoutSwitch)).isChecked());
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        SignInSteps.press(screen, R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        // The pairing- prefix and exactly one more initializepairing hit show that this checkout
        // paired the wallet.
        assertTrue(merchant.result.getString("PairingTransactionId").startsWith("pairing-"));
        assertEquals(pairingsBefore + 1, (int) standIn.server.hits.get(initializePairing));
    }

    @Test
    public void aPaymentMethodIsAddedFromThePasswordScreenWithoutAPassword() throws Exception {
        JSONObject config = standIn.server.config();
        config.getJSONObject("settings").put("initializePairingRequired", true);
        standIn.server.switchConfig = config.toString();
        recognizedShopper();
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        // The flow below is started through startFlow instead of a MasterpassMerchant call, so the
        // payment method callback is set by hand.
        MasterpassCheckout.getInstance().paymentMethodCallback = merchant;

        // The recognized flow as its handler starts it for a payment method.
        Bundle paymentMethod = new Bundle();
        paymentMethod.putBoolean("paymentMethod", true);
        MasterpassCheckout.getInstance().startFlow("MEX_RECOGNIZED_CHECKOUT", null, paymentMethod);
        MexRecognizedActivity activity = SignInSteps.followStartedActivity(MexRecognizedActivity.class);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        // In payment method mode the password field is invisible, and continue goes ahead without
        // a password being typed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textInputLayout_masterpassPassword).getVisibility());
        SignInSteps.press(screen, R.id.button_continue);
        StandInTestRule.await(() -> merchant.paymentMethod != null);

        // The payment method id carries the same pairing- prefix that the pairing id has in
        // express checkout.
        assertTrue(merchant.paymentMethod.getPaymentMethodId().startsWith("pairing-"));
    }

    @Test
    public void aCardWhoseIssuerAsksForAStepUpIsChargedOnceTheShopperPassesIt() throws Exception {
        Shoppers.Shopper shopper = recognizedShopper();
        // stepUpCards maps a card id to the step-up outcome: true here lets it pass, and false in
        // the next test makes it fail.
        standIn.server.shoppers.stepUpCards.put("card-1", true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = payWithPassword(merchant);
        // The charge and the callback come only after answerStepUp completes the issuer's
        // challenge.
        SignInSteps.answerStepUp(activity);
        StandInTestRule.await(() -> merchant.result != null);

        assertEquals(shopper.checkouts.get(0).getString("transactionId"), merchant.result.getString("TransactionId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedStepUpShowsTheErrorAndNoCallback() throws Exception {
        Shoppers.Shopper shopper = recognizedShopper();
        standIn.server.shoppers.stepUpCards.put("card-1", false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = payWithPassword(merchant);
        SignInSteps.answerStepUp(activity);

        // A failed step-up shows its error dialog and returns to the password screen, with no
        // charge recorded and no result sent.
        SignInSteps.awaitDialog(activity.getString(R.string.step_up_failed_message));
        SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class);
        assertTrue(shopper.checkouts.isEmpty());
        assertNull(merchant.result);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndNoCallbackThenTheLockedAccountOffersAReset() throws Exception {
        recognizedShopper();
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        // The first two wrong passwords each give the plain incorrect-password dialog; the third
        // gets the locked-account dialog instead.
        for (int attempt = 1; attempt <= 2; attempt++) {
            SignInSteps.type(screen, R.id.editText_password, "Wrong" + attempt);
            SignInSteps.press(screen, R.id.button_continue);
            SignInSteps.awaitDialog("The password is not correct.").findViewById(R.id.button_done).performClick();
        }
        SignInSteps.type(screen, R.id.editText_password, "Wrong3");
        SignInSteps.press(screen, R.id.button_continue);
        SignInSteps.awaitDialog(activity.getString(R.string.error_auth_account_locked))
                .findViewById(R.id.button_done).performClick();
        // Dismissing the locked-account dialog starts a VIEW intent for the reset page, which
        // Robolectric records as the next started activity.
        Intent reset = shadowOf(standIn.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://stage.wallet.payments.example/forgotpassword", reset.getDataString());
        assertNull(merchant.result);
        assertNull(merchant.error);
        // The flow is left open: no result, no error, and the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheWalletsDefaultPageWhenTheStoredWalletHasNone() throws Exception {
        recognizedShopper();
        WalletDatabaseHelper wallets = new WalletDatabaseHelper(standIn.app);
        WalletRegistrationDetails stored = wallets.getWallet("101");
        // Stored wallet 101 is rewritten with all its fields except the fourth argument, which is
        // set to null; the reset intent afterwards must still target the same page as in the
        // locked-account test.
        wallets.saveWalletConfig(new WalletRegistrationDetails("101", stored.walletName, stored.signInUrl, null,
                stored.logoUrl, stored.checkoutUrl));

        MexRecognizedActivity activity = checkOut(new SignInSteps.Merchant());
        SignInSteps.press(SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView(),
                R.id.textView_forgotPassword);

        Intent reset = shadowOf(standIn.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reset.getAction());
        assertEquals("https://stage.wallet.payments.example/forgotpassword", reset.getDataString());
    }

    @Test
    public void changedTermsAreAcceptedBeforeTheCheckoutCompletes() throws Exception {
        Shoppers.Shopper shopper = recognizedShopper();
        // With termsUpdated set, payment stops at the terms dialog, and clicking done accepts the
        // terms; the asserts then show the charge went through and the server cleared the flag.
        shopper.termsUpdated = true;
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        payWithPassword(merchant);
        SignInSteps.awaitDialog("We have updated our Terms and Conditions. Please review and accept it to continue.")
                .findViewById(R.id.button_done).performClick();
        StandInTestRule.await(() -> merchant.result != null);

        assertEquals(shopper.checkouts.get(0).getString("transactionId"), merchant.result.getString("TransactionId"));
        assertFalse(shopper.termsUpdated);
    }

    @Test
    public void cardExpiredOnTheServerShowsTheErrorAndReloadsTheCards() throws Exception {
        Shoppers.Shopper shopper = recognizedShopper();
        // The card is marked expired only on the server side, so the app learns of it from the
        // checkout answer.
        shopper.cards.get(0).put("expired", true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = payWithPassword(merchant);

        SignInSteps.awaitDialog("xxxx-4444 has expired.").findViewById(R.id.button_done).performClick();
        SignInSteps.idle();
        // After the dialog is dismissed, the local card list still holds one card, now flagged
        // expired, and its row shows the warning.
        List<PaymentCard> stored = new WalletDatabaseHelper(standIn.app).getCardsByWallet("101");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isExpired());
        RecyclerView cards = activity.findViewById(R.id.card_selection_view);
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.textView_expire_warning).getVisibility());
        assertNull(merchant.result);
    }

    @Test
    public void walletUnknownToTheServerGoesBackToSignIn() throws Exception {
        // recognizedShopper returns the server's shopper, so removing it leaves the app's stored
        // wallet with no account behind it.
        standIn.server.shoppers.remove(recognizedShopper());
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = payWithPassword(merchant);
        SignInSteps.awaitDialog("We could not find your wallet. Please sign in again.")
                .findViewById(R.id.button_done).performClick();
        SignInSteps.awaitShown(activity, SignInFragment.class);
        // Going back to sign-in also empties the cards stored for wallet 101.
        assertTrue(new WalletDatabaseHelper(standIn.app).getCardsByWallet("101").isEmpty());
        assertNull(merchant.result);
    }

    @Test
    public void addCardLinkOpensSignInToAddACard() throws Exception {
        recognizedShopper();
        MexRecognizedActivity activity = checkOut(new SignInSteps.Merchant());
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();

        ((RecyclerView) screen.findViewById(R.id.card_selection_view)).getChildAt(0).performClick();
        SignInSteps.idle();
        TextView link = screen.findViewById(R.id.add_card_text_view);
        assertEquals(View.VISIBLE, link.getVisibility());
        SignInSteps.tapLink(link);

        // isAddCardFlow shows that the link opened sign-in in its add-card mode, not a plain
        // sign-in.
        assertTrue(SignInSteps.awaitShown(activity, SignInFragment.class).isAddCardFlow());
        // Signed in again, the shopper adds the card on the card list (AddCardTest); the app
        // still recognizes the same wallet.
        SignInSteps.signIn(activity, SignInSteps.EMAIL, PASSWORD);
        SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        assertEquals("101", MasterpassCheckout.getInstance().storage.getMexWallet());
        // No card was added in this test, so the stored count stays one.
        assertEquals(1, new WalletDatabaseHelper(standIn.app).getCardsByWallet("101").size());
    }

    @Test
    public void fingerprintEnrolledAtSignInChecksOutWithTheLongLivedToken() throws Exception {
        // true: the setup accepted the enrolment offer, so the password layout is gone and
        // continue asks for a finger.
        Shoppers.Shopper shopper = recognizedShopperOnFingerprintDevice(true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        assertEquals(View.GONE, screen.findViewById(R.id.password_layout).getVisibility());
        SignInSteps.press(screen, R.id.button_continue);
        presentFinger(true);
        StandInTestRule.await(() -> merchant.result != null);

        JSONObject charged = shopper.checkouts.get(0);
        // The server records which credential paid; a fingerprint checkout sends longLivedToken
        // where a password checkout sends password.
        assertEquals("longLivedToken", charged.getString("credential"));
        assertEquals(charged.getString("transactionId"), merchant.result.getString("TransactionId"));
    }

    @Test
    public void fingerprintEnrolledOnThePasswordScreenReplacesThePasswordNextTime() throws Exception {
        // false: the setup declined the enrolment offer, so this checkout still asks for the
        // password.
        Shoppers.Shopper shopper = recognizedShopperOnFingerprintDevice(false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        // Typing the password reveals the fingerprint layout; with its switch on, this payment
        // enrols a finger but is still charged with the password.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fingerprint_layout).getVisibility());
        SignInSteps.press(screen, R.id.fingerprint_switch);
        assertTrue(((SwitchCompat) screen.findViewById(R.id.fingerprint_switch)).isChecked());
        SignInSteps.press(screen, R.id.button_continue);
        presentFinger(true);
        StandInTestRule.await(() -> merchant.result != null);
        assertEquals("password", shopper.checkouts.get(0).getString("credential"));

        // A second checkout on the same app hides the password layout, because the finger is now
        // enrolled.
        activity = checkOut(new SignInSteps.Merchant());
        screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        assertEquals(View.GONE, screen.findViewById(R.id.password_layout).getVisibility());
    }

    @Test
    public void threeUnrecognizedFingersFallBackToThePassword() throws Exception {
        Shoppers.Shopper shopper = recognizedShopperOnFingerprintDevice(true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        SignInSteps.press(screen, R.id.button_continue);
        // Three unrecognized touches make the screen fall back: the password layout becomes
        // visible again, and the password is the credential that pays.
        for (int touch = 0; touch < 3; touch++) {
            presentFinger(false);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.password_layout).getVisibility());
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        SignInSteps.press(screen, R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);
        assertEquals("password", shopper.checkouts.get(0).getString("credential"));
    }

    /**
     * Initializes the library and has a shopper with one card sign in and check out once, as an
     * unrecognized shopper does (see SignInTest): from then on the app recognizes the shopper.
     */
    private Shoppers.Shopper recognizedShopper() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant earlier = new SignInSteps.Merchant();
        // startCheckout opens the unrecognized flow; signing in and pressing continue on the token
        // screen make the one setup checkout.
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(earlier);
        SignInSteps.signIn(activity, SignInSteps.EMAIL, PASSWORD);
        SignInSteps.press(SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class).getView(), R.id.button_continue);
        if (enrolAtSignIn != null) {
            // A fingerprint device is offered enrolment here: touch the sensor, or use the password.
            if (enrolAtSignIn) {
                presentFinger(true);
            } else {
                // To decline, the test waits until the enrolment fragment is attached under its
                // class's simple name, then presses the dialog's negative button.
                StandInTestRule.await(() -> activity.getSupportFragmentManager()
                        .findFragmentByTag(FingerPrintEnrollFragment.class.getSimpleName()) instanceof DialogFragment);
                DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(FingerPrintEnrollFragment.class.getSimpleName());
                ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        // Awaited before the clear below, so the setup checkout's record already exists when it is
        // removed.
        StandInTestRule.await(() -> earlier.result != null);
        shopper.checkouts.clear(); // only the recognized checkouts that follow count
        return shopper;
    }

    /**
     * The same on a device with a fingerprint sensor, an enrolled finger and a secure screen lock,
     * in a merchant app without express checkout: sign-in offers fingerprint enrolment.
     */
    private Shoppers.Shopper recognizedShopperOnFingerprintDevice(boolean enrolAtSignIn) throws Exception {
        // Both settings must be in place before recognizedShopper runs, because its sign-in
        // decides whether enrolment is offered.
        standIn.expressCheckout = false;
        // The field, not a parameter, carries the choice into recognizedShopper.
        this.enrolAtSignIn = enrolAtSignIn;
        shadowOf(standIn.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // Robolectric shadows report sensor hardware, one enrolled fingerprint and a secure
        // keyguard.
        ShadowFingerprintManager sensor = Shadow.extract(standIn.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(standIn.app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return recognizedShopper();
    }

    /** The shopper pays with the password on the screen masterpassCheckout opens. */
    private static MexRecognizedActivity payWithPassword(SignInSteps.Merchant merchant) {
        MexRecognizedActivity activity = checkOut(merchant);
        View screen = SignInSteps.awaitShown(activity, CheckoutWithPasswordFragment.class).getView();
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        SignInSteps.press(screen, R.id.button_continue);
        return activity;
    }

    /** masterpassCheckout as a merchant app calls it, and the screen it opens. */
    private static MexRecognizedActivity checkOut(SignInSteps.Merchant merchant) {
        MasterpassMerchant.masterpassCheckout(merchant);
        // Returns the MexRecognizedActivity that masterpassCheckout started.
        return SignInSteps.followStartedActivity(MexRecognizedActivity.class);
    }

    /** Touches the sensor while a fingerprint dialog listens; a recognized finger closes it. */
    private static void presentFinger(boolean enrolled) {
        // Polls until presentFinger reports the touch was taken, meaning a fingerprint dialog was
        // listening; enrolled chooses a recognized or an unrecognized finger.
        StandInTestRule.await(() -> FingerprintAuthenticationHandlerImpl.presentFinger(enrolled));
        // Then advances the main looper by one second, so work posted after the touch, such as
        // closing the dialog, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
