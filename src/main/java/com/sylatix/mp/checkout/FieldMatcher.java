package com.sylatix.mp.checkout;

/**
 * Predicate over a field's text, used as the key for an error message.
 */
interface FieldMatcher {

	boolean matches(String input);

}
