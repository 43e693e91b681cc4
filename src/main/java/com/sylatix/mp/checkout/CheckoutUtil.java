package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles exchanged with wallet apps and handed to the merchant: the checkout request sent to a
 * wallet, the merchant's result bundle, the error a wallet interrupt carries, and the allowed
 * card types of the web checkout URL.
 */
final class CheckoutUtil {

    private CheckoutUtil() {
    }

    /**
     * The checkout request as a wallet app reads it; also the answer to a shipping change.
     */
    static Bundle checkoutRequestBundle(MasterpassCheckoutRequest request) {
        final Bundle bundle = new Bundle();
        bundle.putString("checkoutId", request.getCheckoutId());
        bundle.putString("cartId", request.getCartId());
        bundle.putString("merchantUserId", request.getMerchantUserId());
        bundle.putLong("total", request.getAmount().getTotal());
        bundle.putString("currencyCode", request.getAmount().getCurrencyCode());
        bundle.putBoolean("shippingRequired", request.isShippingRequired());
        bundle.putParcelableArrayList("allowedNetworkTypes",
                new ArrayList<>(request.getAllowedNetworkTypes()));
        bundle.putSerializable("extensionPoint", request.getExtensionPoint());
        return bundle;
    }

    /**
     * The merchant's result: the transaction, resource URL and pairing ids the flow produced
     * (flow 1 web: TransactionId; flow 4 pairing: PairingTransactionId; flow 2 wallet app: what
     * the wallet sent).
     */
    static Bundle prepareCheckoutResponseBundle(Bundle data) {
        final Bundle response = new Bundle();
        for (String key : new String[]{"TransactionId", "CheckoutResourceUrl", "PairingTransactionId"}) {
            if (data.getString(key) != null) {
                response.putString(key, data.getString(key));
            }
        }
        return response;
    }

    /**
     * Reads the interrupt a wallet app sent; no WalletCheckoutError means a plain cancel.
     */
    static CheckoutInterrupt getCheckoutInterrupt(Bundle data) {
        final CheckoutInterrupt interrupt = new CheckoutInterrupt();
        data.setClassLoader(WalletCheckoutError.class.getClassLoader());
        interrupt.walletCheckoutError = data.getParcelable("WalletCheckoutError");
        return interrupt;
    }

    /**
     * The allowed card networks, comma separated, as the allowedCardTypes query value.
     */
    static String getAlloweCardlist(MasterpassCheckoutRequest request) {
        final List<String> networks = new ArrayList<>();
        for (NetworkType networkType : request.getAllowedNetworkTypes()) {
            networks.add(networkType.getNetworkType());
        }
        return TextUtils.join(",", networks);
    }

    /**
     * A wallet interrupt (cancel or change wallet) as read from the wallet's bundle.
     */
    static final class CheckoutInterrupt {
        WalletCheckoutError walletCheckoutError;
    }
}
