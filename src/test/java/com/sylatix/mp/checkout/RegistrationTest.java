/*
 * Each test drives the unrecognized checkout, or addMasterpassPaymentMethod, into
 * RegisterNewAccountFragment through fillRegistration, which types the card, e-mail, phone and
 * password. It then checks what the merchant callback got and what standIn.server recorded for the
 * new shopper. Server behaviour, such as stepUpCards or an existing shopper, is set before the
 * form is sent. Field checks move focus to the first-name field and idle, after which the form
 * shows any card or password error and sets whether continue is enabled. One test calls
 * CardVerificationCallback directly with an ErrorResponse read by JsonSerializer, to reach an
 * error body with an empty list.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new shopper registers a wallet with a card from the sign-in screen's register link: the
 * checkout completes with the ids the stand-in server derives (after a 3-D Secure step-up when the
 * card's issuer asks for one), or the payment method reaches the merchant; an e-mail that already
 * has an account leads to the account-detected screen; the password follows the wallet's policy; a
 * card verification error that lists no error still ends the progress with an error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Tests pass SignInSteps.EMAIL instead of EMAIL when they need an e-mail that already has an
     * account.
     */
    static final String EMAIL = "new.shopper@example.com";
    static final String PHONE = "5557654321";
    static final String PASSWORD = "Newpass123";
    /**
     * Its last four digits, 4444, are what the masked number and the payment method's display name
     * show.
     */
    static final String CARD = "5555555555554444";

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    /** Opens the registration form from the sign-in screen's register link and fills it in. */
    static RegisterNewAccountFragment fillRegistration(FragmentActivity activity, String email, String card) {
        SignInFragment signIn = SignInSteps.awaitShown(activity, SignInFragment.class);
        // The register link sits inside the sign-in description text, so tapLink acts on that
        // TextView instead of pressing a button.
        SignInSteps.tapLink(signIn.getView().findViewById(R.id.sign_in_description));
        RegisterNewAccountFragment form = SignInSteps.awaitShown(activity, RegisterNewAccountFragment.class);
        View screen = form.getView();
        SignInSteps.typeCard(screen, card);
        SignInSteps.type(screen, R.id.editText_email_address, email);
        SignInSteps.type(screen, R.id.editText_phone_number, PHONE);
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        // Continue is not pressed here, so tests can check field errors before anything is sent.
        return form;
    }

    @Test
    public void registrationWithACardCompletesCheckoutAndTheShopperCanSignInAfterwards() throws Exception {
        assertNull(standIn.initialize());
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        RegisterNewAccountFragment form = fillRegistration(activity, EMAIL, CARD);
        SignInSteps.press(form.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        // find looks up the new shopper on the server by e-mail; the stored password and phone
        // prove the form's values reached it.
        Shoppers.Shopper shopper = standIn.server.shoppers.find(EMAIL);
        assertEquals(PASSWORD, shopper.password);
        assertEquals(PHONE, shopper.phone);
        assertEquals("xxxx-4444", shopper.cards.get(0).getString("maskedAccountNumber"));
        String transactionId = merchant.result.getString("TransactionId");
        assertEquals(shopper.checkouts.get(0).getString("transactionId"), transactionId);
        // As in a recognized checkout, the URL ends with checkout-42 followed by the transaction
        // id.
        assertTrue(merchant.result.getString("CheckoutResourceUrl").endsWith("/checkout-42/" + transactionId));
        assertTrue(activity.isFinishing());
        assertNull(merchant.error);

        // The next checkout recognizes the new shopper, who signs in with the password chosen.
        SignInSteps.Merchant next = new SignInSteps.Merchant();
        MasterpassMerchant.masterpassCheckout(next);
        MexRecognizedActivity recognized = SignInSteps.followStartedActivity(MexRecognizedActivity.class);
        View screen = SignInSteps.awaitShown(recognized, CheckoutWithPasswordFragment.class).getView();
        SignInSteps.type(screen, R.id.editText_password, PASSWORD);
        SignInSteps.press(screen, R.id.button_continue);
        StandInTestRule.await(() -> next.result != null);
        assertEquals(shopper.checkouts.get(1).getString("transactionId"), next.result.getString("TransactionId"));
        // The second checkout is charged to the card registered in the first.
        assertEquals(shopper.cards.get(0).getString("id"), shopper.checkouts.get(1).getString("cardId"));
    }

    @Test
    public void anEmailThatAlreadyHasAnAccountLeadsToTheAccountDetectedScreenThenToSignIn() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper existing = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        RegisterNewAccountFragment form = fillRegistration(activity, SignInSteps.EMAIL, CARD);
        SignInSteps.press(form.getView(), R.id.button_continue);
        AccountDetectedFragment detected = SignInSteps.awaitShown(activity, AccountDetectedFragment.class);
        TextView description = detected.getView().findViewById(R.id.textview_account_detected_description);
        assertTrue(description.getText().toString(), description.getText().toString().contains(SignInSteps.EMAIL));
        assertEquals(1, existing.cards.size());
        // find with PHONE returns null, and the existing shopper still has one card, so the form
        // created no account and added no card.
        assertNull(standIn.server.shoppers.find(PHONE));

        // The account found is the one to sign in with: only its password is asked for.
        SignInSteps.press(detected.getView(), R.id.button_signIn);
        View signIn = SignInSteps.awaitShown(activity, SignInFragment.class).getView();
        assertTrue(!signIn.findViewById(R.id.editText_account).isEnabled());
        SignInSteps.type(signIn, R.id.editText_password, SignInSteps.PASSWORD);
        SignInSteps.press(signIn, R.id.button_continue);
        SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        // Signing in reaches the token screen, but the checkout has not completed yet.
        assertNull(merchant.result);
    }

    @Test
    public void aCardWhoseIssuerAsksForAStepUpCompletesCheckoutOnceTheShopperPassesIt() throws Exception {
        assertNull(standIn.initialize());
        // Keyed by the number typed into the form, where RecognizedCheckoutTest keys by the stored
        // card id.
        standIn.server.shoppers.stepUpCards.put(CARD, true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        RegisterNewAccountFragment form = fillRegistration(activity, EMAIL, CARD);
        SignInSteps.press(form.getView(), R.id.button_continue);
        SignInSteps.answerStepUp(activity);
        StandInTestRule.await(() -> merchant.result != null);

        Shoppers.Shopper shopper = standIn.server.shoppers.find(EMAIL);
        String transactionId = merchant.result.getString("TransactionId");
        assertEquals(shopper.checkouts.get(0).getString("transactionId"), transactionId);
        assertTrue(merchant.result.getString("CheckoutResourceUrl").endsWith("/checkout-42/" + transactionId));
        // A checkout made through registration also returns a PairingTransactionId.
        assertNotNull(merchant.result.getString("PairingTransactionId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registrationAddingAPaymentMethodHandsItToTheMerchant() throws Exception {
        assertNull(standIn.initialize());
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MasterpassMerchant.addMasterpassPaymentMethod(merchant);
        SignInSteps.followStartedActivity(WalletSelectorActivity.class);
        // The selector opens first and then starts the unrecognized flow; each started activity is
        // followed in turn.
        MexUnrecognizedActivity activity = SignInSteps.followStartedActivity(MexUnrecognizedActivity.class);

        RegisterNewAccountFragment form = fillRegistration(activity, EMAIL, CARD);
        SignInSteps.press(form.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.paymentMethod != null);

        assertTrue(merchant.paymentMethod.getPaymentMethodId().startsWith("pairing-"));
        // The display name is the card's last four digits, and registerwallet was hit exactly
        // once.
        assertEquals("4444", merchant.paymentMethod.getDisplayName());
        assertEquals(1, standIn.server.shoppers.find(EMAIL).cards.size());
        assertEquals(Integer.valueOf(1), standIn.server.hits.get("/mex/3/0/registerwallet"));
        assertTrue(activity.isFinishing());
        // Only a payment method was asked for, so no checkout result is sent.
        assertNull(merchant.result);
    }

    @Test
    public void aFailedStepUpKeepsTheShopperOnTheFormWithTheStepUpError() throws Exception {
        assertNull(standIn.initialize());
        standIn.server.shoppers.stepUpCards.put(CARD, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        RegisterNewAccountFragment form = fillRegistration(activity, EMAIL, CARD);
        SignInSteps.press(form.getView(), R.id.button_continue);
        SignInSteps.answerStepUp(activity);

        // A failed step-up shows the verification dialog, keeps the form on screen and records no
        // checkout.
        assertNotNull(SignInSteps.awaitDialog("Card verification failed. Please try again."));
        SignInSteps.awaitShown(activity, RegisterNewAccountFragment.class);
        assertTrue(standIn.server.shoppers.find(EMAIL).checkouts.isEmpty());
        assertNull(merchant.result);
    }

    @Test
    public void aCardNumberFailingTheLuhnCheckShowsTheFieldsErrorAndKeepsContinueDisabled() {
        assertNull(standIn.initialize());
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        // Moving focus away from the card field triggers its check, and idle lets the error
        // appear.
        View screen = fillRegistration(activity, EMAIL, "2223003122003223").getView();
        screen.findViewById(R.id.editText_first_name).requestFocus();
        SignInSteps.idle();

        assertEquals("Enter a valid card number.",
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.textInputLayout_cardNumber)).getError()));
        assertFalse(screen.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void aCardVerificationErrorListingNoErrorHidesTheProgressAndShowsTheErrorDialog() throws Exception {
        assertNull(standIn.initialize());
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        RegisterNewAccountFragment form = fillRegistration(activity, EMAIL, CARD);
        // Progress is shown by hand, so the test can check that the error path hides it.
        form.showProgress();
        SignInSteps.idle();

        // The payment server answers the card verification with an error body whose list is empty.
        new CardVerificationCallback(new RegisterNewAccountPresenter(form, null, null, null, null, null))
                .onErrorResponse(new JsonSerializer().deserialize(ErrorResponse.class, "{\"errors\":[]}"));

        assertNotNull(SignInSteps.dialogSaying("Error"));
        // Even with an empty errors list, a generic Error dialog appears and no
        // ProgressDialogFragment remains.
        assertTrue(form.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }

    @Test
    public void aCardOfABrandTheMerchantDoesNotTakeKeepsItsErrorWhileTheShopperFillsInTheForm() {
        assertNull(standIn.initialize());
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        // The card is typed before the other fields, so its error must survive the typing that
        // follows.
        View screen = fillRegistration(activity, EMAIL, "4111111111111111").getView();

        assertEquals("This card type is not accepted.",
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.textInputLayout_cardNumber)).getError()));
        assertFalse(screen.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void aCardBrandListedWithoutItsNumberLengthsStillTakesTheCard() {
        assertNull(standIn.initialize());
        // cardBrandBins can still be null right after initialize, so the test waits for it before
        // clearing every brand's lengths.
        StandInTestRule.await(() -> MasterpassCheckout.getInstance().sdkConfig.cardBrandBins != null);
        for (CardBrandInfo brand : MasterpassCheckout.getInstance().sdkConfig.cardBrandBins) {
            brand.accountNumberLengths = null;
        }
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        View screen = fillRegistration(activity, EMAIL, CARD).getView();

        // With no lengths listed, the card is not rejected on its length, and continue is enabled.
        assertTrue(screen.findViewById(R.id.button_continue).isEnabled());
    }

    /** The error the password field shows once the shopper leaves it, or null. */
    static String passwordError(View screen, String password) {
        SignInSteps.type(screen, R.id.editText_password, password);
        // Focus leaving the password field is what makes its error appear.
        screen.findViewById(R.id.editText_first_name).requestFocus();
        SignInSteps.idle();
        CharSequence error = ((TextInputLayout) screen.findViewById(R.id.textInputLayout_masterpassPassword)).getError();
        // getError gives null when no error is set, and the helper passes that null on.
        return error == null ? null : error.toString();
    }

    @Test
    public void thePasswordFieldHoldsToTheWalletsPasswordPolicy() {
        assertNull(standIn.initialize());
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        SignInFragment signIn = SignInSteps.awaitShown(activity, SignInFragment.class);
        SignInSteps.tapLink(signIn.getView().findViewById(R.id.sign_in_description));
        View screen = SignInSteps.awaitShown(activity, RegisterNewAccountFragment.class).getView();

        // config.json: 8 to 20 characters, letters and numbers, at most 2 identical in a row.
        String mix = "Password must contain letters and numbers and at most 2 identical characters in a row";
        // Abc1234 has 7 characters, one under the minimum; the 21-character case is one over the
        // maximum; letters only and digits only fail the mix; Abbb12345 has three b in a row,
        // while Abb12345 has two and passes.
        assertEquals("Password must be at least 8 characters long.", passwordError(screen, "Abc1234"));
        assertEquals("Password must be at most 20 characters long.", passwordError(screen, "Abcdefgh1234567890123"));
        assertEquals(mix, passwordError(screen, "abcdefghij"));
        assertEquals(mix, passwordError(screen, "12345678"));
        assertEquals(mix, passwordError(screen, "Abbb12345"));
        assertNull(passwordError(screen, "Abb12345"));
    }
}
