/*
 * Runs app-to-app checkout through MasterpassMerchant against a StandInWallet that each test
 * installs under WALLET, with wallet id "102", after the library has been initialized. A test
 * starts a checkout, calls idle() so the hand-off's queued work has run, then plays the wallet's
 * answer (complete, cancel, error, change of wallet or shipping) and reads what reached the
 * merchant's callbacks or the wallet's own records. The selector tests follow the activities the
 * library starts, tap a wallet and check how remember-my-choice, refusals and errors change what
 * opens next. Tests that need another market config set switchConfig on the server, drop the
 * singleton and initialize again before checking out, because the library only takes the config
 * when it is initialized.
 */
package com.sylatix.mp.checkout;

import static com.sylatix.mp.checkout.SignInSteps.WALLET;
import static com.sylatix.mp.checkout.SignInSteps.app;
import static com.sylatix.mp.checkout.SignInSteps.awaitShown;
import static com.sylatix.mp.checkout.SignInSteps.followStartedActivity;
import static com.sylatix.mp.checkout.SignInSteps.idle;
import static com.sylatix.mp.checkout.SignInSteps.started;
import static com.sylatix.mp.checkout.SignInSteps.tapFirstWallet;
import static com.sylatix.mp.checkout.SignInSteps.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.StandInWallet;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * App-to-app checkout with an installed wallet app: hand-off, the wallet's answers, the selector;
 * from its link to the other wallets, the featured wallets and the progress shown over the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAppTest {

    /**
     * The rule clears the library's static state before and after each test, so every test begins
     * with no MasterpassCheckout instance and a fresh preferences store.
     */
    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    /**
     * Collects the callbacks the assertions read (result, error, shippingChosen); tests that need
     * a second caller pass a new Merchant so its callbacks do not overwrite this one's.
     */
    private final SignInSteps.Merchant merchant = new SignInSteps.Merchant();
    private StandInWallet wallet;

    @Before
    public void initialize() {
        // initialize() returns null on success, so any MasterpassError fails the test here, before
        // the wallet is installed.
        assertNull(standIn.initialize());
        // The wallet id "102" is what paymentMethodCheckout("102") and the logo cache keys in the
        // tests below match against.
        wallet = StandInWallet.install(app(), WALLET, "Example Wallet", "102");
    }

    @Test
    public void specificWalletCheckoutCompletesInTheWalletApp() {
        // Each check on the wallet's records comes after idle(), so the hand-off has been
        // delivered before lastCaller and lastRequest are read.
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        assertEquals(app().getPackageName(), wallet.lastCaller);
        // The request carries the checkout id and the total that the merchant supplied, passed
        // through unchanged.
        assertEquals("checkout-42", wallet.lastRequest.getString("checkoutId"));
        assertEquals(1999L, wallet.lastRequest.getLong("total"));

        wallet.completeCheckout("master");
        idle();

        assertEquals(wallet.transactionId(), merchant.result.getString("TransactionId"));
        // The resource URL is the stage base path followed by the wallet's transaction id,
        // matching the "STAGE" environment that StandInTestRule.initialize sets.
        assertEquals("https://stage.payments.example/checkout/" + wallet.transactionId(),
                merchant.result.getString("CheckoutResourceUrl"));
        assertNull(merchant.error);
    }

    @Test
    public void handOffFailuresReachTheMerchant() {
        // The three failures share one merchant, so each assertion reads the error left by the
        // checkout just before it: a package that is not installed gives 109.
        MasterpassMerchant.specificWalletCheckout("com.example.absent", merchant);
        idle();
        assertEquals(109, merchant.error.code());

        // The installed wallet refuses the request, which gives 112 with the wallet's display name
        // in the message.
        wallet.refuseNext = true;
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        assertEquals(112, merchant.error.code());
        assertTrue(merchant.error.message(), merchant.error.message().contains("Example Wallet"));

        // With the wallet's service unbindable, the hand-off fails before any request is sent,
        // which gives 110.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(WALLET, StandInWallet.SERVICE));
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        assertEquals(110, merchant.error.code());
    }

    @Test
    public void walletInterruptsReachTheMerchant() {
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        // A plain cancel gives 116, whereas cancelWithError passes the wallet's own code and
        // message through unchanged.
        wallet.cancel();
        idle();
        assertEquals(116, merchant.error.code());

        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        wallet.cancelWithError(131, "Card declined");
        idle();
        assertEquals(131, merchant.error.code());
        assertEquals("Card declined", merchant.error.message());

        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        // Asking for another wallet during a direct checkout ends with 121 and no result; after a
        // button tap with a remembered wallet, the same answer opens the selector instead.
        wallet.changeWallet();
        idle();
        assertEquals(121, merchant.error.code());
        assertNull(merchant.result);
    }

    @Test
    public void shippingChangeIsRepricedByTheMerchant() {
        MasterpassMerchant.specificWalletCheckout(WALLET, merchant);
        idle();
        // The wallet offers two options and picks express; the test expects the merchant's answer
        // to be 200 with the total repriced to 1999 + 1500 = 3499.
        ShippingSummaryItem express = new ShippingSummaryItem("express", "Express", 1500L);

        wallet.changeShipping(Arrays.asList(new ShippingSummaryItem("ground", "Ground", 0L), express),
                express, new Address(Locale.US));
        idle();

        assertEquals("express", merchant.shippingChosen.getId());
        assertEquals(200, wallet.lastAnswerCode);
        assertEquals(1999L + 1500L, wallet.lastAnswer.getLong("total"));
        wallet.completeCheckout("master");
        idle();
        assertEquals(wallet.transactionId(), merchant.result.getString("TransactionId"));
    }

    @Test
    public void selectorPickWithRememberMyChoiceMakesTheButtonLaunchTheWalletDirectlyNextTime() {
        MasterpassMerchant.masterpassCheckout(merchant);
        // The library starts the selector; followStartedActivity builds it from that intent, and
        // tapFirstWallet picks the only wallet it lists.
        WalletSelectorActivity selector = followStartedActivity(WalletSelectorActivity.class);
        // Remember my choice starts as the switch configuration's default for the locale: on.
        assertTrue(((SwitchCompat) selector.findViewById(R.id.wallet_switch)).isChecked());
        tapFirstWallet(selector);
        assertEquals("checkout-42", wallet.lastRequest.getString("checkoutId"));
        // The selector finishes once it has handed the checkout to the wallet.
        assertTrue(selector.isFinishing());

        wallet.completeCheckout("master");
        idle();
        assertEquals(wallet.transactionId(), merchant.result.getString("TransactionId"));

        // The button shows the remembered wallet's image (drawn for its card brand) and its tap
        // goes to that wallet; asking it for another wallet brings the selector.
        assertTrue(MasterpassMerchant.getInstalledWalletApps().get(0).isPreferred());
        // The key joins the locale, the wallet id and the brand passed to completeCheckout
        // ("en_US" + "102" + "master"); the image is written later, so the test waits for it.
        StandInTestRule.await(() -> StringCache.getString("en_US102master") != null);
        assertTrue(StringCache.getString("en_US102master").contains(">master en_US 102<"));
        // A new Merchant keeps this button's callbacks apart from the finished first checkout.
        MasterpassButton button = MasterpassMerchant.getMasterpassButton(new SignInSteps.Merchant());
        assertTrue(button.getDrawable() instanceof PictureDrawable);
        assertEquals(376, button.getDrawable().getIntrinsicWidth());
        // Clearing lastRequest means the check after the tap proves that the button sent a new
        // request.
        wallet.lastRequest = null;
        button.performClick();
        idle();
        // No activity is started: the button goes straight to the remembered wallet and skips the
        // selector.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("checkout-42", wallet.lastRequest.getString("checkoutId"));
        wallet.changeWallet();
        started(WalletSelectorActivity.class);
        // resetDefaultWallet forgets the choice.
        MasterpassMerchant.resetDefaultWallet();
        assertFalse(MasterpassMerchant.getInstalledWalletApps().get(0).isPreferred());
    }

    @Test
    public void selectorPickWithRememberMyChoiceTurnedOffShowsTheSelectorAgain() {
        MasterpassMerchant.masterpassCheckout(merchant);
        WalletSelectorActivity selector = followStartedActivity(WalletSelectorActivity.class);
        // Tapping the switch's row turns remember-my-choice off, from its default of on.
        selector.findViewById(R.id.wallet_switch_layout).performClick();
        tapFirstWallet(selector);
        wallet.completeCheckout("master");
        idle();
        assertEquals(wallet.transactionId(), merchant.result.getString("TransactionId"));

        MasterpassMerchant.masterpassCheckout(new SignInSteps.Merchant());

        // The next checkout opens the selector again, and its switch is still off, so the off
        // setting was kept.
        assertFalse(((SwitchCompat) followStartedActivity(WalletSelectorActivity.class).findViewById(R.id.wallet_switch)).isChecked());
    }

    @Test
    public void walletRefusingInTheSelectorIsShownAndDroppedThenSignInOpens() {
        // Unlike the direct checkout, where this refusal gives 112, a refusal after a selector
        // pick only shows a dialog; confirming it opens the sign-in screen and sends no error to
        // the merchant.
        wallet.refuseNext = true;
        MasterpassMerchant.masterpassCheckout(merchant);
        WalletSelectorActivity selector = followStartedActivity(WalletSelectorActivity.class);
        tapFirstWallet(selector);

        assertEquals("Unable to check out with Example Wallet.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        started(MexUnrecognizedActivity.class);
        assertNull(merchant.error);
    }

    @Test
    public void walletErrorAfterAButtonTapReopensTheSelectorWithTheError() {
        // Starting from a button tap, the wallet's error goes back to the selector instead of the
        // merchant, and the selector still lists the one wallet.
        MasterpassMerchant.getMasterpassButton(merchant).performClick();
        tapFirstWallet(followStartedActivity(WalletSelectorActivity.class));

        wallet.cancelWithError(131, "Card declined");
        idle();

        assertNull(merchant.error);
        WalletSelectorActivity again = followStartedActivity(WalletSelectorActivity.class);
        assertEquals("Card declined", dialogMessage());
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.available_wallets)).getAdapter().getItemCount());
    }

    @Test
    public void paymentMethodCheckoutOfAWalletWithoutItsAppOpensTheMexScreens() throws Exception {
        JSONObject config = standIn.server.config();
        // Adds wallet "101" with a package that is not installed, then initializes again so the
        // library uses this config.
        config.getJSONArray("apps").put(new JSONObject().put("packageName", "com.example.absent").put("walletId", "101"));
        standIn.server.switchConfig = config.toString();
        StandInTestRule.dropSingleton();
        assertNull(standIn.initialize());

        MasterpassMerchant.paymentMethodCheckout("101", merchant);

        started(MexUnrecognizedActivity.class);
    }

    @Test
    public void paymentMethodCheckoutUsesTheInstalledWalletApp() {
        // With wallet "102" installed, the checkout goes straight to the app, and changing wallet
        // ends with 121 as in the direct checkout.
        MasterpassMerchant.paymentMethodCheckout("102", merchant);
        idle();
        assertEquals("checkout-42", wallet.lastRequest.getString("checkoutId"));
        wallet.changeWallet();
        idle();
        assertEquals(121, merchant.error.code());
    }

    @Test
    public void selectorKeepsOneDividerAcrossAPause() {
        MasterpassMerchant.masterpassCheckout(merchant);
        // Builds the selector from the intent the library started; setup() runs it to resumed.
        ActivityController<WalletSelectorActivity> selector =
                Robolectric.buildActivity(WalletSelectorActivity.class, started(WalletSelectorActivity.class)).setup();

        selector.pause().resume();
        idle();

        // One decoration after the pause and resume shows that resuming does not add a second
        // divider.
        assertEquals(1, ((RecyclerView) selector.get().findViewById(R.id.available_wallets)).getItemDecorationCount());
    }

    @Test
    public void selectorRestoredAfterTheProcessEndedListsTheWallets() {
        MasterpassMerchant.masterpassCheckout(merchant);
        Intent intent = started(WalletSelectorActivity.class);
        Bundle saved = new Bundle();
        // State saved by one instance is given to a new instance built from the same intent, as
        // Android does after the process ends; the list must still hold the one wallet.
        Robolectric.buildActivity(WalletSelectorActivity.class, intent).setup().saveInstanceState(saved);

        WalletSelectorActivity restored = Robolectric.buildActivity(WalletSelectorActivity.class, intent).setup(saved).get();
        idle();

        assertEquals(1, ((RecyclerView) restored.findViewById(R.id.available_wallets)).getAdapter().getItemCount());
    }

    @Test
    public void selectorWithoutWalletsStartsWebCheckoutOnceAndDropsItsProgressWhenRecreated() throws Exception {
        StandInTestRule.dropSingleton();
        standIn.locale = Locale.CANADA;
        assertNull(standIn.initialize());
        MasterpassMerchant.masterpassCheckout(merchant);
        Intent intent = started(WalletSelectorActivity.class);
        // The shopper removed the wallet app before the selector opened.
        shadowOf(app().getPackageManager()).removePackage(WALLET);
        // With no wallet left, setup() has the selector start the web loader and show a progress
        // dialog.
        ActivityController<WalletSelectorActivity> selector =
                Robolectric.buildActivity(WalletSelectorActivity.class, intent).setup();
        started(WebLoaderActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // After recreation, no second web loader may be started and the earlier progress dialog
        // must be gone.
        selector.recreate();
        idle();

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(progress.isShowing());
    }

    @Test
    public void logoArrivingLateLeavesARecycledViewWithTheLogoOfItsNewWallet() throws Exception {
        GridView grid = featuredWallets().get().findViewById(R.id.wallets_gridview);
        WalletGridAdapter adapter = (WalletGridAdapter) grid.getAdapter();
        // Waits until both logos are cached, then drops 102's so that the next view for position 1
        // has to load it again.
        StandInTestRule.await(() -> adapter.logoCache.size() == 2);
        adapter.logoCache.remove("102");

        // A view starts loading wallet 102's logo, then scrolling recycles it for wallet 101.
        View item = adapter.getView(1, null, grid);
        // Position 1 is wallet 102 and position 0 is wallet 101, so the recycled view changes
        // wallet while 102's logo is still loading.
        adapter.getView(0, item, grid);
        StandInTestRule.await(() -> adapter.logoCache.containsKey("102"));

        // Another download of 101's logo may still land and replace it; 102's must not.
        ImageView logo = item.findViewById(R.id.wallet_grid_item_image);
        // The late 102 bitmap must not end up in the view that now shows 101.
        assertNotSame(adapter.logoCache.get("102"), ((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    @Test
    public void featuredWalletsComeBackAfterTheProcessEnded() throws Exception {
        ActivityController<MexUnrecognizedActivity> mex = featuredWallets();
        Bundle saved = new Bundle();
        // Pauses and stops before saving, the order Android follows when it puts an activity in
        // the background.
        mex.pause().stop().saveInstanceState(saved);
        // The saved state outlives the process as a parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        // The test's class loader is passed so that the library's classes in the bundle can be
        // rebuilt when it is read.
        Bundle state = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        MexUnrecognizedActivity restored = Robolectric.buildActivity(MexUnrecognizedActivity.class, mex.getIntent())
                .setup(state).get();

        // The restored screen shows the account lookup fragment again instead of starting empty.
        assertNotNull(awaitShown(restored, SignInEnabledAccountLookupFragment.class));
    }

    @Test
    public void progressShownTwiceAtOnceIsAddedOnce() {
        // A plain FragmentActivity hosts the dialog outside the library's own screens.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();

        // Both calls come before idle(), so the second runs while the first may not yet be added;
        // exactly one fragment must result.
        ProgressDialogFragment.showProgress(fragments);
        ProgressDialogFragment.showProgress(fragments);
        idle();

        assertEquals(1, fragments.getFragments().size());
    }

    @Test
    public void progressShownWhileTheScreenIsRecreatedIsDismissedAfterwards() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ProgressDialogFragment.showProgress(screen.get().getSupportFragmentManager());
        idle();

        // The static instance still refers to the dialog from before the recreation;
        // dismissProgress must also remove the restored copy.
        screen.recreate();
        ProgressDialogFragment.dismissProgress();
        idle();

        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** Opens the featured wallets of a market of two wallets, through the selector's link to the others. */
    private ActivityController<MexUnrecognizedActivity> featuredWallets() throws Exception {
        // Sets the first country's market property and adds wallet 102 with its tenant, so that
        // market lists two wallets.
        JSONObject config = standIn.server.config();
        JSONObject us = config.getJSONArray("countries").getJSONObject(0).put("marketProperty", "WALLET-MATCHING");
        us.getJSONArray("availableWallets").put(new JSONObject().put("walletId", "102").put("tenantId", "examplewallet"));
        standIn.server.switchConfig = config.toString();
        // The config only takes effect on a new initialize, so the singleton is dropped first.
        StandInTestRule.dropSingleton();
        assertNull(standIn.initialize());
        MasterpassMerchant.masterpassCheckout(merchant);
        // The selector's link to the other wallets opens the sign-in screens, which the test then
        // builds from the started intent.
        followStartedActivity(WalletSelectorActivity.class).findViewById(R.id.mex_checkout_link).performClick();
        ActivityController<MexUnrecognizedActivity> mex =
                Robolectric.buildActivity(MexUnrecognizedActivity.class, started(MexUnrecognizedActivity.class)).setup();

        // The link in the lookup fragment's subtitle leads to the featured wallets.
        tapLink(awaitShown(mex.get(), SignInEnabledAccountLookupFragment.class).getView().findViewById(R.id.subtitleText));
        MexFeatureWalletsFragment featured = awaitShown(mex.get(), MexFeatureWalletsFragment.class);
        // The grid exists only after the fragment's view is inflated and fills later, so the test
        // polls the main looper until it holds both wallets, for at most 20 s.
        StandInTestRule.await(() -> featured.getView().findViewById(R.id.wallets_gridview) != null
                && ((GridView) featured.getView().findViewById(R.id.wallets_gridview)).getCount() == 2);
        return mex;
    }

    private static String dialogMessage() {
        // Throws ClassCastException if the latest dialog is not an AlertDialog, so a missing error
        // dialog fails the test here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
