/*
 * Part of the stand-in server (see StandInServer): the shoppers' wallets it holds in memory,
 * found by e-mail or phone, with their cards, one-time codes and tokens.
 */
package com.sylatix.mp.checkout.stubs;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class Shoppers {

    /** One shopper's wallet account. */
    public static final class Shopper {
        public final String walletId;
        public final String email;
        public final String phone;
        public String password;
        /** Whether sign-in asks for a one-time code. */
        public boolean stepUp;
        /** Whether the wallet's terms changed since the shopper last accepted them. */
        public boolean termsUpdated;
        /** Cards as the library reads them: id, maskedAccountNumber, expired, networkDetails. */
        public final List<JSONObject> cards = new CopyOnWriteArrayList<>();
        public String secureToken;
        public String oneTimeCode;
        public String longLivedToken;
        /**
         * Checkouts done: transactionId, cardId, amount, credential ("password", "longLivedToken",
         * "secureToken" or "registration"; a registration's also names the merchantName sent).
         */
        public final List<JSONObject> checkouts = new CopyOnWriteArrayList<>();

        Shopper(String walletId, String email, String phone, String password) {
            this.walletId = walletId;
            this.email = email;
            this.phone = phone;
            this.password = password;
        }
    }

    /**
     * Card numbers (for a card a wallet holds, its id) whose issuer asks for a 3-D Secure step-up,
     * and whether the shopper passes it.
     */
    public final Map<String, Boolean> stepUpCards = new ConcurrentHashMap<>();
    private final Map<String, Shopper> byLogin = new ConcurrentHashMap<>();
    /** Who signed in last on each merchant app instance (the app on one device). */
    private final Map<String, Shopper> byInstance = new ConcurrentHashMap<>();

    /** Opens an account; email or phone (digits only) may be null. */
    public Shopper add(String email, String phone, String password) {
        Shopper shopper = new Shopper(UUID.randomUUID().toString(), email, phone, password);
        if (email != null) {
            byLogin.put(email.toLowerCase(), shopper);
        }
        if (phone != null) {
            byLogin.put(phone, shopper);
        }
        return shopper;
    }

    /** The shopper signed up under this e-mail or phone number, or null. */
    public Shopper find(String login) {
        return login == null ? null : byLogin.get(login.toLowerCase());
    }

    /** Remembers that the shopper signed in on this merchant app instance, which is then recognized. */
    public void signedIn(String merchantAppInstanceId, Shopper shopper) {
        byInstance.put(merchantAppInstanceId, shopper);
    }

    /** The shopper who signed in last on this merchant app instance, or null. */
    public Shopper byInstance(String merchantAppInstanceId) {
        return merchantAppInstanceId == null ? null : byInstance.get(merchantAppInstanceId);
    }

    /** Closes the shopper's account: it is found no more, by login, secure token or app instance. */
    public void remove(Shopper shopper) {
        byLogin.values().removeIf(held -> held == shopper);
        byInstance.values().removeIf(held -> held == shopper);
    }

    /** The shopper holding this secure token, or null. */
    public Shopper bySecureToken(String token) {
        for (Shopper shopper : byLogin.values()) {
            if (token != null && token.equals(shopper.secureToken)) {
                return shopper;
            }
        }
        return null;
    }
}
