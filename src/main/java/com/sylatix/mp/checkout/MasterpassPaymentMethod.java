package com.sylatix.mp.checkout;

/**
 * A payment method added for the merchant: the id the merchant keeps for later checkouts
 * (a pairing token, pre-auth token or wallet id) and a text to show for it (such as the card's
 * last digits or the wallet's name).
 */
public final class MasterpassPaymentMethod {

    private final String paymentMethodId;
    private final String displayName;

    MasterpassPaymentMethod(String paymentMethodId, String displayName) {
        this.paymentMethodId = paymentMethodId;
        this.displayName = displayName;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
