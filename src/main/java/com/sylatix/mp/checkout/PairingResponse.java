package com.sylatix.mp.checkout;

/**
 * Pairing response.
 *
 */
class PairingResponse {

    /**
     * The JSON key is given here, so renaming the Java field keeps the mapping.
     */
    @SerializedName(name = "pairingTransactionId")
    String pairingTransactionId;

    public PairingResponse() {}
}
