/*
 * Empty package-private abstract class with no fields or methods.
 */
package com.sylatix.mp.checkout;

abstract class AbstractCheckoutHelper {
}
