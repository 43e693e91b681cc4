/*
 * Carries the card id, cart id, amount and authentication options of one checkout, each field
 * annotated with the key it is serialized under, which here equals the field name; all four are
 * set only through the constructor.
 */
package com.sylatix.mp.checkout;

/**
 * Checkout request object.
 */
final class CheckoutRequest {

    @SerializedName(name = "cardId")
    private String cardId;

    @SerializedName(name = "cartId")
    private String cartId;

    @SerializedName(name = "amount")
    private Amount amount;

    @SerializedName(name = "authenticationOptions")
    private AuthenticationOptions authenticationOptions;

    CheckoutRequest(final String cardId,
                    final String cartId, final Amount amount,
                    final AuthenticationOptions authenticationOptions) {
        this.cardId = cardId;
        this.cartId = cartId;
        this.amount = amount;
        this.authenticationOptions = authenticationOptions;
    }
}
