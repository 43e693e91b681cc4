/*
 * Stand-in for the public button-image host and for the web checkout and pairing pages the
 * library opens in the shopper's browser. The button image is an SVG drawn from the cookies the
 * library sends (card brand, wallet locale, wallet id). The web pages play the shopper who
 * finishes in the browser: they answer with the redirect to the app's callback deep link,
 * carrying a checkout resource URL and/or a pairing verifier computed from the page's query.
 */
package com.sylatix.mp.checkout.stubs;

import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

final class CheckoutEndpoints {

    static final String BUTTON = "/dyn/img/btn/global/mp_chk_btn_376x088px.svg";
    static final String WEB_CHECKOUT = "/routing/v2/mobileapi/web-checkout";
    static final String PAIRING = "/routing/v2/mobileapi/pairing";
    /** The callback deep link the library's manifest declares. */
    static final String CALLBACK = "com.sylatix.mp.checkout://callback";

    private CheckoutEndpoints() {
    }

    static void register(StandInServer server) {
        server.route(BUTTON, (request, body) -> {
            final Map<String, String> cookies = new HashMap<>();
            final String header = request.getHeader("Cookie");
            if (header != null) {
                for (String part : header.split(";")) {
                    for (HttpCookie cookie : HttpCookie.parse(part.trim())) {
                        cookies.put(cookie.getName(), cookie.getValue());
                    }
                }
            }
            final String label = cookies.get("dynb-brand-id") + " " + cookies.get("dynb-locale") + " "
                    + cookies.get("dynb-wallet-id");
            final String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"376\" height=\"88\">"
                    + "<rect width=\"376\" height=\"88\" rx=\"8\" fill=\"#" + digest(label).substring(0, 6) + "\"/>"
                    + "<text x=\"20\" y=\"54\" font-size=\"28\" fill=\"#ffffff\">" + label + "</text></svg>";
            return StandInServer.cached(svg).setHeader("Content-Type", "image/svg+xml");
        });
        server.route(WEB_CHECKOUT, (request, body) -> {
            final HttpUrl url = request.getRequestUrl();
            final String transaction = digest(url.queryParameter("checkoutId") + "|" + url.queryParameter("cartId")
                    + "|" + url.queryParameter("amount") + "|" + url.queryParameter("currency"));
            String location = CALLBACK + "?checkout_resource_url="
                    + encode("https://stage.payments.example/checkout/" + transaction);
            if ("true".equals(url.queryParameter("requestPairing"))) {
                location += "&pairing_verifier=" + digest(url.queryParameter("userId") + "|" + transaction);
            }
            return redirect(location);
        });
        server.route(PAIRING, (request, body) -> {
            final HttpUrl url = request.getRequestUrl();
            return redirect(CALLBACK + "?pairing_verifier="
                    + digest(url.queryParameter("userId") + "|" + url.queryParameter("checkoutId")));
        });
    }

    private static MockResponse redirect(String location) {
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** The first 20 hex digits of the SHA-256 of value. */
    private static String digest(String value) throws Exception {
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        final StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            hex.append(String.format("%02x", hash[i]));
        }
        return hex.toString();
    }
}
