package com.sylatix.mp.checkout;

/**
 * A rule over a field's text; as a FieldMatcher it keys the field's error message.
 */
interface ValidationRule extends FieldMatcher {

    boolean isValid(String input);

    @Override
    default boolean matches(String input) {
        return isValid(input);
    }
}
