/*
 * Pairs a view listener for checkout events with the API service used alongside it; both are set
 * once by the constructor.
 */
package com.sylatix.mp.checkout;

/**
 * Holder object for checkout callback.
 */
final class CheckoutHolder {
    final MvpView<CheckoutEvent> listener;
    private final CheckoutApiService store;

    CheckoutHolder(final MvpView<CheckoutEvent> listener,
                   final CheckoutApiService store) {
        this.listener = listener;
        this.store = store;
    }
}
