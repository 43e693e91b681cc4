package com.sylatix.mp.checkout;

/**
 * Bundle keys of the MEX session handed back to the registration screen.
 */
final class MexConstants {
    static final String CHECKOUT_ID_EXTRA = "checkoutId";
    static final String WALLET_ID_EXTRA = "walletId";
    static final String EMAIL_EXTRA = "email";
    static final String TOKEN_EXTRA = "token";
    static final String TENANT_ID_EXTRA = "tenantId";
    static final String STATUS_EXTRA = "status";

    private MexConstants() {
    }
}
