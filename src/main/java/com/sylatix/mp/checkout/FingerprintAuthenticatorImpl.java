/*
 * Adapts a FingerprintView to the AuthView that FingerprintAuthPresenter reports to, and maps each
 * FingerprintAuthenticator action onto one presenter method. Results travel from the presenter
 * through the anonymous AuthView to the view; commands travel the other way.
 */
package com.sylatix.mp.checkout;

import android.content.Context;

import com.sylatix.mc.dla.AuthenticationManager;

import java.security.PrivateKey;

/**
 * Fingerprint enrollment for a FingerprintView: FingerprintAuthPresenter's sign-in run, reporting
 * only the Base64 public key of the key pair, which is what gets enrolled.
 */
final class FingerprintAuthenticatorImpl extends FingerprintAuthPresenter implements FingerprintAuthenticator {

    FingerprintAuthenticatorImpl(final FingerprintView view, AuthenticationManager manager) {
        // The anonymous AuthView holds the view, so the view keeps receiving results for as long
        // as the presenter calls back.
        super(new AuthView() {
            @Override
            public void userAuthenticated(String publicKey, PrivateKey privateKey) {
                view.userAuthenticated(publicKey);
            }

            @Override
            public void userAuthenticationFailed() {
                view.userAuthenticationFailed();
            }

            @Override
            public void cancelFingerPrintAuthentication() {
                view.cancelFingerPrintAuthentication();
            }

            @Override
            public void usePasswordAsAuthentication(boolean isCancelled, boolean usePassword) {
                // The isCancelled flag is dropped; the view gets only usePassword, which its
                // interface names clearEnrollment.
                view.usePasswordAsAuthentication(usePassword);
            }

            @Override
            public Context getAppContext() {
                // The context is fetched from the view on each call rather than kept here.
                return view.getAppContext();
            }
        }, manager);
    }

    @Override
    public void start() {
        startAuthentication();
    }

    @Override
    public void stop() {
        stopAuthentication();
    }

    @Override
    public void cancel() {
        cancelFingerprintAuthentication();
    }

    @Override
    public void usePassword() {
        usePasswordAuthentication();
    }
}
