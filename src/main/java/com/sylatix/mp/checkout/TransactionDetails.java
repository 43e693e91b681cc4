/*
 * Holds the amount, cart id and authentication options sent as transaction details in a
 * registerAndCheckout request.
 */
package com.sylatix.mp.checkout;

final class TransactionDetails {

  /**
   * Filled in major units: a request total of 1999 arrives here as 19.99.
   */
  @SerializedName(name = "amount")
  private final Amount amount;

  @SerializedName(name = "cartId")
  private final String cartId;

  @SerializedName(name = "authenticationOptions")
  private final AuthenticationOptions authenticationOptions;

  TransactionDetails(Amount amount, String cartId, AuthenticationOptions authenticationOptions) {
    this.amount = amount;
    this.cartId = cartId;
    this.authenticationOptions = authenticationOptions;
  }
}
