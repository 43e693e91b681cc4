package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout button and the routing of masterpassCheckout; the branches to a wallet app and the
 * selector (and the button of a remembered wallet) are in WalletAppTest, the recognized
 * shopper's in RecognizedCheckoutTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    private final SignInSteps.Merchant merchant = new SignInSteps.Merchant();

    @Test
    public void buttonTapStartsCheckoutOfAnUnrecognizedShopper() {
        // Each test first asserts that initialize returned null, so a failed setup stops the test
        // here.
        assertNull(standIn.initialize());
        MasterpassButton button = MasterpassMerchant.getMasterpassButton(merchant);

        assertTrue(button.performClick());

        Intent signIn = started(MexUnrecognizedActivity.class);
        MexRegistrationInfo info = signIn.getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        assertEquals("checkout-42", info.checkoutId);
        assertFalse(MasterpassCheckout.getInstance().sdkConfig.merchantInitiated);
    }

    @Test
    public void localeWithoutWalletsGoesToWebCheckout() {
        // The locale is set before initialize, and the test expects it to lead to the web
        // checkout.
        standIn.locale = Locale.CANADA;
        assertNull(standIn.initialize());

        MasterpassMerchant.masterpassCheckout(merchant);

        Uri url = Uri.parse(started(WebLoaderActivity.class).getStringExtra("web_checkout"));
        assertEquals("/routing/v2/mobileapi/web-checkout", url.getPath());
        // The Merchant's default total of 1999 reaches the URL as 19.99.
        assertEquals("19.99", url.getQueryParameter("amount"));
        assertEquals("checkout-42", url.getQueryParameter("checkoutId"));
    }
}
