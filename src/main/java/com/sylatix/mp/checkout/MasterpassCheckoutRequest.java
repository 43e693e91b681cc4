/*
 * Holds one merchant checkout's inputs in final fields: callers chain the Builder setters in any
 * order, and build() hands the builder to the private constructor, which reads each value once.
 * Neither the setters nor build() check anything, so a value never set reaches its getter as null,
 * or as false for shippingRequired. The list and the map are kept as the very objects the caller
 * passed in, so changes the caller makes to them later show through the getters.
 */
package com.sylatix.mp.checkout;

import java.util.HashMap;
import java.util.List;

/**
 * What the merchant checks out: ids, cart, amount (total in minor units), the allowed card
 * networks and extension parameters. Built with {@link Builder}.
 */
public final class MasterpassCheckoutRequest {

    private final String checkoutId;
    private final String cartId;
    private final Amount amount;
    private final String merchantUserId;
    private final List<NetworkType> allowedNetworkTypes;
    private final boolean shippingRequired;
    private final HashMap<String, Object> extensionPoint;

    /**
     * Reached only through Builder.build(). The builder keeps its values after build(), so a
     * second build() gives a second request with the same values and the same list and map
     * objects.
     */
    private MasterpassCheckoutRequest(Builder builder) {
        this.checkoutId = builder.checkoutId;
        this.cartId = builder.cartId;
        this.amount = builder.amount;
        this.merchantUserId = builder.merchantUserId;
        this.allowedNetworkTypes = builder.allowedNetworkTypes;
        this.shippingRequired = builder.shippingRequired;
        this.extensionPoint = builder.extensionPoint;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getCartId() {
        return cartId;
    }

    public Amount getAmount() {
        return amount;
    }

    /**
     * Required for pairing and for express checkout.
     */
    public String getMerchantUserId() {
        // Null unless setMerchantUserId was called; no code here checks that it is present.
        return merchantUserId;
    }

    public List<NetworkType> getAllowedNetworkTypes() {
        // Null when setAllowedNetworkTypes was never called; an empty list is stored as given and
        // not read as "no limit".
        return allowedNetworkTypes;
    }

    public boolean isShippingRequired() {
        return shippingRequired;
    }

    /**
     * Extra parameters added to the web checkout URL.
     */
    public HashMap<String, Object> getExtensionPoint() {
        // Returns the stored map itself, so entries put into it after build() are part of this
        // request.
        return extensionPoint;
    }

    /**
     * Each setter stores its argument as it is and returns this for chaining; calling a setter
     * twice keeps the last value.
     */
    public static final class Builder {
        private String checkoutId;
        private String cartId;
        private Amount amount;
        private String merchantUserId;
        private List<NetworkType> allowedNetworkTypes;
        private boolean shippingRequired;
        private HashMap<String, Object> extensionPoint;

        public Builder setCheckoutId(String checkoutId) {
            this.checkoutId = checkoutId;
            return this;
        }

        public Builder setCartId(String cartId) {
            this.cartId = cartId;
            return this;
        }

        public Builder setAmount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public Builder setMerchantUserId(String merchantUserId) {
            this.merchantUserId = merchantUserId;
            return this;
        }

        public Builder setAllowedNetworkTypes(List<NetworkType> allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        public Builder setShippingRequired(boolean shippingRequired) {
            this.shippingRequired = shippingRequired;
            return this;
        }

        public Builder setExtensionPoint(HashMap<String, Object> extensionPoint) {
            this.extensionPoint = extensionPoint;
            return this;
        }

        /**
         * Builds with no checks, so a request with no ids and no amount can still be built.
         */
        public MasterpassCheckoutRequest build() {
            return new MasterpassCheckoutRequest(this);
        }
    }
}
