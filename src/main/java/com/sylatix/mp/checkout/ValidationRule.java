package com.sylatix.mp.checkout;

/**
 * A rule over a field's text; as a CardNumberMatcher it keys the field's error message.
 */
interface ValidationRule extends CardNumberMatcher {

    boolean isValid(String input);

    @Override
    default boolean matches(String input) {
        return isValid(input);
    }
}
