package com.sylatix.mp.checkout;

/**
 * Argument checks and value picks for model builders.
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

    /** The first value that is set, in the order given. */
    static String firstSet(final String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
