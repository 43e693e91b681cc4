/*
 * Response value produced from HttpResponseBuilder. The constructor copies status, body stream,
 * content length, location, headers and MIME type, and keeps a copy of the header map as
 * unmodifiable. The body stays an open InputStream that the caller reads.
 */
package com.sylatix.mp.checkout;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Http Response class.
 *
 */
final class HttpResponse {
    final int statusCode;
    final InputStream body;
    private final long contentLength;
    private final String location;
    final Map<String, String> headers;
    final String mimeType;


    HttpResponse(HttpResponseBuilder builder) {
        statusCode = builder.statusCode;
        body = builder.body;
        contentLength = builder.contentLength;
        location = builder.location;
        headers = Collections.unmodifiableMap(new HashMap<>(builder.headers));
        mimeType = builder.mimeType;
    }

    /**
     * Builds a HttpResponse.
     */
    static final class HttpResponseBuilder {
        int statusCode;
        InputStream body;
        long contentLength;
        String location;
        Map<String, String> headers;
        String mimeType;
        String responseMessage;


        HttpResponseBuilder() {
            headers = new HashMap<>();
            // -1 marks an unknown content length until the builder is given one.
            contentLength = -1;
        }
    }
}
