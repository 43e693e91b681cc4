/*
 * Returns a new KeyValueStoreImpl for the given context on every call.
 */
package com.sylatix.mp.checkout;

import android.content.Context;

final class KeyValueStoreFactory {
    static KeyValueStore create(Context context) {
        return new KeyValueStoreImpl(context);
    }

}
