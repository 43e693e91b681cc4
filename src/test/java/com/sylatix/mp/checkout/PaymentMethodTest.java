/*
 * Each test initializes through StandInTestRule, calls a MasterpassMerchant entry point with a
 * SignInSteps.Merchant as the callback, and then reads what that callback recorded: the picked
 * wallet's id and name as its paymentMethod, or the error code. The picking path goes through
 * WalletSelectorActivity. It is started with a paymentMethod extra set to true, then Robolectric
 * builds it from the captured intent and SignInSteps taps its first wallet.
 */
package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.WALLET;
import static com.sylatix.mp.checkout.SignInSteps.app;
import static com.sylatix.mp.checkout.SignInSteps.idle;
import static com.sylatix.mp.checkout.SignInSteps.started;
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

/** addMasterpassPaymentMethod: the wallet picked in the selector, or 126 (the MEX screens: SignInTest); paymentMethodCheckout of a wallet the configuration lacks: 126. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    private final SignInSteps.Merchant merchant = new SignInSteps.Merchant();

    @Test
    public void shopperPicksAnInstalledWalletAsPaymentMethod() {
        // Each test needs initialize to return null before it drives a flow.
        assertNull(standIn.initialize());
        // The id 102 and the name given here are the values the resulting payment method must
        // report.
        StandInWallet.install(app(), WALLET, "Example Wallet", "102");

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);
        Intent intent = started(WalletSelectorActivity.class);
        assertTrue(intent.getBooleanExtra("paymentMethod", false));
        // The activity is built from the captured intent, so it sees the paymentMethod extra, and
        // idle lets its wallet list fill before the tap.
        WalletSelectorActivity selector = Robolectric.buildActivity(WalletSelectorActivity.class, intent).setup().get();
        idle();
        SignInSteps.tapFirstWallet(selector);

        assertEquals("102", merchant.paymentMethod.getPaymentMethodId());
        assertEquals("Example Wallet", merchant.paymentMethod.getDisplayName());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void checkoutWithAWalletIdNotInTheConfigurationFailsWith126() {
        assertNull(standIn.initialize());

        // Wallet 101 is not in this configuration, so the callback gets an error instead of a
        // payment method.
        MasterpassMerchant.paymentMethodCheckout("101", merchant);

        assertEquals(126, merchant.error.code());
    }

    @Test
    public void localeWithoutWalletsFailsWith126() {
        // The locale is set before initialize, so the library starts under a locale that offers no
        // wallets.
        standIn.locale = Locale.CANADA;
        assertNull(standIn.initialize());

        MasterpassMerchant.addMasterpassPaymentMethod(merchant);

        assertEquals(126, merchant.error.code());
        assertNull(merchant.paymentMethod);
    }
}
