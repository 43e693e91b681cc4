/*
 * Drives one fingerprint sign-in through AuthenticationManager and reports each outcome to an
 * AuthView. startAuthentication registers authCallback, which either hands the keys to the view,
 * reports a failed scan, or stops the scan and switches to password entry. The other
 * AuthController methods stop the scan on request. retryCount is shared by every failure reported
 * to this presenter.
 */
package com.sylatix.mp.checkout;

import android.util.Base64;
import android.util.Log;

import com.sylatix.mc.dla.AuthenticationException;
import com.sylatix.mc.dla.AuthenticationManager;
import com.sylatix.mc.dla.AuthenticationManagerCallback;

class FingerprintAuthPresenter implements AuthController {

    private final String tag = FingerprintAuthPresenter.class.getSimpleName();

    private final AuthenticationManager authManager;
    private final AuthView view;
    //AuthenticationManagerCallback
    private final AuthenticationManagerCallback authCallback = new AuthenticationManagerCallback() {
        @Override
        public void onAuthenticationSucceeded(Object r) {
            try {
                // The public key goes to the view Base64 encoded, along with the private key. If a
                // key lookup fails, the scan has ended all the same, so the password takes over.
                view.userAuthenticated(new String(Base64.encode(authManager.getPublicKey().getEncoded(), Base64.DEFAULT)), authManager.getPrivateKey());
            } catch (AuthenticationException e) {
                e.printStackTrace();
                stopAuthAndUsePassword(false);
            }
        }

        // errorCode arrives as text and is parsed, so a non-numeric code throws
        // NumberFormatException. Any code other than the two handled ones is reported to the view
        // as a failed scan.
        public void onAuthenticationError(String errorCode, String errorMessage) {
            switch (Integer.parseInt(errorCode)) {
                case 5:
                    // Ignored
                    return;
                case 7:
                    // Use passcode as authentication
                    stopAuthAndUsePassword(false);
                    return;
                default:
                    view.userAuthenticationFailed();
            }
        }

        public void onAuthenticationFailed() {
            // Starting from 2, the first two failed scans are reported to the view (2 to 1, then 1
            // to 0), and the third switches to password entry.
            if (retryCount == 0) {
                // Use passcode as authentication
                stopAuthAndUsePassword(false);
            } else {
                --retryCount;
                view.userAuthenticationFailed();
            }
        }
    };

    /**
     * Counts the failed scans still allowed before the password fallback; only
     * onAuthenticationFailed lowers it.
     */
    private int retryCount = 2;

    FingerprintAuthPresenter(AuthView view, AuthenticationManager manager) {
        this.view = view;
        authManager = manager;
    }

    @Override
    public final void usePasswordAuthentication() {
        stopAuthAndUsePassword(true);
    }

    /**
     * isCancelled is true when the user chose password entry and false when the presenter falls
     * back by itself. The finally block tells the view even when stopAuth throws.
     */
    private void stopAuthAndUsePassword(boolean isCancelled) {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            Log.e(tag, e.getMessage());
        } finally {
            view.usePasswordAsAuthentication(isCancelled, true);
        }
    }

    /**
     * Follows the same stop-then-notify order as stopAuthAndUsePassword, but the view is told the
     * scan was cancelled instead of being asked for a password.
     */
    @Override
    public final void cancelFingerprintAuthentication() {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            Log.e(tag, e.getMessage());
        } finally {
            view.cancelFingerPrintAuthentication();
        }
    }

    @Override
    public final void startAuthentication() {
        try {
            // A start failure means no scan will come, so the password takes over.
            authManager.startAuth(view.getAppContext(), authCallback, null);
        } catch (AuthenticationException e) {
            e.printStackTrace();
            stopAuthAndUsePassword(false);
        }
    }

    /**
     * Stops the scan without notifying the view; a failure is only printed.
     */
    @Override
    public final void stopAuthentication() {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }
}
