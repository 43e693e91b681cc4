package com.sylatix.mp.checkout;

/**
 * Interface for navigation callbacks.
 *
 */

interface NavigationListener {
    /**
     * Takes no arguments and returns nothing; it is the only callback declared here.
     */
    void navigateToMixedMarket();
}
