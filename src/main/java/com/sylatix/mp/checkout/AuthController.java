/*
 * Declares the four calls a view makes to drive fingerprint sign-in, with password entry as the
 * fallback.
 */
package com.sylatix.mp.checkout;

interface AuthController {
    void usePasswordAuthentication();
    void cancelFingerprintAuthentication();
    void startAuthentication();
    void stopAuthentication();
}
