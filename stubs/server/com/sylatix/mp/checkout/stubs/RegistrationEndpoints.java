/*
 * Part of the stand-in server (see StandInServer): stands in for the payment server's endpoints of
 * a new shopper: card verification, registration with checkout, registration of a payment method,
 * adding a card to a wallet, the 3-D Secure step-up page an issuer shows, and the featured wallets
 * with their logos. Accounts and cards it creates go into Shoppers, so a shopper who registers can
 * sign in afterwards. A card whose number is in Shoppers.stepUpCards gets a step-up URL: a page of
 * this server that sends the browser on to the success (or failure) URL the library watches for.
 * The same page ends the step-ups of checkouts (RecognizedEndpoints.charge).
 * Ids (card, transaction, checkout resource, pairing, step-up) are derived from what is sent.
 */
package com.sylatix.mp.checkout.stubs;

import static com.sylatix.mp.checkout.stubs.ShopperEndpoints.derive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

final class RegistrationEndpoints {

    /** The wallet a new shopper registers in when the request names none. */
    private static final String WALLET = "101";

    /** A step-up waiting for the shopper: the query of the URL that ends it, and what it completes. */
    static final class StepUp {
        final boolean passes;
        final JSONObject result;
        final Runnable complete;

        StepUp(boolean passes, JSONObject result, Runnable complete) {
            this.passes = passes;
            this.result = result;
            this.complete = complete;
        }
    }

    private RegistrationEndpoints() {
    }

    static void register(final StandInServer server) throws Exception {
        final Shoppers shoppers = server.shoppers;
        final Map<String, StepUp> stepUps = server.stepUps;
        // POST /mex/verifycard, /mex/3/0/registerandcheckout, /mex/3/0/registerwallet, /mex/3/0/addcard
        // on the payment host, each encrypted with the bundled MEX key.
        server.route("/mex/verifycard", (request, body) -> verifyCard(server, request, server.decryptMex(body)));
        server.route("/mex/3/0/registerandcheckout", (request, body) ->
                registerAndCheckout(server, stepUps, request, server.decryptMex(body)));
        server.route("/mex/3/0/registerwallet", (request, body) ->
                registerWallet(server, stepUps, request, server.decryptMex(body)));
        server.route("/mex/3/0/addcard", (request, body) -> addCard(shoppers, stepUps, request, server.decryptMex(body)));
        // GET /stepup?id=: the issuer's challenge page; the shopper passes or fails it, and the
        // page sends the browser on to /stepup/done with the outcome.
        server.route("/stepup", (request, body) -> stepUpPage(stepUps, request));
        server.route("/stepup/done", (request, body) -> new MockResponse().setHeader("Content-Type", "text/html")
                .setBody("<html><body>" + request.getRequestUrl().queryParameter("mpstatus") + "</body></html>"));
        // GET /routing/v1/featurewallets/{locale}: the wallets of the configuration, with their logos.
        server.route("/routing/v1/featurewallets/en-US", (request, body) -> featureWallets(server, request));
        for (String walletId : walletIds(server.config())) {
            server.route("/logos/" + walletId + ".png", (request, body) -> logoPng(walletId));
            server.route("/logos/" + walletId + ".svg", (request, body) -> new MockResponse()
                    .setHeader("Content-Type", "image/svg+xml").setBody(logoSvg(walletId)));
        }
    }

    private static MockResponse verifyCard(StandInServer server, RecordedRequest request, JSONObject verify)
            throws Exception {
        JSONObject card = verify.getJSONObject("paymentCardDetails");
        MockResponse refused = refuse(card);
        if (refused != null) {
            return refused;
        }
        if (verify.isNull("walletId")) {
            return StandInServer.error(400, "INVALID_WALLET_ID", "The wallet is missing.");
        }
        String walletId = verify.getString("walletId");
        JSONObject environment = environment(server.config(), walletId);
        JSONObject details = new JSONObject().put("walletId", walletId).put("walletName", "Wallet " + walletId)
                .put("logoUrl", base(request) + "/logos/" + walletId + ".svg")
                .put("loginUrl", environment.optString("signInUrl"))
                .put("description", "Pay with the cards in your wallet " + walletId + ".")
                .put("privacyPolicyUrl", environment.optString("privacyUrl"))
                .put("termsAndConditionsUrl", environment.optString("tAndCUrl"))
                .put("cardVerificationStatus", verified(card))
                .put("passwordPolicyDetails", wallet(server.config(), walletId).optJSONObject("passwordPolicy"));
        return StandInServer.json(new JSONObject().put("walletDetails", details));
    }

    private static MockResponse registerAndCheckout(StandInServer server, Map<String, StepUp> stepUps,
            RecordedRequest request, JSONObject registration) throws Exception {
        Object opened = open(server.shoppers, registration, "INVALID_EMAIL", "INVALID_MOBILE");
        if (opened instanceof MockResponse) {
            return (MockResponse) opened;
        }
        final Shoppers.Shopper shopper = (Shoppers.Shopper) opened;
        final JSONObject card = card(shopper, registration.getJSONObject("paymentCardDetails"));
        shopper.cards.add(card);
        server.shoppers.signedIn(registration.optString("merchantAppInstanceId"), shopper);
        JSONObject transaction = registration.getJSONObject("transactionDetails");
        final String transactionId = derive("tx-", shopper.walletId, registration.optString("merchantCheckoutIdentifier"),
                transaction.optString("cartId"), card.getString("id"), String.valueOf(transaction.opt("amount")));
        final JSONObject result = new JSONObject().put("transactionId", transactionId)
                .put("checkoutResourceUrl", base(request) + "/mex/checkout/"
                        + registration.optString("merchantCheckoutIdentifier") + "/" + transactionId);
        if (registration.optBoolean("expressCheckoutEnabled") || registration.has("pairingAuthToken")) {
            result.put("pairingTransactionId", derive("pairing-", transactionId, registration.optString("pairingAuthToken")));
        }
        final JSONObject checkout = new JSONObject().put("transactionId", transactionId).put("cardId", card.getString("id"))
                .put("amount", transaction.opt("amount")).put("credential", "registration")
                .put("merchantName", registration.optString("merchantName"));
        JSONObject answer = registered(server, request, registration, card);
        String stepUpUrl = stepUp(server.shoppers, stepUps, request, registration, result,
                () -> shopper.checkouts.add(checkout));
        if (stepUpUrl != null) {
            // The checkout is done once the shopper passes the step-up; its ids come with the success URL.
            return StandInServer.json(answer.put("stepUpUrl", stepUpUrl));
        }
        shopper.checkouts.add(checkout);
        for (java.util.Iterator<String> keys = result.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, result.get(key));
        }
        return StandInServer.json(answer);
    }

    private static MockResponse registerWallet(StandInServer server, Map<String, StepUp> stepUps,
            RecordedRequest request, JSONObject registration) throws Exception {
        Object opened = open(server.shoppers, registration, "EMAIL_ALREADY_EXISTS", "MOBILE_ALREADY_EXISTS");
        if (opened instanceof MockResponse) {
            return (MockResponse) opened;
        }
        Shoppers.Shopper shopper = (Shoppers.Shopper) opened;
        JSONObject card = card(shopper, registration.getJSONObject("paymentCardDetails"));
        shopper.cards.add(card);
        server.shoppers.signedIn(registration.optString("merchantAppInstanceId"), shopper);
        String pairingTransactionId = derive("pairing-", shopper.walletId, registration.optString("preAuthToken"),
                registration.optString("merchantCheckoutIdentifier"));
        JSONObject answer = registered(server, request, registration, card);
        String stepUpUrl = stepUp(server.shoppers, stepUps, request, registration,
                new JSONObject().put("pairingTransactionId", pairingTransactionId), () -> { });
        return StandInServer.json(stepUpUrl != null ? answer.put("stepUpUrl", stepUpUrl)
                : answer.put("pairingTransactionId", pairingTransactionId));
    }

    private static MockResponse addCard(Shoppers shoppers, Map<String, StepUp> stepUps, RecordedRequest request,
            JSONObject add) throws Exception {
        final Shoppers.Shopper shopper = shoppers.bySecureToken(text(add, "secureToken", null));
        if (shopper == null) {
            return StandInServer.error(401, "INVALID_SECURE_TOKEN", "Your session has expired. Please sign in again.");
        }
        MockResponse refused = refuse(add.getJSONObject("paymentCardDetails"));
        if (refused != null) {
            return refused;
        }
        final JSONObject card = card(shopper, add.getJSONObject("paymentCardDetails"));
        for (JSONObject held : shopper.cards) {
            if (held.getString("id").equals(card.getString("id"))) {
                return StandInServer.error(400, "DUPLICATE_CARD", "This card is already in your wallet.");
            }
        }
        JSONObject answer = new JSONObject().put("paymentCardsDetails", card);
        // The card joins the wallet once the shopper passes the step-up, if the issuer asks for one.
        String stepUpUrl = stepUp(shoppers, stepUps, request, add, new JSONObject(), () -> shopper.cards.add(card));
        if (stepUpUrl != null) {
            return StandInServer.json(answer.put("stepUpUrl", stepUpUrl));
        }
        shopper.cards.add(card);
        return StandInServer.json(answer);
    }

    /** The challenge page: sends the browser on to the URL that tells the library the outcome. */
    private static MockResponse stepUpPage(Map<String, StepUp> stepUps, RecordedRequest request) throws Exception {
        StepUp stepUp = stepUps.remove(String.valueOf(request.getRequestUrl().queryParameter("id")));
        if (stepUp == null) {
            return StandInServer.error(404, "NOT_FOUND", "No step-up is waiting under this id.");
        }
        HttpUrl.Builder done = HttpUrl.get(base(request) + "/stepup/done").newBuilder()
                .addQueryParameter("mpstatus", stepUp.passes ? "success" : "failure");
        if (stepUp.passes) {
            stepUp.complete.run();
            for (java.util.Iterator<String> keys = stepUp.result.keys(); keys.hasNext(); ) {
                String key = keys.next();
                done.addQueryParameter(key, stepUp.result.getString(key));
            }
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", done.build().toString());
    }

    private static MockResponse featureWallets(StandInServer server, RecordedRequest request) throws Exception {
        JSONObject config = server.config();
        JSONArray wallets = new JSONArray();
        int rank = 1;
        for (String walletId : walletIds(config)) {
            JSONObject environment = environment(config, walletId);
            JSONObject urls = new JSONObject().put("checkoutUrl", base(request) + "/wallets/" + walletId + "/checkout")
                    .put("registrationUrl", base(request) + "/wallets/" + walletId + "/register")
                    .put("partnerLoginUrl", environment.optString("signInUrl", null))
                    .put("pairingUrl", base(request) + "/wallets/" + walletId + "/pairing")
                    .put("logoutUrl", base(request) + "/wallets/" + walletId + "/logout")
                    .put("stepUpFailedUrl", base(request) + "/stepup/done?mpstatus=failure");
            JSONObject localization = new JSONObject().put("walletPartnerName", "Wallet " + walletId)
                    .put("displayRank", String.valueOf(rank++))
                    .put("logoRef", base(request) + "/logos/" + walletId + ".png");
            wallets.put(new JSONObject().put("walletId", walletId).put("walletName", "Wallet " + walletId)
                    .put("attributes", new JSONObject().put("walletType", WALLET.equals(walletId) ? "MEX" : "WEB"))
                    .put("urls", new JSONObject().put("web", urls))
                    .put("localization", new JSONObject().put("en-US", localization)));
        }
        return StandInServer.json(new JSONObject().put("wallets", wallets));
    }

    /** Opens the account the registration asks for, or answers why not. */
    private static Object open(Shoppers shoppers, JSONObject registration, String emailTaken, String phoneTaken)
            throws Exception {
        JSONObject card = registration.getJSONObject("paymentCardDetails");
        if (!verified(card).equals(registration.optString("cardVerificationStatus"))) {
            return StandInServer.error(400, "CARD_NOT_VERIFIED", "Verify the card before registering.");
        }
        JSONObject user = registration.getJSONObject("userDetails");
        String email = text(user, "email", null);
        String phone = user.optJSONObject("phoneDetails") != null ? text(user.getJSONObject("phoneDetails"), "phoneNumber", null) : null;
        if (email != null && shoppers.find(email) != null) {
            return StandInServer.error(400, emailTaken, "An account already exists for this e-mail address.");
        }
        if (phone != null && shoppers.find(phone) != null) {
            return StandInServer.error(400, phoneTaken, "An account already exists for this phone number.");
        }
        return shoppers.add(email, phone, user.optString("password"));
    }

    /** The answer of a registration, without the checkout's ids. */
    private static JSONObject registered(StandInServer server, RecordedRequest request, JSONObject registration,
            JSONObject card) throws Exception {
        String walletId = text(registration, "walletId", WALLET);
        JSONObject details = new JSONObject().put("walletName", "Wallet " + walletId)
                .put("logoUrl", base(request) + "/logos/" + walletId + ".svg")
                .put("loginUrl", environment(server.config(), walletId).optString("signInUrl"));
        return new JSONObject().put("walletAccountStatus", "ACTIVE").put("walletDetails", details)
                .put("paymentCardsDetails", card);
    }

    /** A step-up URL when the card's issuer asks for one (remembered until the shopper opens it), else null. */
    private static String stepUp(Shoppers shoppers, Map<String, StepUp> stepUps, RecordedRequest request,
            JSONObject sent, JSONObject result, Runnable complete) throws Exception {
        String number = sent.getJSONObject("paymentCardDetails").optString("accountNumber");
        Boolean passes = shoppers.stepUpCards.get(number);
        if (passes == null) {
            return null;
        }
        String id = derive("stepup-", number, sent.optString("merchantAppInstanceId"), result.toString());
        stepUps.put(id, new StepUp(passes, result, complete));
        return base(request) + "/stepup?id=" + id;
    }

    /** Why the card is refused (not a valid number, or expired), or null. */
    private static MockResponse refuse(JSONObject card) {
        String number = card.optString("accountNumber");
        if (!number.matches("[0-9]{12,19}") || !luhn(number)) {
            return StandInServer.error(400, "INVALID_CARD_NUMBER", "The card number is not valid.");
        }
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(card.optString("expiryYear", "0"));
        int month = Integer.parseInt(card.optString("expiryMonth", "0"));
        if (year < now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1) {
            return StandInServer.error(400, "CARD_EXPIRED", "The card has expired.");
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** What verifycard hands out and registration hands back: it names the card checked. */
    private static String verified(JSONObject card) throws Exception {
        return derive("verified-", card.optString("accountNumber"), card.optString("expiryMonth"),
                card.optString("expiryYear"));
    }

    /** A card as the library reads it, its id derived from the wallet and the number. */
    private static JSONObject card(Shoppers.Shopper shopper, JSONObject details) throws Exception {
        String number = details.getString("accountNumber");
        String code = number.startsWith("4") ? "visa" : number.matches("5[1-5].*|2[2-7].*") ? "master"
                : number.matches("3[47].*") ? "amex" : "unknown";
        String name = "visa".equals(code) ? "Visa" : "master".equals(code) ? "Mastercard"
                : "amex".equals(code) ? "American Express" : "Card";
        return new JSONObject().put("id", derive("card-", shopper.walletId, number))
                .put("maskedAccountNumber", "xxxx-" + number.substring(number.length() - 4)).put("expired", false)
                .put("networkDetails", new JSONObject().put("name", name).put("code", code));
    }

    private static Iterable<String> walletIds(JSONObject config) throws Exception {
        java.util.List<String> ids = new java.util.ArrayList<>();
        JSONArray eligible = config.getJSONArray("eligibleIds");
        for (int i = 0; i < eligible.length(); i++) {
            ids.add(eligible.getString(i));
        }
        return ids;
    }

    /** The wallet's entry in the US market of the configuration, or an empty one. */
    private static JSONObject wallet(JSONObject config, String walletId) throws Exception {
        JSONArray countries = config.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONArray wallets = countries.getJSONObject(i).optJSONArray("availableWallets");
            for (int j = 0; wallets != null && j < wallets.length(); j++) {
                if (walletId.equals(wallets.getJSONObject(j).optString("walletId"))) {
                    return wallets.getJSONObject(j);
                }
            }
        }
        return new JSONObject();
    }

    private static JSONObject environment(JSONObject config, String walletId) throws Exception {
        JSONObject environments = wallet(config, walletId).optJSONObject("environments");
        return environments == null || !environments.has("stage") ? new JSONObject() : environments.getJSONObject("stage");
    }

    /** The text sent under this key, or the fallback when it is missing or null. */
    private static String text(JSONObject json, String key, String fallback) {
        return json.isNull(key) ? fallback : json.optString(key);
    }

    private static String base(RecordedRequest request) {
        return "https://" + request.getRequestUrl().host();
    }

    /** A wallet's logo: a square in a colour of its own. */
    private static MockResponse logoPng(String walletId) throws Exception {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(logoColour(walletId)));
        graphics.fillRect(0, 0, 64, 40);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static String logoSvg(String walletId) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"40\">"
                + String.format("<rect width=\"64\" height=\"40\" fill=\"#%06x\"/></svg>", logoColour(walletId));
    }

    /** A wallet's logo colour: a hue taken from its id, far from the hue of the next id. */
    private static int logoColour(String walletId) {
        return Color.HSBtoRGB((float) (walletId.hashCode() * 0.618034 % 1), 0.75f, 0.8f) & 0xffffff;
    }
}
