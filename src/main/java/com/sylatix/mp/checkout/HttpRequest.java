/*
 * Request value built through HttpRequestBuilder. The constructor copies the builder's header map
 * into an unmodifiable map, so changes made to the builder afterwards do not reach a built
 * request. URL, method and body are taken as they are.
 */
package com.sylatix.mp.checkout;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Request class for making SDK network calls.
 *
 */
final class HttpRequest {

    final String url;
    final String method;
    final Map<String, String> headers;
    final ByteContent body;

    private HttpRequest(HttpRequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        headers = Collections.unmodifiableMap(new HashMap<>(builder.headers));
        body = builder.body;
    }

    /**
     * Builds an HttpRequest.
     */
    static final class HttpRequestBuilder {
        String url;
        String method;
        Map<String, String> headers;
        ByteContent body;


        HttpRequestBuilder() {
            headers = new HashMap<>();
        }


        final HttpRequestBuilder setHeaders(Map<String, String> headers) {
            // Copies the given map and replaces any headers set before.
            this.headers = new HashMap<>(headers);
            return this;
        }



        final HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
