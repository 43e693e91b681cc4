/*
 * Receives the outcome of a sign-in attempt (keys on success, failure, cancellation or a switch to
 * password) and supplies the Context needed to start scanning.
 */
package com.sylatix.mp.checkout;

import android.content.Context;

import java.security.PrivateKey;

interface AuthView {
    void userAuthenticated(String publicKey, PrivateKey privateKey);
    void userAuthenticationFailed();
    void cancelFingerPrintAuthentication();
    void usePasswordAsAuthentication(boolean isCancelled, boolean usePassword);
    Context getAppContext();
}
