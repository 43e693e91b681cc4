package com.sylatix.mp.checkout;

/**
 * Unchecked failure of an app-to-app checkout, carrying a MasterpassError code; the message
 * comes from the code.
 */
class MasterpassException extends RuntimeException {

    private final int errorCode;

    MasterpassException(int errorCode) {
        super(messageFor(errorCode));
        this.errorCode = errorCode;
    }

    int getErrorCode() {
        return errorCode;
    }

    String getErrorMessage() {
        return getMessage();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case 112:
                return "Wallet checkout service not available";
            default:
                return "Unable to checkout";
        }
    }
}
