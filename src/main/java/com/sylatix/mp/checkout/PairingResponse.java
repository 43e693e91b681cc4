/*
 * Holds the pairing transaction id mapped from a serialized response.
 */
package com.sylatix.mp.checkout;

/**
 * Pairing response.
 *
 */
class PairingResponse {

    @SerializedName(name = "pairingTransactionId")
    String pairingTransactionId;

    public PairingResponse() {}
}
