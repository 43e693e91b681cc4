package com.sylatix.mp.checkout;

import android.util.Base64;
import android.util.Log;

import com.sylatix.mc.dla.AuthenticationException;
import com.sylatix.mc.dla.AuthenticationManager;
import com.sylatix.mc.dla.AuthenticationManagerCallback;

/**
 * Runs fingerprint enrollment through AuthenticationManager and reports to a FingerprintView: the
 * enrollment twin of FingerprintAuthPresenter. A recognised finger enrolls the Base64 public key of
 * the key pair.
 */
final class FingerprintAuthenticatorImpl implements FingerprintAuthenticator {

    private final String tag = FingerprintAuthenticatorImpl.class.getSimpleName();

    private final AuthenticationManager authManager;
    private final FingerprintView view;
    private int retryCount = 2;

    private final AuthenticationManagerCallback authCallback = new AuthenticationManagerCallback() {
        @Override
        public void onAuthenticationSucceeded(Object result) {
            try {
                view.userAuthenticated(new String(Base64.encode(authManager.getPublicKey().getEncoded(), Base64.DEFAULT)));
            } catch (AuthenticationException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAuthenticationError(String errorCode, String errorMessage) {
            // Code 5 (cancelled) is ignored, 7 (locked out) switches to the password.
            switch (Integer.parseInt(errorCode)) {
                case 5:
                    return;
                case 7:
                    stopAndUsePassword();
                    return;
                default:
                    view.userAuthenticationFailed();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // The first two failures are shown, the third switches to the password.
            if (retryCount == 0) {
                stopAndUsePassword();
            } else {
                --retryCount;
                view.userAuthenticationFailed();
            }
        }
    };

    FingerprintAuthenticatorImpl(FingerprintView view, AuthenticationManager manager) {
        this.view = view;
        authManager = manager;
    }

    @Override
    public void start() {
        try {
            authManager.startAuth(view.getAppContext(), authCallback, null);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            Log.e(tag, e.getMessage());
        } finally {
            view.cancelFingerPrintAuthentication();
        }
    }

    @Override
    public void usePassword() {
        stopAndUsePassword();
    }

    /**
     * Declining leaves no enrollment behind.
     */
    private void stopAndUsePassword() {
        try {
            authManager.stopAuth();
        } catch (AuthenticationException e) {
            Log.e(tag, e.getMessage());
        } finally {
            view.usePasswordAsAuthentication(true);
        }
    }
}
