package com.sylatix.mp.checkout;

/**
 * View model type of the checkout listener CheckoutHolder keeps; it carries no data.
 */
final class CheckoutEvent {
}
