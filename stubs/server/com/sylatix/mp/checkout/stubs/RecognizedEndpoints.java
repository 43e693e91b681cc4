/*
 * Part of the stand-in server (see StandInServer): stands in for the wallet server's checkout with
 * password, by which a recognized shopper (one who signed in before on this merchant app instance,
 * see Shoppers.signedIn) pays with a stored card. It checks the shopper's password, or the
 * long-lived token it issued when the shopper enrolled a fingerprint (it generates the token,
 * keeps it and sends it back encrypted with the public key the request carries). Wrong
 * credentials three times in a row lock the account; a card the wallet no longer holds or that
 * has expired is refused with the wallet's current cards; changed terms are sent for acceptance
 * first; a card in Shoppers.stepUpCards (by id) is charged once the shopper passes the step-up
 * page. Ids are derived from what is sent.
 */
package com.sylatix.mp.checkout.stubs;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class RecognizedEndpoints {

    /** Wrong passwords or tokens in a row after which the account is locked. */
    private static final int ATTEMPTS = 3;

    private RecognizedEndpoints() {
    }

    static void register(final StandInServer server) {
        final Map<Shoppers.Shopper, Integer> failures = new ConcurrentHashMap<>();
        // POST {wallet checkoutUrl}, by default .../mex/checkoutwithpassword, encrypted with the
        // wallet certificate's key.
        server.route(StandInServer.MEXW + "checkoutwithpassword",
                (request, body) -> checkout(server, failures, request, server.decryptWallet(body)));
    }

    private static MockResponse checkout(StandInServer server, Map<Shoppers.Shopper, Integer> failures,
            RecordedRequest request, JSONObject checkout) throws Exception {
        Shoppers.Shopper shopper = server.shoppers.byInstance(checkout.optString("merchantAppInstanceId", null));
        if (shopper == null) {
            return StandInServer.error(404, "WALLET_NOT_FOUND", "We could not find your wallet. Please sign in again.");
        }
        if (failures.getOrDefault(shopper, 0) >= ATTEMPTS) {
            return StandInServer.error(423, "AUTH_ACCOUNT_LOCKED", "Your account is locked.");
        }
        String token = checkout.optString("longLivedToken", null);
        boolean valid = token != null ? token.equals(shopper.longLivedToken)
                : shopper.password.equals(checkout.optString("password", null));
        if (!valid) {
            int failed = failures.merge(shopper, 1, Integer::sum);
            return failed >= ATTEMPTS
                    ? StandInServer.error(423, "AUTH_ACCOUNT_LOCKED", "Your account is locked.")
                    : StandInServer.error(401, "INVALID_CREDENTIALS", "The password is not correct.");
        }
        failures.remove(shopper);
        // Changed terms must be accepted first: the app shows them and sends the checkout again.
        if (shopper.termsUpdated && !checkout.optBoolean("termsAndConditionsAccepted")) {
            return StandInServer.json(new JSONObject().put("legalDoc", new JSONArray().put(new JSONObject()
                    .put("type", "TERMS_CONDITIONS").put("url", "https://stage.payments.example/en-us/terms.html"))));
        }
        shopper.termsUpdated = false;

        JSONObject details = checkout.getJSONObject("transactionDetails");
        String cardId = details.optString("cardId");
        JSONObject card = null;
        for (JSONObject held : shopper.cards) {
            if (held.optString("id").equals(cardId)) {
                card = held;
            }
        }
        if (card == null) {
            return cardError(shopper, "CARD_DELETED", "This card is no longer in your wallet.");
        }
        if (card.optBoolean("expired")) {
            return cardError(shopper, "CARD_EXPIRED", card.optString("maskedAccountNumber") + " has expired.");
        }

        String transactionId = ShopperEndpoints.derive("tx-", shopper.walletId,
                checkout.optString("merchantAppInstanceId"), checkout.optString("merchantCheckoutIdentifier"),
                details.optString("cartId"), cardId, String.valueOf(details.opt("amount")),
                String.valueOf(shopper.checkouts.size()));
        JSONObject done = new JSONObject().put("transactionId", transactionId).put("cardId", cardId)
                .put("amount", details.opt("amount")).put("credential", token != null ? "longLivedToken" : "password");
        JSONObject answer = charge(server, request, checkout, shopper, done)
                .put("paymentCardsDetails", new JSONArray(shopper.cards));
        if (checkout.has("pairingAuthToken")) {
            answer.put("pairingTransactionId", ShopperEndpoints.derive("pairing-", transactionId,
                    checkout.optString("pairingAuthToken")));
        }
        if (checkout.has("publicKey")) {
            answer.put("mexBiometricResponse", enrol(shopper, checkout.getString("publicKey")));
        }
        return StandInServer.json(answer);
    }

    /**
     * Charges the card of a checkout done (transactionId, cardId); a card in Shoppers.stepUpCards
     * is charged once the shopper passes the step-up page (RegistrationEndpoints serves it). The
     * answer's transaction part.
     */
    static JSONObject charge(StandInServer server, RecordedRequest request, JSONObject checkout,
            Shoppers.Shopper shopper, JSONObject done) throws Exception {
        String transactionId = done.getString("transactionId");
        Boolean passes = server.shoppers.stepUpCards.get(done.getString("cardId"));
        if (passes == null) {
            shopper.checkouts.add(done);
        } else {
            server.stepUps.put(transactionId, new RegistrationEndpoints.StepUp(passes, new JSONObject(),
                    () -> shopper.checkouts.add(done)));
        }
        String host = "https://" + request.getRequestUrl().host();
        JSONObject answer = new JSONObject().put("transactionId", transactionId)
                .put("checkoutResourceUrl", host + "/mex/checkout/" + checkout.optString("merchantCheckoutIdentifier")
                        + "/" + transactionId)
                .put("stepupPending", passes != null);
        if (passes != null) {
            answer.put("stepUpUrl", host + "/stepup?id=" + transactionId);
        }
        return answer;
    }

    /**
     * Fingerprint enrolment (here or at token checkout): a new long-lived token for the shopper,
     * sent encrypted with the enrolled public key (Base64 X.509) so that only its private key reads it.
     */
    static JSONObject enrol(Shoppers.Shopper shopper, String publicKey) throws Exception {
        shopper.longLivedToken = UUID.randomUUID().toString();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
        String encrypted = Base64.getEncoder().encodeToString(
                rsa.doFinal(shopper.longLivedToken.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("encryptedLongLivedToken", encrypted)
                .put("thresholdTimeInDays", "30").put("expiryTimeInDays", "90");
    }

    /** A refused card, with the cards the wallet holds now so that the app can show them. */
    private static MockResponse cardError(Shoppers.Shopper shopper, String reasonCode, String description)
            throws Exception {
        JSONObject error = new JSONObject().put("reasonCode", reasonCode).put("description", description)
                .put("details", new JSONObject().put("paymentCardData", new JSONArray(shopper.cards)));
        return StandInServer.json(new JSONObject().put("errors", new JSONArray().put(error))).setResponseCode(400);
    }
}
