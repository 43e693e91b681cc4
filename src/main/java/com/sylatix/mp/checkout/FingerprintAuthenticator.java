package com.sylatix.mp.checkout;

/**
 * Actions the fingerprint enrollment screen asks of its presenter.
 */
interface FingerprintAuthenticator {
    void start();

    void stop();

    void cancel();

    void usePassword();
}
