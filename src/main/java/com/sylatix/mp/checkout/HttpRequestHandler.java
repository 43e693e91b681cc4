/*
 * Runs an HTTP request on the dispatcher's executor with HttpURLConnection and reports the outcome
 * to a ResponseCallback. It takes its timeouts from the helper config and, for HTTPS, applies
 * certificate trust chosen by URL prefix. It then sets the headers and writes an optional body,
 * and reads the whole response into a string. Statuses below 400, and failures other than 408, are
 * posted to the dispatcher's main handler. A 408 and any IOException go through
 * dispatcher.notifyError.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The handler class for HTTP requests.
 *
 */
final class HttpRequestHandler {
    final  CallbackExecutor dispatcher;

    HttpRequestHandler(CallbackExecutor dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Executes an HTTP request. Dispatches an execute HTTP request job to the executor.
     */
    final void execute(@NonNull final ConnectionHelper helper, @NonNull final HttpRequest request,
                       @NonNull final ResponseCallback callback) {
        // The request runs on the executor's thread; the success and failure paths post their
        // tasks to dispatcher.mainHandler rather than calling the callback here.
        dispatcher.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection)
                        new URL(request.url).openConnection();

                    urlConnection.setRequestMethod(request.method);
                    // The same timeout value applies to connecting and to reading.
                    urlConnection.setConnectTimeout(helper.config.timeout);
                    urlConnection.setReadTimeout(helper.config.timeout);
                    urlConnection.setDoInput(true);
                    // Redirects are not followed, so a 3xx status, which is below 400, reaches the
                    // success path carrying its own body.
                    urlConnection.setInstanceFollowRedirects(false);
                    if (urlConnection instanceof HttpsURLConnection) {
                        // The certificate key is the URL up to and including the first ".com". If
                        // ".com" sits at index 20, the key is the first 24 characters. When ".com"
                        // is absent, indexOf gives -1 and the key is the first 3 characters.
                        ConnectionHelper.configureTrust(
                            helper.config.certificates.get(
                                request.url.substring(0, request.url.indexOf(".com") + 4)),
                            (HttpsURLConnection) urlConnection);
                    }
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        urlConnection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    ByteContent content = request.body;
                    // Content-Length and Content-Type come from the body and are set after the
                    // custom headers. setRequestProperty replaces, so these override same-named
                    // entries in request.headers.
                    if (content != null) {
                        urlConnection.setRequestProperty("Content-Length",
                                String.valueOf(content.length));
                        urlConnection.setRequestProperty("Content-Type", content.contentType);
                        urlConnection.setDoOutput(true);
                    }
                    ByteContent byteContent = request.body;
                    // The body is written only after every request property is set, because
                    // opening the output stream starts sending the request.
                    if (byteContent != null) {
                        OutputStream outputStream = urlConnection.getOutputStream();
                        if (outputStream == null)
                            throw new IllegalArgumentException("Output stream cannot be null");
                        outputStream.write(byteContent.content);
                        outputStream.flush();
                        outputStream.close();
                    }
                    HttpResponse response = ConnectionHelper.readResponse(urlConnection);
                    InputStream input = response.body;
                    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
                    // The whole response is buffered in 1 KB chunks before the status is checked,
                    // so error bodies are delivered as data too.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = input.read(buffer)) != -1) {
                        dataBuffer.write(buffer, 0, bytesRead);
                    }
                    String data;
                    // PNG bodies are Base64-encoded without line breaks so that binary content can
                    // travel as a string. All other bodies are decoded as UTF-8.
                    if ("image/png".equalsIgnoreCase(response.mimeType)) {
                        data = Base64.encodeToString(dataBuffer.toByteArray(), Base64.NO_WRAP);
                    } else {
                        data = dataBuffer.toString("UTF-8");
                    }
                    if (response.statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                        dispatcher.mainHandler.post(new SuccessWithHeadersRunnable(dispatcher, callback, data,
                                response.headers));
                    } else { // Failure
                        // A 408 becomes error 103 with the body as its message. Any other status
                        // of 400 or more goes to ErrorResponseRunnable.
                        if (response.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                            dispatcher.notifyError(new MasterpassError(103, data), callback);
                        } else {
                            dispatcher.mainHandler.post(new ErrorResponseRunnable(dispatcher, callback, data));
                        }
                    }
                } catch (IOException exception) {
                    // Only IOException is caught here, and socket timeouts are included. It
                    // becomes error 104 with a fixed message, and the exception detail is only
                    // logged.
                    Log.e("HttpHandler", exception.getLocalizedMessage(), exception);
                    dispatcher.notifyError(new MasterpassError(104,
                            "The request failed to complete"), callback);

                }
            }
        });
    }
}
