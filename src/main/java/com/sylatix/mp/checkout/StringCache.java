/*
 * Stores strings as bytes in a shared static Cache. cache must be assigned before either method is
 * called, and getString returns null for an absent key.
 */
package com.sylatix.mp.checkout;

final class StringCache {
    static Cache cache;

    static void putString(final String key, final String value) {
        final Cache.Entry entry = new Cache.Entry();
        // Encodes with the platform default charset, and getString decodes with the same charset.
        // A null value throws NullPointerException.
        entry.data = value.getBytes();
        cache.put(key, entry);
    }

    static String getString(final String key) {
        final Cache.Entry entry = cache.get(key);
        if (entry != null) {
            return new String(entry.data);
        }
        return null;
    }
}
