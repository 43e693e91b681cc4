/*
 * Checks a string's length against a pair of bounds.
 */
package com.sylatix.mp.checkout;

/**
 * Validates String length.
 *
 */

final class LengthValidator implements ValidationRule {
    private final int minLength;
    private final int maxLength;

    LengthValidator(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isValid(String data) {
        // Equal bounds require that exact length. If minLength exceeds maxLength, only the minimum
        // applies, so (5, 2) accepts any length of 5 or more. A null string throws.
        if (minLength == maxLength) {
            return data.length() == maxLength;
        }
        return minLength > maxLength ? data.length() >= minLength : data.length() >= minLength
            && data.length() <= maxLength;
    }
}
