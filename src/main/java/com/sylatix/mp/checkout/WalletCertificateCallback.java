/*
 * Handles the wallet certificate response during init. On success it parses the first certificate
 * in the chain into the wallet public key, caches the certificate text and marks certReady. A
 * transport failure, an error response or an unparsable certificate fails init with code 125
 * instead.
 */
package com.sylatix.mp.checkout;

import android.util.Log;

import java.security.cert.CertificateException;

/**
 * Callback for the wallet certificate request made during init
 */
final class WalletCertificateCallback implements NewServiceCallback<CertificateChain, ErrorResponse> {
    final MasterpassCheckout checkout;

    WalletCertificateCallback(MasterpassCheckout checkout) {
        this.checkout = checkout;
    }

    @Override
    public void onFail(MasterpassError error) {
        checkout.failInit(125,
                "Failed to retrieve wallet certificate\n" + error.message());
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        // Only the first error's description reaches the merchant.
        checkout.failInit(125, errorResponse.errors.get(0).description);
    }

    @Override
    public void onResponse(CertificateChain response) {
        try {
            String certData = response.certificateChain.get(0);
            // Parsing happens first, so an invalid certificate is neither cached nor counted as
            // ready.
            checkout.sdkConfig.walletPublicKey = EncryptionHelper.parsePublicKey(certData);
            StringCache.putString("KEY_WALLET_CERT", certData);
            checkout.certReady = true;
            checkout.checkInitComplete("success");
        } catch (CertificateException e) {
            Log.e(MasterpassCheckout.TAG, e.getMessage());
            checkout.failInit(125, 
                    "Downloaded wallet certificate is not valid");
        }
    }
}
