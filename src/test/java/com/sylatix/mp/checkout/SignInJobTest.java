package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.EMAIL;
import static com.sylatix.mp.checkout.SignInSteps.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An unrecognized shopper (no wallet app installed, never signed in) checks out from the merchant
 * app: sign in to wallet "101", optionally the one-time code, pick a card, check out with the token.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    @Test
    public void signInThenTokenCheckoutCompletesWithTheStandInIds() throws Exception {
        assertNull(standIn.initialize());
        SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();

        MasterpassMerchant.masterpassCheckout(merchant);
        MexUnrecognizedActivity activity = SignInSteps.followStartedActivity(MexUnrecognizedActivity.class);
        SignInSteps.signIn(activity, EMAIL, PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        String transactionId = merchant.result.getString("TransactionId");
        assertTrue(transactionId, transactionId.startsWith("tx-"));
        assertTrue(merchant.result.getString("CheckoutResourceUrl").endsWith("/checkout-42/" + transactionId));
        assertNotNull(merchant.result.getString("PairingTransactionId"));
        assertTrue(activity.isFinishing());
        assertEquals(Integer.valueOf(1), standIn.server.hits.get("/mex/checkoutwithtoken"));
        assertNull(merchant.error);
    }
}
