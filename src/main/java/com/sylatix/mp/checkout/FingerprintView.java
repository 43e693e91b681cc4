package com.sylatix.mp.checkout;

import android.content.Context;

/**
 * Screen callbacks for fingerprint enrollment results and the password fallback.
 */
interface FingerprintView {

    void cancelFingerPrintAuthentication();

    void usePasswordAsAuthentication(boolean clearEnrollment);

    void userAuthenticated(String enrollment);

    void userAuthenticationFailed();

    Context getAppContext();
}
