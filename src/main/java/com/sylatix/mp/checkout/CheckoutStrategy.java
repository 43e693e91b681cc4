/*
 * Base for checkout strategies started with a flow name, callback and options, each able to hold a
 * fallback strategy.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;

/**
 * Checkout strategy.
 */
abstract class CheckoutStrategy {

    CheckoutStrategy fallback;

    abstract void start(String flow, CheckoutCallback callback, Bundle options);

}
