/*
 * Pairs the navigation listener with the checkout session state, both supplied at construction.
 */
package com.sylatix.mp.checkout;

final class CheckoutContext {
    final NavigationListener host;
    private final CheckoutState session;

    CheckoutContext(NavigationListener host, CheckoutState session) {
        this.host = host;
        this.session = session;
    }
}
