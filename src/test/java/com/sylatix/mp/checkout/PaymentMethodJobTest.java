package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.CheckoutSteps.WALLET;
import static com.sylatix.mp.checkout.CheckoutSteps.app;
import static com.sylatix.mp.checkout.CheckoutSteps.idle;
import static com.sylatix.mp.checkout.CheckoutSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sylatix.mp.checkout.stubs.StandInWallet;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** addMasterpassPaymentMethod: the wallet picked in the selector, the MEX screens, or 126. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodJobTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    private final CheckoutSteps.Merchant merchant = new CheckoutSteps.Merchant();

    @Test
    public void shopperPicksAnInstalledWalletAsPaymentMethod() {
        assertNull(standIn.initialize());
        StandInWallet.install(app(), WALLET, "Example Wallet", "102");

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);
        Intent intent = started(WalletSelectorActivity.class);
        assertTrue(intent.getBooleanExtra("paymentMethod", false));
        WalletSelectorActivity selector = Robolectric.buildActivity(WalletSelectorActivity.class, intent).setup().get();
        idle();
        CheckoutSteps.tapFirstWallet(selector);

        assertEquals("102", merchant.paymentMethod.getPaymentMethodId());
        assertEquals("Example Wallet", merchant.paymentMethod.getDisplayName());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void withoutWalletAppsTheShopperSignsInToAddOne() {
        assertNull(standIn.initialize());

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);
        WalletSelectorActivity selector = Robolectric.buildActivity(WalletSelectorActivity.class,
                started(WalletSelectorActivity.class)).setup().get();

        Intent signIn = started(MexUnrecognizedActivity.class);
        assertTrue(signIn.getBooleanExtra("paymentMethod", false));
        assertEquals("checkout-42",
                ((MexRegistrationInfo) signIn.getParcelableExtra("REGISTRATION_BUNDLE_EXTRA")).checkoutId);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void localeWithoutWalletsFailsWith126() {
        assertNull(CheckoutSteps.initialize(Locale.CANADA));

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);

        assertEquals(126, merchant.error.code());
        assertNull(merchant.paymentMethod);
    }
}
