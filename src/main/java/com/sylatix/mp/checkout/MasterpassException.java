package com.sylatix.mp.checkout;

/**
 * Unchecked failure of an app-to-app checkout, carrying a MasterpassError code.
 */
class MasterpassException extends RuntimeException {

    private final int errorCode;

    MasterpassException(int errorCode) {
        super("Unable to checkout");
        this.errorCode = errorCode;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return getMessage();
    }
}
