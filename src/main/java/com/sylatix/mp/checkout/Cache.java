package com.sylatix.mp.checkout;

import java.util.Collections;
import java.util.Map;

interface Cache {

    class Entry {
        public byte[] data;
        String etag;
        Map<String, String> responseHeaders = Collections.emptyMap();
        long serverDate;
        long lastModified;
        long ttl;
        long softTtl;
    }

    /** Returns the stored entry, or null when the key has none. */
    Entry get(String key);

    void put(String key, Entry entry);

    /** Prepares the store; called once before use. */
    void initialize();
}
