/*
 * Part of the stand-in server (see StandInServer): stands in for the wallet server's sign-in and
 * one-time code endpoints and the payment server's token checkout and pairing endpoints, answered
 * from the shoppers in Shoppers. Sign-in finds the shopper by e-mail or phone (sent with its
 * country's dialling code) and checks the password (three wrong ones in a row lock the account;
 * changed terms must be accepted first); a shopper with step-up gets a one-time code the server
 * generates (kept on the shopper, where a test reads it); at token checkout a card in
 * Shoppers.stepUpCards is charged once the shopper passes the step-up page
 * (RecognizedEndpoints.charge); ids (secure token, transaction, checkout resource, pairing) are
 * derived from what is sent.
 */
package com.sylatix.mp.checkout.stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class ShopperEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Wrong passwords in a row after which the account is locked. */
    static final int ATTEMPTS = 3;

    private ShopperEndpoints() {
    }

    static void register(final StandInServer server) {
        // POST {signInUrl} of wallet "101" (config.json), encrypted with the wallet certificate's key.
        final Map<Shoppers.Shopper, Integer> failures = new ConcurrentHashMap<>();
        server.route("/signin", (request, body) -> login(server.shoppers, failures, server.decryptWallet(body)));
        // POST {sendOtpUrl} / {verifyOtpUrl}: the wallet's defaults, plain JSON.
        server.route(StandInServer.MEXW + "sendotp", (request, body) -> sendOtp(server.shoppers, new JSONObject(body)));
        server.route(StandInServer.MEXW + "verifyotp", (request, body) -> verifyOtp(server.shoppers, new JSONObject(body)));
        // POST /mex/checkoutwithtoken on the payment host, encrypted with the bundled MEX key.
        server.route("/mex/checkoutwithtoken", (request, body) -> checkoutWithToken(server, request, server.decryptMex(body)));
        // POST .../mex/pairing (payment method mode), plain JSON.
        server.route(StandInServer.MEXW + "pairing", (request, body) -> pairing(server.shoppers, new JSONObject(body)));
        // GET /dataprov-apis/public/initializepairing?userId&checkoutId
        server.route("/dataprov-apis/public/initializepairing", (request, body) -> StandInServer.json(
                new JSONObject().put("pairingTransactionId", derive("pairing-",
                        request.getRequestUrl().queryParameter("userId"),
                        request.getRequestUrl().queryParameter("checkoutId")))));
    }

    private static MockResponse login(Shoppers shoppers, Map<Shoppers.Shopper, Integer> failures, JSONObject login)
            throws Exception {
        JSONObject user = login.getJSONObject("userDetails");
        JSONObject phone = user.optJSONObject("phoneDetails");
        // A phone number is found with its country's dialling code (digits, "1" for the US).
        Shoppers.Shopper shopper = user.has("email") ? shoppers.find(user.getString("email"))
                : phone != null && phone.optString("countryCode").matches("[0-9]{1,3}")
                        ? shoppers.find(phone.optString("phoneNumber", null))
                : null;
        if (shopper != null && failures.getOrDefault(shopper, 0) >= ATTEMPTS) {
            return StandInServer.error(401, "AUTH_ACCOUNT_LOCKED", "The account is locked.");
        }
        if (shopper == null || !shopper.password.equals(user.optString("password"))) {
            if (shopper != null) {
                failures.merge(shopper, 1, Integer::sum);
            }
            return StandInServer.error(401, "INVALID_CREDENTIALS", "The e-mail, phone number or password is not correct.");
        }
        failures.remove(shopper);
        if (shopper.termsUpdated && !login.optBoolean("termsAndConditionsAccepted")) {
            return StandInServer.json(new JSONObject().put("legalDoc", new JSONArray().put(new JSONObject()
                    .put("type", "TERMS_CONDITIONS").put("url", "https://stage.payments.example/en-us/terms.html"))));
        }
        shopper.termsUpdated = false;
        shopper.secureToken = derive("st-", shopper.walletId, login.optString("merchantAppInstanceId"),
                login.optString("merchantCheckoutIdentifier"), String.valueOf(RANDOM.nextLong()));
        JSONObject answer = new JSONObject().put("secureToken", shopper.secureToken);
        if (shopper.stepUp) {
            String method = shopper.phone != null ? "phone" : "email";
            shopper.oneTimeCode = null;
            answer.put("stepUp", new JSONObject().put("method", method).put("length", "6")
                    .put("maskedRecipient", mask(shopper, "phone".equals(method) ? "SMS" : "EMAIL")));
        } else {
            answer.put("paymentCardsDetails", new JSONArray(shopper.cards));
            shoppers.signedIn(login.optString("merchantAppInstanceId"), shopper);
        }
        return StandInServer.json(answer);
    }

    private static MockResponse sendOtp(Shoppers shoppers, JSONObject send) throws Exception {
        Shoppers.Shopper shopper = shoppers.bySecureToken(send.optString("secureToken", null));
        if (shopper == null) {
            return StandInServer.error(401, "INVALID_SECURE_TOKEN", "Your session has expired. Please sign in again.");
        }
        // Each send (first, resend or other channel) makes a new code; only the last one is valid.
        shopper.oneTimeCode = String.format("%06d", RANDOM.nextInt(1000000));
        return StandInServer.json(new JSONObject().put("maskedRecipient", mask(shopper, send.optString("channel"))));
    }

    private static MockResponse verifyOtp(Shoppers shoppers, JSONObject verify) throws Exception {
        Shoppers.Shopper shopper = shoppers.bySecureToken(verify.optString("secureToken", null));
        if (shopper == null) {
            return StandInServer.error(401, "INVALID_SECURE_TOKEN", "Your session has expired. Please sign in again.");
        }
        if (shopper.oneTimeCode == null || !shopper.oneTimeCode.equals(verify.optString("otpValue"))) {
            return StandInServer.error(400, "INVALID_AUTHCODE", "The code you entered is not correct.");
        }
        shopper.oneTimeCode = null;
        shoppers.signedIn(verify.optString("merchantAppInstanceId"), shopper);
        return StandInServer.json(new JSONObject().put("paymentCardsDetails", new JSONArray(shopper.cards)));
    }

    private static MockResponse checkoutWithToken(StandInServer server, RecordedRequest request, JSONObject checkout)
            throws Exception {
        Shoppers.Shopper shopper = server.shoppers.bySecureToken(checkout.optString("secureToken", null));
        if (shopper == null) {
            return StandInServer.error(401, "INVALID_SECURE_TOKEN", "Your session has expired. Please sign in again.");
        }
        JSONObject details = checkout.getJSONObject("transactionDetails");
        String cardId = details.optString("cardId");
        if (!hasCard(shopper, cardId)) {
            return StandInServer.error(400, "CARD_NOT_FOUND", "The card is not in this wallet.");
        }
        String transactionId = derive("tx-", shopper.secureToken, checkout.optString("merchantCheckoutIdentifier"),
                details.optString("cartId"), cardId, String.valueOf(details.opt("amount")));
        JSONObject answer = RecognizedEndpoints.charge(server, request, checkout, shopper, new JSONObject()
                .put("transactionId", transactionId).put("cardId", cardId)
                .put("amount", details.opt("amount")).put("credential", "secureToken"));
        // A pairing id when the shopper asked to remember the card or the merchant sent a pairing token.
        if (checkout.optBoolean("expressCheckoutEnabled") || checkout.has("pairingAuthToken")) {
            answer.put("pairingTransactionId", derive("pairing-", transactionId, checkout.optString("pairingAuthToken")));
        }
        // Fingerprint enrolment offered on this screen: the long-lived token for recognized checkout.
        if (checkout.has("publicKey")) {
            answer.put("mexBiometricResponse", RecognizedEndpoints.enrol(shopper, checkout.getString("publicKey")));
        }
        return StandInServer.json(answer);
    }

    private static MockResponse pairing(Shoppers shoppers, JSONObject pairing) throws Exception {
        Shoppers.Shopper shopper = shoppers.bySecureToken(pairing.optString("secureToken", null));
        if (shopper == null) {
            return StandInServer.error(401, "INVALID_SECURE_TOKEN", "Your session has expired. Please sign in again.");
        }
        return StandInServer.json(new JSONObject().put("pairingTransactionId", derive("pairing-",
                shopper.walletId, pairing.optString("pairingAuthToken"), pairing.optString("merchantCheckoutIdentifier"))));
    }

    private static boolean hasCard(Shoppers.Shopper shopper, String cardId) {
        for (JSONObject card : shopper.cards) {
            if (card.optString("id").equals(cardId)) {
                return true;
            }
        }
        return false;
    }

    /** Where the code goes, masked: the phone's last four digits, or the e-mail's first letter and domain. */
    private static String mask(Shoppers.Shopper shopper, String channel) {
        if ("SMS".equals(channel) && shopper.phone != null) {
            return "***-***-" + shopper.phone.substring(Math.max(0, shopper.phone.length() - 4));
        }
        String email = shopper.email != null ? shopper.email : "";
        int at = Math.max(email.indexOf('@'), 0);
        return (email.isEmpty() ? "" : email.charAt(0)) + "***" + email.substring(at);
    }

    /** A stable id computed from the given parts. */
    static String derive(String prefix, String... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (String part : parts) {
            digest.update(String.valueOf(part).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
        }
        return prefix + String.format("%064x", new java.math.BigInteger(1, digest.digest())).substring(0, 20);
    }
}
