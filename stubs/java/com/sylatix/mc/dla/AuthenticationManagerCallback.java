package com.sylatix.mc.dla;

/**
 * Stand-in for the maker's authentication library: the results of a fingerprint scan. Error codes
 * are the platform's fingerprint error numbers as text ("5" cancelled, "7" locked out).
 */
public interface AuthenticationManagerCallback {
    void onAuthenticationSucceeded(Object result);

    void onAuthenticationError(String errorCode, String errorMessage);

    void onAuthenticationFailed();
}
