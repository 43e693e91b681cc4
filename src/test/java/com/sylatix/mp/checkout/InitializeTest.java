/*
 * Covers SDK initialization against the standIn rule's server. The tests check the endpoints
 * fetched, the error codes for a missing certificate (105) and for a configuration without wallet
 * apps (107), and which installed apps count as wallet apps. They also check that user details
 * carry into registration and that the cached switch configuration is refreshed when its ETag
 * changes. Most tests first adjust the server or the installed packages, then call initialize()
 * and inspect the server's hit counts or the SDK's static accessors.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.sylatix.mp.checkout.stubs.StandInServer;
import com.sylatix.mp.checkout.stubs.StandInWallet;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    @Rule
    public StandInTestRule standIn = new StandInTestRule();

    @Test
    public void initializeSucceedsAgainstTheStandInServer() {
        assertNull(standIn.initialize());
        StandInServer server = standIn.server;
        // hits is keyed by request path, so containsKey shows that each of these paths was
        // requested at least once.
        assertTrue(server.hits.containsKey(StandInServer.MEXW + "getcertificate"));
        assertTrue(server.hits.containsKey(StandInServer.SWITCH + "/environments_config.json"));
        assertTrue(server.hits.containsKey(StandInServer.SWITCH + "/common/default-card-schema.json"));
    }

    @Test
    public void anAppWithoutTheBundledCertificateGets105() {
        // a merchant app whose package lacks the bundled certificate: its assets are empty
        final AssetManager noAssets = new AssetManager();
        Context appWithoutAssets = new ContextWrapper(standIn.app) {
            @Override
            public AssetManager getAssets() {
                return noAssets;
            }
        };
        // One-element arrays let the anonymous callback store values that the test reads
        // afterwards.
        final MasterpassError[] error = new MasterpassError[1];
        final MasterpassCheckout[] failed = new MasterpassCheckout[1];
        MasterpassMerchant.initialize(new MasterpassMerchantConfiguration.Builder().setContext(appWithoutAssets)
                .setEnvironment("STAGE").setLocale(Locale.US).setMerchantName("Example Shop").build(),
                new MasterpassInitCallback() {
                    @Override
                    public void onInitSuccess() {
                    }

                    @Override
                    public void onInitError(MasterpassError e) {
                        error[0] = e;
                        // The instance is captured inside the error callback, so the test can keep
                        // watching the failed instance after it has been dropped.
                        failed[0] = MasterpassCheckout.getInstance();
                    }
                });

        // error[0] is read at once, without waiting, so this failure is reported before initialize
        // returns.
        assertEquals(105, error[0].code());
        // the failed init's answers, still on their way, reach the dropped instance harmlessly
        final long settled = System.currentTimeMillis() + 1000;
        // The test waits until both outstanding answers have landed and at least a second has
        // passed, so it does not end while they are still arriving.
        StandInTestRule.await(() -> failed[0].walletsReady && failed[0].sdkConfig.cardBrandBins != null
                && System.currentTimeMillis() > settled);
    }

    @Test
    public void aSwitchConfigurationWithoutWalletAppsGets107() throws Exception {
        JSONObject config = standIn.server.config();
        // Removing the "apps" array is enough to make initialization fail with 107.
        config.remove("apps");
        standIn.server.switchConfig = config.toString();

        assertEquals(107, standIn.initialize().code());
    }

    @Test
    public void installedWalletAppsAreTheConfiguredOnesThePackageManagerHolds() {
        StandInWallet.install(standIn.app, "com.example.wallet", "Example Wallet", "102");
        // Package com.example.other is installed but is absent from the configuration's apps, so
        // it must not be listed; only com.example.wallet matches.
        StandInWallet.install(standIn.app, "com.example.other", "Other Wallet", "103");
        assertNull(standIn.initialize());

        List<Wallet> wallets = MasterpassMerchant.getInstalledWalletApps();
        assertEquals(1, wallets.size());
        assertEquals("com.example.wallet", wallets.get(0).getPackageName());
        assertEquals("Example Wallet", wallets.get(0).getAppName());
        assertFalse(wallets.get(0).isPreferred()); // a remembered choice: WalletAppTest
    }

    @Test
    public void userDetailsPrefillTheUnrecognizedShoppersRegistration() {
        assertNull(standIn.initialize());
        UserSetup shopper = new UserSetup();
        shopper.setEmail("pat@example.com");
        shopper.setPhoneNumber("5551234567");
        MasterpassMerchant.setUserDetails(shopper);

        // The registration info reaches the unrecognized-shopper activity as a parcelable extra,
        // which the test reads back here from the started intent.
        MasterpassMerchant.masterpassCheckout(new SignInSteps.Merchant());

        MexRegistrationInfo info = SignInSteps.started(MexUnrecognizedActivity.class)
                .getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        assertEquals("pat@example.com", info.email);
        assertEquals("5551234567", info.phoneNumber);
    }

    @Test
    public void aSwitchConfigurationWithAnotherETagReplacesTheCachedOneAtTheNextStart() throws Exception {
        StandInWallet.install(standIn.app, "com.example.other", "Other Wallet", "103");
        assertNull(standIn.initialize());
        assertTrue(MasterpassMerchant.getInstalledWalletApps().isEmpty());

        JSONObject config = standIn.server.config();
        // Adding the second package to the apps list changes the configuration, so the server now
        // serves a different one under another ETag.
        config.getJSONArray("apps").put(new JSONObject().put("packageName", "com.example.other").put("walletId", "103"));
        standIn.server.switchConfig = config.toString();
        StandInTestRule.dropSingleton(); // the app starts again; its cache folder stays
        assertNull(standIn.initialize());

        // Seeing com.example.other listed proves that the restarted SDK used the new configuration
        // and not the cached one.
        assertEquals("com.example.other", MasterpassMerchant.getInstalledWalletApps().get(0).getPackageName());
        // GET, then at the next start HEAD and, for the changed ETag, GET again
        assertEquals(3, (int) standIn.server.hits.get(StandInServer.SWITCH + "/environments_config.json"));
    }
}
