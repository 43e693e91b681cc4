package com.sylatix.mc.dla;

/**
 * Stand-in for the maker's fingerprint handler, that is, for the fingerprint sensor. No hardware is
 * read: while a scan listens, a run or a test presents a finger with {@link #presentFinger(boolean)}
 * or reports a sensor error with {@link #reportError(int, String)}.
 */
public final class FingerprintAuthenticationHandlerImpl {
    /** The handler whose scan is listening now, if any. */
    private static FingerprintAuthenticationHandlerImpl listening;

    private AuthenticationManagerCallback callback;

    void startListening(AuthenticationManagerCallback callback) {
        synchronized (FingerprintAuthenticationHandlerImpl.class) {
            this.callback = callback;
            listening = this;
        }
    }

    void stopListening() {
        synchronized (FingerprintAuthenticationHandlerImpl.class) {
            callback = null;
            if (listening == this) {
                listening = null;
            }
        }
    }

    /**
     * Presents a finger to the listening scan. A recognised finger ends the scan with success; an
     * unrecognised one is reported as a failed attempt and the scan goes on listening.
     *
     * @return false when no scan was listening.
     */
    public static boolean presentFinger(boolean recognised) {
        AuthenticationManagerCallback callback;
        synchronized (FingerprintAuthenticationHandlerImpl.class) {
            if (listening == null) {
                return false;
            }
            callback = listening.callback;
            if (recognised) {
                listening.stopListening();
            }
        }
        if (recognised) {
            callback.onAuthenticationSucceeded(null);
        } else {
            callback.onAuthenticationFailed();
        }
        return true;
    }

    /**
     * Reports a sensor error to the listening scan and ends it, as the platform does (for example
     * 7, too many attempts).
     *
     * @return false when no scan was listening.
     */
    public static boolean reportError(int errorCode, String errorMessage) {
        AuthenticationManagerCallback callback;
        synchronized (FingerprintAuthenticationHandlerImpl.class) {
            if (listening == null) {
                return false;
            }
            callback = listening.callback;
            listening.stopListening();
        }
        callback.onAuthenticationError(String.valueOf(errorCode), errorMessage);
        return true;
    }
}
