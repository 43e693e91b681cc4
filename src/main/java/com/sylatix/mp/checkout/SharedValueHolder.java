/*
 * A single static string that any code in the package can read or write; it starts as null.
 */
package com.sylatix.mp.checkout;

final class SharedValueHolder {

    static String value;
}
