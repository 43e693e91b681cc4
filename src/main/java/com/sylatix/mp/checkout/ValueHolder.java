package com.sylatix.mp.checkout;

/**
 * Holds a single string value.
 */
final class ValueHolder {
    /**
     * Set once in the constructor; it may hold null.
     */
    final String value;

    ValueHolder(final String value) {
        this.value = value;
    }
}
