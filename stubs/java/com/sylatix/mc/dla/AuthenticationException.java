package com.sylatix.mc.dla;

/**
 * Stand-in for the maker's authentication library: a failure of the key pair or of the fingerprint
 * scan.
 */
public class AuthenticationException extends Exception {
    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
