/*
 * Builds the checkout URL string from the session state, merchant configuration and checkout
 * request. Checkout mode 0 gives the pairing path with only the user and checkout ids. Any other
 * mode gives the web-checkout path with card types, cart, currency, amount, checkout id, shipping
 * and locale, then flow parameters, then any extension-point entries last.
 */
package com.sylatix.mp.checkout;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the Masterpass checkout URL.
 *
 */

class CheckoutUrlBuilder {
    private static final String TAG = CheckoutUrlBuilder.class.getSimpleName();

    private CheckoutUrlBuilder() {
    }

    static String buildUrl(CheckoutState sessionConfig,
        MasterpassMerchantConfiguration configuration, MasterpassCheckoutRequest requestConfig) {
        String domain = CheckoutApiClient.getBaseUrl(configuration.getEnvironment());
        Uri.Builder checkoutUri = new Uri.Builder();
        // checkoutMode 0 selects the pairing route. Every other value takes the web-checkout
        // branch.
        if (sessionConfig.checkoutMode == 0) {
            checkoutUri.encodedPath(domain + "/routing/v2/mobileapi/pairing");
            checkoutUri.appendQueryParameter("userId", requestConfig.getMerchantUserId());
            checkoutUri.appendQueryParameter("checkoutId", requestConfig.getCheckoutId());
        } else {
            checkoutUri.encodedPath(domain + "/routing/v2/mobileapi/web-checkout");
            checkoutUri.appendQueryParameter("allowedCardTypes",
                CheckoutUtil.getAlloweCardlist(requestConfig));
            checkoutUri.appendQueryParameter("cartId", requestConfig.getCartId());
            checkoutUri.appendQueryParameter("currency", requestConfig.getAmount().getCurrencyCode());
            // The total is divided by 100.0, so a total of 1999 is sent as amount=19.99.
            checkoutUri.appendQueryParameter("amount",
                Double.toString(requestConfig.getAmount().getTotal() / 100.0));
            checkoutUri.appendQueryParameter("checkoutId", requestConfig.getCheckoutId());
            // The flag is negated, so a request that requires shipping sends
            // suppressShippingAddress=false.
            checkoutUri.appendQueryParameter("suppressShippingAddress",
                !requestConfig.isShippingRequired() +"");
            checkoutUri.appendQueryParameter("locale",
                sessionConfig.merchantConfiguration.getLocale().toString());
            // Express checkout forces flow 1, which adds requestPairing and userId. Otherwise the
            // session mode picks the flow.
            if (sessionConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
                appendFlowParameters(requestConfig, 1, checkoutUri);
            } else {
                appendFlowParameters(requestConfig, sessionConfig.checkoutMode, checkoutUri);
            }
            appendMapParameters(requestConfig.getExtensionPoint(), checkoutUri);
        }
        return checkoutUri.toString();
    }

    /**
     * Each value goes through String.valueOf, so a null value is sent as the text "null".
     * appendQueryParameter adds rather than replaces, so a key that is already present appears
     * twice.
     */
    private static void appendMapParameters(HashMap<String, Object> extensionPoint,
        Uri.Builder builder) {
        if (extensionPoint != null && !extensionPoint.isEmpty()) {
            for (Map.Entry<String, Object> entry : extensionPoint.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * Flow 1 asks for pairing and passes the merchant user id. Flow 0 adds flow=connect. Any other
     * value leaves the builder unchanged.
     */
    private static void appendFlowParameters(MasterpassCheckoutRequest requestConfig, int flow,
        Uri.Builder builder) {
        switch (flow) {
            case 1:
                builder.appendQueryParameter("requestPairing", "true");
                builder.appendQueryParameter("userId", requestConfig.getMerchantUserId());
                break;
            case 0:
                builder.appendQueryParameter("flow", "connect");
                break;
            default:
                //Do nothing
                break;
        }
    }
}
