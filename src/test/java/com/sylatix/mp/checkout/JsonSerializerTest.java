/*
 * Drives JsonSerializer.deserialize with JSON strings shaped like the switch configuration,
 * certificate chain and error answers, then checks the model objects it fills. The first test
 * shows that nested objects, lists and string-keyed maps are filled, that an unknown key is
 * skipped and that a key absent from the JSON leaves its field null. The second shows that reading
 * a body without an errors list as ErrorResponse throws JSONException, so that type tells a
 * failure body from a success body.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The serializer's rules the init and checkout answers rest on, through the endpoints' models. */
@RunWith(RobolectricTestRunner.class)
public class JsonSerializerTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own serializer.
     */
    private final JsonSerializer serializer = new JsonSerializer();

    @Test
    public void switchConfigurationFillsNestedModelsListsAndMaps() throws Exception {
        // The extra unknown key must not make this call fail, and authOptions, which the JSON
        // leaves out, must come back null.
        CheckoutConfig config = serializer.deserialize(CheckoutConfig.class, "{"
                + "\"apps\":[{\"packageName\":\"com.example.wallet\",\"walletId\":\"102\"}],"
                + "\"settings\":{\"defaults\":{\"en_US\":{\"rememberWallet\":true}},\"initializePairingRequired\":true},"
                + "\"countries\":[{\"name\":\"US\",\"availableWallets\":[{\"walletId\":\"101\","
                + "\"passwordPolicy\":{\"minimumLength\":8}}]}],"
                + "\"globalConfig\":{\"phoneProperties\":{\"countryCode\":\"1\",\"allowLeadingZero\":false}},"
                + "\"eligibleIds\":[\"101\",\"102\"],\"unknown\":{\"ignored\":1}}");

        assertEquals("com.example.wallet", config.apps.get(0).packageName);
        assertNull(config.apps.get(0).tenantId);
        // The defaults map key en_US matches Locale.US and yields true, while Locale.CANADA has no
        // entry and reads as false.
        assertTrue(config.settings.isWalletRemembered(Locale.US));
        assertFalse(config.settings.isWalletRemembered(Locale.CANADA));
        assertTrue(config.settings.isInitializePairingRequired());
        assertEquals(8, config.countries.get(0).availableWallets.get(0).getPasswordPolicy().minimumLength);
        assertEquals("1", config.globalConfig.getPhoneProperties().getCountryCode());
        assertEquals("102", config.eligibleIds.get(1));
        assertNull(config.authOptions);
    }

    @Test
    public void aRequiredFieldTellsErrorBodiesFromSuccessBodies() throws Exception {
        String success = "{\"certificateChain\":[\"MIIB\",\"MIIC\"]}";
        try {
            // This body has no errors key, so the test passes only if deserialize throws
            // JSONException here.
            serializer.deserialize(ErrorResponse.class, success);
            fail("a success body read as an error");
        } catch (JSONException expected) {
        }
        // The same body reads cleanly as a CertificateChain, and the list keeps its order, so
        // index 1 is the second entry.
        assertEquals("MIIC", serializer.deserialize(CertificateChain.class, success).certificateChain.get(1));

        ErrorResponse error = serializer.deserialize(ErrorResponse.class,
                "{\"errors\":[{\"reasonCode\":\"WALLET_NOT_FOUND\",\"description\":\"No wallet\"}]}");
        assertEquals("WALLET_NOT_FOUND", error.errors.get(0).reasonCode);
        assertEquals("No wallet", error.errors.get(0).description);
        // The entry has no details key, so that field stays null.
        assertNull(error.errors.get(0).details);
    }
}
