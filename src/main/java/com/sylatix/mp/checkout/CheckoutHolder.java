package com.sylatix.mp.checkout;

/**
 * Holder object for checkout callback.
 */
final class CheckoutHolder {
    final CheckoutView<CheckoutEvent> listener;
    private final DataRepository store;

    /**
     * Pairs the checkout listener with its data repository; both are fixed at construction.
     */
    CheckoutHolder(final CheckoutView<CheckoutEvent> listener,
                   final DataRepository store) {
        this.listener = listener;
        this.store = store;
    }
}
