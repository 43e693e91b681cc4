/*
 * Carries the merchant's add-payment-method request from the app to the library. Builder collects
 * the user id, checkout id and allowed networks through chained setters, and build hands them to
 * the private constructor. The built request exposes them read-only through getters. A setter that
 * is never called leaves its value null, and build checks nothing. ExampleMerchantActivity builds
 * one in getPaymentMethodRequest.
 */
package com.sylatix.mp.checkout;

import java.util.List;

/**
 * What the merchant asks for when it adds a Masterpass payment method: its user id, checkout id
 * and the allowed card networks. Built with {@link Builder}.
 */
public final class AddPaymentMethodRequest {

    private final String merchantUserId;
    private final String checkoutId;
    /**
     * Holds the same list object that was passed to the builder, with no copy made, so later
     * changes to that list show through getAllowedNetworkTypes.
     */
    private final List<NetworkType> allowedNetworkTypes;

    private AddPaymentMethodRequest(Builder builder) {
        this.merchantUserId = builder.merchantUserId;
        this.checkoutId = builder.checkoutId;
        this.allowedNetworkTypes = builder.allowedNetworkTypes;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public List<NetworkType> getAllowedNetworkTypes() {
        return allowedNetworkTypes;
    }

    public static final class Builder {
        private String merchantUserId;
        private String checkoutId;
        private List<NetworkType> allowedNetworkTypes;

        public Builder setMerchantUserId(String merchantUserId) {
            this.merchantUserId = merchantUserId;
            return this;
        }

        public Builder setCheckoutId(String checkoutId) {
            this.checkoutId = checkoutId;
            return this;
        }

        public Builder setAllowedNetworkTypes(List<NetworkType> allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        /**
         * No field is required: a builder with nothing set yields a request whose three getters
         * return null.
         */
        public AddPaymentMethodRequest build() {
            return new AddPaymentMethodRequest(this);
        }
    }
}
