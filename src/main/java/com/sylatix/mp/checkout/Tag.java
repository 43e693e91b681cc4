/*
 * Empty marker interface with no methods to implement.
 */
package com.sylatix.mp.checkout;

interface Tag {
}
