package com.sylatix.mp.checkout;

/**
 * Predicate over a card number, used as the key for an error message.
 */
interface CardNumberMatcher {

	boolean matches(String cardNumber);

}
