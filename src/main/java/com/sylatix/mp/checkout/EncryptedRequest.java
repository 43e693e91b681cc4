/*
 * Carries an encrypted payload, the key and IV strings sent with it, and the wallet id. All four
 * are set once in the constructor and never read here.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class EncryptedRequest {
    /**
     * The key and the IV are passed in already encoded as strings. This class does no encryption
     * itself.
     */
    private final String dataEncryptionKey;
    private final String dataEncryptionIV;
    // encrypted payload
    private final String payload;
    // the id identifying the wallet
    private final String walletId;

    EncryptedRequest(String dataEncryptionKey, String dataEncryptionIV, String payload, String walletId) {
        this.dataEncryptionKey = dataEncryptionKey;
        this.dataEncryptionIV = dataEncryptionIV;
        this.payload = payload;
        this.walletId = walletId;
    }
}
