/*
 * Prepares HTTPS connections and turns finished connections into HttpResponse values.
 * configureTrust installs a socket factory that trusts either one given certificate or the
 * platform defaults. readResponse then collects the status, body stream, headers and content type
 * from the same HttpURLConnection. Both methods are static, and instances only carry a
 * TrustConfig.
 */
package com.sylatix.mp.checkout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class ConnectionHelper {

    private static final String tag = ConnectionHelper.class.getSimpleName();

    TrustConfig config;

    private ConnectionHelper(TrustConfig config) {
        this.config = config;
    }

    static ConnectionHelper create(TrustConfig config) {
        return new ConnectionHelper(config);
    }

    /**
     * When cert is given, a fresh in-memory keystore holds it alone, so only chains ending at that
     * certificate are trusted; with null, init falls back to the default trust managers. Any setup
     * failure surfaces as an IOException that keeps the cause.
     */
    static void configureTrust(Certificate cert, HttpsURLConnection c) throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (cert != null) {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", cert);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(keyStore);
                sslContext.init(null, tmf.getTrustManagers(), null);
            } else {
                sslContext.init(null, null, null);
            }

            c.setSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
        } catch (Exception e) {
            // The connection is not made without the trust setup.
            throw new IOException("setSSLContext: " + e.getMessage(), e);
        }
    }

    /**
     * getResponseCode sends the request if it has not been sent, so request headers and body must
     * be written before this call. The body stream is returned unread and still open for the
     * caller.
     */
    static HttpResponse readResponse(HttpURLConnection c) throws IOException {
        final int statusCode = c.getResponseCode();
        InputStream body;

        // For statuses of 400 and above, the body is only available through the error stream.
        if (statusCode < 400) {
            body = c.getInputStream();
        } else {
            body = c.getErrorStream();
        }

        // This is -1 when the server sent no length.
        final int contentLength = c.getContentLength();
        final String responseMessage = c.getResponseMessage();
        final Map<String, String> headers = new HashMap<>();

        for (Map.Entry<String, List<String>> entry : c.getHeaderFields().entrySet()) {
            // The status line arrives under a null key and is skipped. For a repeated header, only
            // the first value is kept.
            if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().get(0));
            }
        }

        String mimeType = c.getContentType();

        HttpResponse.HttpResponseBuilder builder = new HttpResponse.HttpResponseBuilder();
        builder.statusCode = statusCode;
        builder.body = body;
        builder.contentLength = contentLength;
        builder.responseMessage = responseMessage;
        builder.headers = new HashMap<>(headers);
        builder.mimeType = mimeType;
        return new HttpResponse(builder);
    }
}
