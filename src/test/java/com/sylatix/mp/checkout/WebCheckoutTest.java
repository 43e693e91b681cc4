/*
 * Runs pairing and web checkout through a browser that StandInBrowser.install registers, with no
 * wallet app installed. The library starts WebLoaderActivity; browserIntent() builds that activity
 * so it sends its ACTION_VIEW intent, and it returns that intent. browser.open() records the page
 * it was asked to show and returns the redirect link, which returnToApp() resolves and hands to
 * CallbackActivity. The tests then read the merchant's result or error, or the library's fields
 * where no browser could be started.
 */
package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.app;
import static com.sylatix.mp.checkout.SignInSteps.idle;
import static com.sylatix.mp.checkout.SignInSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;

import com.sylatix.mp.checkout.stubs.StandInBrowser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pairing and web checkout in the shopper's browser, and the return through the callback link. */
@RunWith(RobolectricTestRunner.class)
public class WebCheckoutTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    private final SignInSteps.Merchant merchant = new SignInSteps.Merchant();

    @Before
    public void initialize() {
        assertNull(standIn.initialize());
    }

    /** Opens the web loader the library started and returns what it asked the browser to show. */
    private static Intent browserIntent() {
        // The loader only launches the browser once it is set up and the looper has run.
        Robolectric.buildActivity(WebLoaderActivity.class, started(WebLoaderActivity.class)).setup();
        idle();
        // getNextStartedActivity also removes the intent, so later checks see only activities
        // started afterwards.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    /** Android hands the browser's redirect to the activity of the app that claims the link. */
    private static void returnToApp(Intent deepLink) {
        // Resolving through the package manager checks that the manifest claims the callback link,
        // so a wrong intent filter fails here.
        assertEquals(CallbackActivity.class.getName(),
                app().getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
        Robolectric.buildActivity(CallbackActivity.class, deepLink).setup();
        idle();
    }

    @Test
    public void pairingWithCheckoutInTheBrowserReturnsBothIds() throws Exception {
        StandInBrowser browser = StandInBrowser.install(app(), "org.example.browser", false);

        MasterpassMerchant.pairing(true, merchant);
        Intent deepLink = browser.open(browserIntent());

        assertEquals("/routing/v2/mobileapi/web-checkout", browser.shown.getPath());
        // The query reflects pairing(true, ...) and carries the merchant's user id.
        assertEquals("true", browser.shown.getQueryParameter("requestPairing"));
        assertEquals("merchant-user-1", browser.shown.getQueryParameter("userId"));
        returnToApp(deepLink);
        String resource = deepLink.getData().getQueryParameter("checkout_resource_url");
        // The transaction id is the last path segment of checkout_resource_url, and the pairing id
        // is the pairing_verifier parameter.
        assertEquals(Uri.parse(resource).getLastPathSegment(), merchant.result.getString("TransactionId"));
        assertEquals(deepLink.getData().getQueryParameter("pairing_verifier"),
                merchant.result.getString("PairingTransactionId"));
    }

    @Test
    public void pairingOnlyOpensACustomTab() throws Exception {
        StandInBrowser browser = StandInBrowser.install(app(), "com.android.chrome", true);

        MasterpassMerchant.pairing(false, merchant);
        Intent tab = browserIntent();

        // The library has bound to the browser's Custom Tabs service: a session exists and the
        // intent carries it.
        assertNotNull(browser.session);
        assertNotNull(tab.getExtras().get(CustomTabsIntent.EXTRA_SESSION));
        Intent deepLink = browser.open(tab);
        // Pairing without checkout goes to the pairing path instead of web checkout, and the
        // result has no TransactionId.
        assertEquals("/routing/v2/mobileapi/pairing", browser.shown.getPath());
        returnToApp(deepLink);
        assertEquals(deepLink.getData().getQueryParameter("pairing_verifier"),
                merchant.result.getString("PairingTransactionId"));
        assertNull(merchant.result.getString("TransactionId"));
    }

    @Test
    public void customTabsServiceThatCannotBeBoundLeavesThePageToThePlainBrowser() throws Exception {
        StandInBrowser browser = StandInBrowser.install(app(), "com.android.chrome", true);
        // With the Custom Tabs service unbindable, the page opens as a plain view intent with no
        // extras, and pairing still completes.
        shadowOf(app()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);

        MasterpassMerchant.pairing(false, merchant);
        Intent view = browserIntent();

        assertNull(view.getExtras());
        returnToApp(browser.open(view));
        assertNotNull(merchant.result.getString("PairingTransactionId"));
    }

    @Test
    public void returnWithoutResultIsACancel() throws Exception {
        StandInBrowser.install(app(), "org.example.browser", false);
        MasterpassMerchant.pairing(true, merchant);
        browserIntent();

        // A callback link with no query parameters counts as a cancel: 116 and no result.
        returnToApp(new Intent(Intent.ACTION_VIEW, Uri.parse("com.sylatix.mp.checkout://callback"))
                .addCategory(Intent.CATEGORY_BROWSABLE));

        assertEquals(116, merchant.error.code());
        assertNull(merchant.result);
    }

    @Test
    public void noBrowserGives122() {
        // With no browser installed, checkActivities(true) makes starting the view intent fail,
        // which the library reports as 122.
        shadowOf(app()).checkActivities(true);
        MasterpassMerchant.pairing(true, merchant);

        Robolectric.buildActivity(WebLoaderActivity.class, started(WebLoaderActivity.class)).setup();
        idle();

        assertEquals(122, merchant.error.code());
    }

    @Test
    public void noBrowserForTheWalletsWebCheckoutIsNotTakenAsStarted() {
        shadowOf(app()).checkActivities(true);
        MasterpassMerchant.paymentMethodCheckout("102", merchant);

        Robolectric.buildActivity(WebLoaderActivity.class, started(WebLoaderActivity.class)).setup();
        idle();

        assertEquals(122, merchant.error.code());
        // A failed browser start leaves webCheckoutWalletName unset.
        assertNull(MasterpassCheckout.getInstance().webCheckoutWalletName);
    }

    @Test
    public void webCheckoutOffGives108() {
        MasterpassButton pairingButton = MasterpassMerchant.getMasterpassButton(1, merchant);
        // A later button without pairing turns the stored web checkout mode off.
        MasterpassMerchant.getMasterpassButton(merchant);

        // Tapping the earlier pairing button after that gives 108 and starts nothing.
        pairingButton.performClick();
        idle();

        assertEquals(108, merchant.error.code());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void paymentMethodCheckoutWithoutTheAppGoesToTheWalletsWebCheckout() {
        // With no wallet app installed, the checkout for wallet "102" goes to that wallet's web
        // checkout; the library records the wallet's name and sets checkoutMode to -1.
        MasterpassMerchant.paymentMethodCheckout("102", merchant);

        Robolectric.buildActivity(WebLoaderActivity.class, started(WebLoaderActivity.class)).setup();
        idle();

        assertEquals("examplewallet", MasterpassCheckout.getInstance().webCheckoutWalletName);
        assertEquals(-1, MasterpassCheckout.getInstance().sdkConfig.checkoutMode);
    }
}
