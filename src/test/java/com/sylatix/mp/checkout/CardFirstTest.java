/*
 * Checks the checkout path for wallet-matching markets, driven through the screens under
 * Robolectric. openCardScreen edits the first country of the server's switch configuration,
 * initializes the SDK, starts checkout and submits an e-mail on the account lookup, then returns
 * the card screen. The card-screen tests either type into that screen or call its callback
 * directly. The last test builds its own two-wallet configuration and goes through the
 * featured-wallets grid instead. Each test changes the configuration before initialize(), because
 * initialization fetches it.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.sylatix.mp.checkout.merchant.R;
import com.sylatix.mp.checkout.stubs.Shoppers;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a market that matches shoppers to wallets the checkout opens on the account lookup: a new
 * shopper gives an e-mail, then a card, then the account details, and the checkout completes (the
 * card screen waits for a country, and an error listing no error ends its progress with an error
 * dialog); in a market of several wallets "sign in here" lists the featured wallets first.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFirstTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    /** Starts the checkout in a wallet-matching market and gives an e-mail: the card screen opens. */
    private WalletLookupFragment openCardScreen(SignInSteps.Merchant merchant) throws Exception {
        // The switch configuration names the US a wallet-matching market.
        JSONObject config = standIn.server.config();
        // Only the first country's marketProperty changes; the next line writes the edited JSON
        // back as the whole configuration string.
        config.getJSONArray("countries").getJSONObject(0).put("marketProperty", "WALLET-MATCHING");
        // This must be set before initialize(), which is the call that fetches the switch
        // configuration.
        standIn.server.switchConfig = config.toString();
        assertNull(standIn.initialize());
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        View lookup = SignInSteps.awaitShown(activity, SignInEnabledAccountLookupFragment.class).getView();
        // No shopper is seeded with this e-mail, so the lookup leads to the card screen for a new
        // shopper.
        SignInSteps.type(lookup, R.id.editText_account, RegistrationTest.EMAIL);
        SignInSteps.press(lookup, R.id.button_Account);
        return SignInSteps.awaitShown(activity, WalletLookupFragment.class);
    }

    @Test
    public void cardFirstRegistrationCompletesCheckout() throws Exception {
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        WalletLookupFragment cardScreen = openCardScreen(merchant);
        // The activity is taken from the fragment, because openCardScreen returns only the
        // fragment.
        MexUnrecognizedActivity activity = (MexUnrecognizedActivity) cardScreen.getActivity();

        View card = cardScreen.getView();
        SignInSteps.typeCard(card, RegistrationTest.CARD);
        SignInSteps.press(card, R.id.button_continue);

        View account = SignInSteps.awaitShown(activity, WalletRegisterFragment.class).getView();
        SignInSteps.type(account, R.id.editText_phone_number, RegistrationTest.PHONE);
        SignInSteps.type(account, R.id.editText_password, RegistrationTest.PASSWORD);
        SignInSteps.press(account, R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        // This shopper exists on the server only because registration created it. Its stored
        // password and its first checkout confirm that the form data reached the server.
        Shoppers.Shopper shopper = standIn.server.shoppers.find(RegistrationTest.EMAIL);
        assertEquals(RegistrationTest.PASSWORD, shopper.password);
        assertEquals(shopper.checkouts.get(0).getString("transactionId"), merchant.result.getString("TransactionId"));
        assertEquals("Example Shop", shopper.checkouts.get(0).getString("merchantName"));
        // The finishing activity shows that control has returned to the merchant after a
        // successful checkout.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueOnTheCardScreenStaysDisabledUntilACountryIsChosen() throws Exception {
        View card = openCardScreen(new SignInSteps.Merchant()).getView();
        SignInSteps.type(card, R.id.editText_first_name, "Ada");
        SignInSteps.type(card, R.id.editText_last_name, "Lovelace");
        SignInSteps.type(card, R.id.editText_card_number, RegistrationTest.CARD);
        // The expiry is typed as separate keystrokes rather than set as text, so "1230" goes
        // through the field's per-key handling.
        SignInSteps.typeKeys(card, R.id.editText_expiry, "1230");
        SignInSteps.type(card, R.id.editText_cvc, "123");
        // The shopper leaves the last field without having picked a country.
        card.findViewById(R.id.editText_first_name).requestFocus();
        // idle() lets the focus change's callbacks run before the test reads the button state.
        SignInSteps.idle();

        // Every other field holds a valid value, so the only thing keeping continue disabled is
        // the missing country.
        assertFalse(card.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void aCardBrandListedWithoutItsNumberLengthsStillTakesTheCardOnTheCardScreen() throws Exception {
        View card = openCardScreen(new SignInSteps.Merchant()).getView();
        // This mutates the SDK singleton's live configuration. With null lengths the screen has no
        // length list to match against, and the card must still be accepted.
        for (CardBrandInfo brand : MasterpassCheckout.getInstance().sdkConfig.cardBrandBins) {
            brand.accountNumberLengths = null;
        }
        SignInSteps.typeCard(card, RegistrationTest.CARD);

        assertTrue(card.findViewById(R.id.button_continue).isEnabled());
    }

    @Test
    public void aCardLookupErrorListingNoErrorHidesTheProgressAndShowsTheErrorDialog() throws Exception {
        WalletLookupFragment card = openCardScreen(new SignInSteps.Merchant());
        // Progress is shown first, so the test can check that the error path removes it.
        card.showProgress();
        SignInSteps.idle();

        // The payment server answers the card verification with an error body whose list is empty.
        new WalletLookupCallback(new WalletLookupPresenter(card, null))
                .onErrorResponse(new JsonSerializer().deserialize(ErrorResponse.class, "{\"errors\":[]}"));

        // The callback wraps a fresh presenter for the same fragment, with null as the presenter's
        // second argument, and receives an empty errors list. The error dialog must still appear,
        // even with no error entry to show.
        assertNotNull(SignInSteps.dialogSaying("Error"));
        // Every fragment in the manager is checked, so any ProgressDialogFragment still present
        // fails the test.
        assertTrue(card.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }

    @Test
    public void signInHereInAMarketOfSeveralWalletsGoesThroughTheFeaturedWalletsToCheckout() throws Exception {
        // The switch configuration names the US a wallet-matching market with two wallets.
        JSONObject config = standIn.server.config();
        JSONObject us = config.getJSONArray("countries").getJSONObject(0).put("marketProperty", "WALLET-MATCHING");
        // A second wallet, 102, is added next to the configured 101, so the grid should list two
        // wallets.
        us.getJSONArray("availableWallets").put(new JSONObject().put("walletId", "102").put("tenantId", "examplewallet"));
        standIn.server.switchConfig = config.toString();
        assertNull(standIn.initialize());
        Shoppers.Shopper shopper = SignInSteps.shopperWithCard(standIn, false);
        SignInSteps.Merchant merchant = new SignInSteps.Merchant();
        MexUnrecognizedActivity activity = SignInSteps.startCheckout(merchant);

        View lookup = SignInSteps.awaitShown(activity, SignInEnabledAccountLookupFragment.class).getView();
        // Tapping the link in the subtitle text opens the featured wallets.
        SignInSteps.tapLink(lookup.findViewById(R.id.subtitleText));
        MexFeatureWalletsFragment featured = SignInSteps.awaitShown(activity, MexFeatureWalletsFragment.class);
        // The grid fills in asynchronously, so the test polls until the view exists and holds both
        // wallets.
        StandInTestRule.await(() -> featured.getView().findViewById(R.id.wallets_gridview) != null
                && ((GridView) featured.getView().findViewById(R.id.wallets_gridview)).getCount() == 2);
        GridView grid = featured.getView().findViewById(R.id.wallets_gridview);
        // The adapter keeps the configured order: 101 at position 0 and 102 at position 1.
        assertEquals("101", ((WalletSelectionModel) grid.getAdapter().getItem(0)).walletId);
        assertEquals("102", ((WalletSelectionModel) grid.getAdapter().getItem(1)).walletId);
        // This waits until wallet 102's logo has been requested from the server before the grid is
        // clicked.
        StandInTestRule.await(() -> standIn.server.hits.containsKey("/logos/102.png"));

        // The click picks wallet 101 at position 0, and sign-in then runs inside that wallet's
        // flow.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        SignInSteps.signIn(activity, SignInSteps.EMAIL, SignInSteps.PASSWORD);
        CheckoutWithTokenFragment cards = SignInSteps.awaitShown(activity, CheckoutWithTokenFragment.class);
        SignInSteps.press(cards.getView(), R.id.button_continue);
        StandInTestRule.await(() -> merchant.result != null);

        // The stand-in derived the transaction from the merchant's checkout id.
        String transactionId = shopper.checkouts.get(0).getString("transactionId");
        assertEquals(transactionId, merchant.result.getString("TransactionId"));
        // The resource URL ends with the checkout id as a path segment, followed by the
        // transaction id.
        assertTrue(merchant.result.getString("CheckoutResourceUrl").endsWith("/checkout-42/" + transactionId));
        assertNull(merchant.error);
    }
}
