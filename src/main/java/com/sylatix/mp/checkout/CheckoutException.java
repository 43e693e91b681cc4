/*
 * Checked exception that carries a message and its underlying cause.
 */
package com.sylatix.mp.checkout;

final class CheckoutException extends Exception {
    CheckoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
