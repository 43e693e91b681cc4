/*
 * Wire shape of a pairing reply, carrying only its pairingTransactionId.
 */
package com.sylatix.mp.checkout;

class PairingTransaction {

    @SerializedName(name = "pairingTransactionId")
    String pairingTransactionId;
}
