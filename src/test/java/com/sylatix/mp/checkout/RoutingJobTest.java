package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.CheckoutSteps.WALLET;
import static com.sylatix.mp.checkout.CheckoutSteps.app;
import static com.sylatix.mp.checkout.CheckoutSteps.idle;
import static com.sylatix.mp.checkout.CheckoutSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;

import com.sylatix.mp.checkout.stubs.StandInWallet;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The checkout button and the routing of masterpassCheckout; the branch to the wallet selector is
 * in WalletAppJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingJobTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    private final CheckoutSteps.Merchant merchant = new CheckoutSteps.Merchant();

    @Test
    public void buttonTapStartsCheckoutOfAnUnrecognizedShopper() {
        assertNull(standIn.initialize());
        MasterpassButton button = MasterpassMerchant.getMasterpassButton(merchant);

        assertTrue(button.performClick());

        Intent signIn = started(MexUnrecognizedActivity.class);
        MexRegistrationInfo info = signIn.getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        assertEquals("checkout-42", info.checkoutId);
        assertFalse(MasterpassCheckout.getInstance().sdkConfig.merchantInitiated);
    }

    @Test
    public void buttonShowsTheRememberedWalletsImageAndTapLaunchesThatWallet() {
        assertNull(standIn.initialize());
        StandInWallet wallet = StandInWallet.install(app(), WALLET, "Example Wallet", "102");
        // The shopper chose "remember my choice" in the wallet selector before.
        MasterpassCheckout.getInstance().storage.setRememberWallet(true);
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        wallet.completeCheckout("master");
        StandInTestRule.await(() -> StringCache.getString("en_US102master") != null);
        assertTrue(StringCache.getString("en_US102master").contains(">master en_US 102<"));

        MasterpassButton button = MasterpassMerchant.getMasterpassButton(merchant);
        assertTrue(button.getDrawable() instanceof PictureDrawable);
        assertEquals(376, button.getDrawable().getIntrinsicWidth());

        wallet.lastRequest = null;
        button.performClick();
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("checkout-42", wallet.lastRequest.getString("checkoutId"));
        // Asking the remembered wallet for another one brings the selector.
        wallet.changeWallet();
        started(WalletSelectorActivity.class);
        assertNull(merchant.error);
    }

    @Test
    public void recognizedShopperGoesToTheRecognizedCheckout() {
        assertNull(standIn.initialize());
        MasterpassCheckout.getInstance().storage.setMexStatus("ACTIVE");

        MasterpassMerchant.masterpassCheckout(merchant);

        started(MexRecognizedActivity.class);
    }

    @Test
    public void localeWithoutWalletsGoesToWebCheckout() {
        assertNull(CheckoutSteps.initialize(Locale.CANADA));

        MasterpassMerchant.masterpassCheckout(merchant);

        Uri url = Uri.parse(started(WebLoaderActivity.class).getStringExtra("web_checkout"));
        assertEquals("/routing/v2/mobileapi/web-checkout", url.getPath());
        assertEquals("19.99", url.getQueryParameter("amount"));
        assertEquals("checkout-42", url.getQueryParameter("checkoutId"));
    }
}
