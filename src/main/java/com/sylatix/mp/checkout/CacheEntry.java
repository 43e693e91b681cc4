package com.sylatix.mp.checkout;

/**
 * A cached GET response as ServiceRequestLoader stores it: the URL, the ETag the server sent with
 * it (null when none) and the body. Kept as JSON in StringCache under the URL.
 */
final class CacheEntry {
    String url;
    String etag;
    String body;

    private CacheEntry() {
    }

    CacheEntry(String url, String etag, String body) {
        this.url = url;
        this.etag = etag;
        this.body = body;
    }
}
