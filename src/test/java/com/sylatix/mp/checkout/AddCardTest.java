/*
 * Drives the add-card flow end to end under Robolectric against the server held by the standIn
 * rule. Each test initializes the SDK, seeds a shopper with one card, starts checkout for a
 * SignInSteps.Merchant, and uses fillAddCard to sign in and reach the add-card screen. The tests
 * then add the card by typing it, by a scan result, or after a step-up. They check the server's
 * card list, the selected row in the card list and the merchant's result.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A signed-in shopper adds a card from the card list; the card comes back to the list, selected,
 * and the checkout goes through with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    /**
     * Every test here uses this card; its last four digits show up as "xxxx-5100" in the card
     * list.
     */
    static final String CARD = "5105105105105100";

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    /** Signs in, opens add card from the card list and types the card in (all but number and expiry if null). */
    static AddCardFragment fillAddCard(MexUnrecognizedActivity activity, String card) {
        // Sign-in has to come first, because the add-card link sits on the card list, which only
        // appears after sign-in.
        SignInSteps.signIn(activity, SignInSteps.EMAIL, SignInSteps.PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        cards.getView().findViewById(R.id.add_card_text_view).performClick();
        AddCardFragment addCard = SignInSteps.awaitShown(activity, AddCardFragment.class);
        SignInSteps.typeCard(addCard.getView(), card);
        return addCard;
    }

    @Test
    public void addCardReturnsTheCardToTheCardListAndCheckoutUsesIt() throws Exception {
        // initialize() returns null on success and the error otherwise, so this null check is also
        // the success check.
        assertNull(standIn.initialize());
        // The shopper starts with one card, so after continue the added card must sit at index 1.
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        AddCardFragment addCard = fillAddCard(activity, CARD);
        SignInSteps.press(addCard.getView(), R.id.button_continue);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);

        // Reopening the card list is not enough on its own: the server must hold the original card
        // plus the new one.
        assertEquals(2, shopper.cards.size());
        String added = shopper.cards.get(1).getString("id");
        RecyclerView list = cards.getView().findViewById(R.id.card_selection_view);
        // selectedCard is read straight from the adapter, which shows the new card is preselected
        // without any tap.
        PaymentCard selected = ((CardListAdapter) list.getAdapter()).selectedCard;
        assertEquals(added, selected.getId());
        assertEquals("xxxx-5100", selected.getMaskedAccountNumber());

        SignInSteps.press(cards.getView(), R.id.button_continue);
        // The merchant callback arrives asynchronously, so the test polls until a result is set
        // before checking it.
        StandInTestRule.await(() -> merchant.result != null);
        assertTrue(merchant.result.getString("TransactionId").startsWith("tx-"));
        assertNull(merchant.error);
    }

    @Test
    public void aScannedCardFillsTheCardForm() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(new SignInSteps.Merchant());
        View screen = fillAddCard(activity, null).getView();

        // A tap on the camera at the end of the card number field opens the scanner.
        TextView number = screen.findViewById(R.id.editText_card_number);
        // The x coordinate is one pixel inside the field's right edge, so the touch lands on the
        // camera icon and not on the text.
        float x = number.getRight() - 1;
        // The test sends a down event and an up event at the same point, which together form the
        // tap the field reacts to.
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        number.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The camera is a device: the scanner hands back the card it read, as card.io does.
        Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
                new CreditCard(CARD, 9, 2031, "321", null, "GRACE HOPPER"));
        // The result is fed back through the request the activity started, as if the scan activity
        // had returned, so the activity's result handling processes it.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        // idle() lets pending work run, so the form shows the scanned values before the test reads
        // them.
        SignInSteps.idle();
        assertEquals(CARD, number.getText().toString());
        // Month 9 and year 2031 are shown as a two-digit month and a two-digit year, giving
        // "09/31".
        assertEquals("09/31", ((TextView) screen.findViewById(R.id.editText_expiry)).getText().toString());

        SignInSteps.press(screen, R.id.button_continue);
        SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        assertEquals(2, shopper.cards.size());
    }

    @Test
    public void aCardWhoseIssuerAsksForAStepUpJoinsTheListOnceTheShopperPassesIt() throws Exception {
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        // This marks the card number for step-up on the server, so adding it pauses before the
        // card is stored.
        standIn.server.shoppers.stepUpCards.put(CARD, true);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        AddCardFragment addCard = fillAddCard(activity, CARD);
        SignInSteps.press(addCard.getView(), R.id.button_continue);
        // Right after continue, the card is not stored yet: the server still holds only the seeded
        // card until the step-up is answered.
        assertEquals(1, shopper.cards.size());
        SignInSteps.answerStepUp(activity);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);

        assertEquals(2, shopper.cards.size());
        RecyclerView list = cards.getView().findViewById(R.id.card_selection_view);
        assertEquals(shopper.cards.get(1).getString("id"), ((CardListAdapter) list.getAdapter()).selectedCard.getId());
        SignInSteps.press(cards.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);
        assertNull(merchant.error);
    }
}
