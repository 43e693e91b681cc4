package com.sylatix.mp.checkout;

/**
 * Represents checkout links within the Pairing response.
 *
 */
final class CheckoutLink {

    /**
     * The fields bind to the "type" and "url" keys of each link.
     */
    @SerializedName(name = "type")
    String type;
    @SerializedName(name = "url")
    String url;
}
