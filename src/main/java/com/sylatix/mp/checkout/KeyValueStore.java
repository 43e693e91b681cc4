/*
 * String-keyed storage of strings and booleans, with key removal and presence checks.
 */
package com.sylatix.mp.checkout;

interface KeyValueStore {
    void putString(String key, String value);

    String getString(String key);

    void removeKey(String key);

    boolean hasKey(String key);

    boolean getBoolean(String key);
}
