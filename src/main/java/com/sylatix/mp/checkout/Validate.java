package com.sylatix.mp.checkout;

/**
 * Argument checks for model builders.
 */
final class Validate {

    private Validate() {
    }

    /**
     * Throws NullPointerException when any of the values is null.
     */
    static void notNull(final Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                throw new NullPointerException("Required value " + i + " is null");
            }
        }
    }
}
