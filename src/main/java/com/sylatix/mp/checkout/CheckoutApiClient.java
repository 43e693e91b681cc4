/*
 * Maps environment names to service hosts and posts JSON requests through a ServiceRequestLoader.
 * Each host lookup first turns the environment name into a small index, and a second switch then
 * turns that index into the host. The base and switch hosts come from getEnvironmentUrl, and the
 * wallet API and pinned-certificate hosts come from getEnvironmentWalletUrl. executeRequest builds
 * a POST with a JSON body and hands it to the loader along with the caller's callback. A failure
 * while building or handing off the request is reported to that same callback.
 */
package com.sylatix.mp.checkout;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class CheckoutApiClient {
    /**
     * Performs the requests built by executeRequest; it is set once in the constructor.
     */
    final ServiceRequestLoader loader;

    CheckoutApiClient(final ServiceRequestLoader httpClient) {
        this.loader = httpClient;
    }

    /** Host of the payments API, the switch files and the web checkout pages. */
    static String getBaseUrl(String environment) {
        return getEnvironmentUrl(environment);
    }

    /** Host of the switch configuration and card schema files. */
    static String getSwitchUrl(String environment) {
        return getEnvironmentUrl(environment);
    }

    /** Host of the wallet API (the /convergedmobile/ paths). */
    static String getWalletApiUrl(String environment) {
        return getEnvironmentWalletUrl(environment);
    }

    /** Host whose certificate is pinned next to the base URL. */
    static String getCertificateHost(String environment) {
        return getEnvironmentWalletUrl(environment);
    }

    /**
     * Names must match exactly and with case, so "sandbox" or an unknown name leaves the index at
     * -1 and falls through to the production host. A null name throws NullPointerException from
     * the string switch. These index values differ from getEnvironmentWalletUrl's (STAGE3 is 5
     * here and 4 there) and only mean something inside this method.
     */
    static String getEnvironmentUrl(String environment) {
        String environmentUrl;
        byte environmentIndex = -1;
        switch (environment) {
            case "PRODUCTION":
                environmentIndex = 7;
                break;
            case "STAGE1":
                environmentIndex = 2;
                break;
            case "STAGE2":
                environmentIndex = 3;
                break;
            case "STAGE3":
                environmentIndex = 5;
                break;
            case "SANDBOX":
                environmentIndex = 6;
                break;
            case "DEV":
                environmentIndex = 0;
                break;
            case "INT":
                environmentIndex = 8;
                break;
            case "ITF":
                environmentIndex = 4;
                break;
            case "STAGE":
                environmentIndex = 1;
                break;
            default:
                break;
        }

        // Trace: "STAGE3" gives index 5, which selects the stage3 host; "QA" gives -1 and takes
        // the default branch, the same host as PRODUCTION.
        switch (environmentIndex) {
            case 0:
                environmentUrl = "http://dev.payments.example";
                break;
            case 1:
                environmentUrl = "https://stage.payments.example";
                break;
            case 2:
                environmentUrl = "https://stage1.payments.example";
                break;
            case 3:
                environmentUrl = "https://stage2.payments.example";
                break;
            case 4:
                environmentUrl = "https://itf.payments.example";
                break;
            case 5:
                environmentUrl = "https://stage3.payments.example";
                break;
            case 6:
                environmentUrl = "https://sandbox.payments.example";
                break;
            case 7:
                environmentUrl = "https://payments.example";
                break;
            case 8:
                environmentUrl = "https://int.payments.example";
                break;
            default:
                // Reached only with index -1, because every matched name sets an index from 0 to
                // 8.
                environmentUrl = "https://payments.example";
        }

        return environmentUrl;
    }

    /**
     * Uses the same two-step, case-sensitive lookup and production fallback as getEnvironmentUrl,
     * but for wallet hosts. Here ITF is 5 and STAGE3 is 4, so keep this method's two switches in
     * step with each other, not with the other method.
     */
    static String getEnvironmentWalletUrl(String environment) {
        String environmentWalletUrl;
        byte environmentIndex = -1;
        switch (environment) {
            case "PRODUCTION":
                environmentIndex = 7;
                break;
            case "STAGE1":
                environmentIndex = 2;
                break;
            case "STAGE2":
                environmentIndex = 3;
                break;
            case "STAGE3":
                environmentIndex = 4;
                break;
            case "SANDBOX":
                environmentIndex = 6;
                break;
            case "DEV":
                environmentIndex = 0;
                break;
            case "INT":
                environmentIndex = 8;
                break;
            case "ITF":
                environmentIndex = 5;
                break;
            case "STAGE":
                environmentIndex = 1;
                break;
            default:
                break;
        }

        switch (environmentIndex) {
            case 0:
                environmentWalletUrl = "https://dev.payments.example";
                break;
            case 1:
                environmentWalletUrl = "https://stage.wallet.payments.example";
                break;
            case 2:
                environmentWalletUrl = "https://stage1.wallet.payments.example";
                break;
            case 3:
                environmentWalletUrl = "https://stage2.wallet.payments.example";
                break;
            case 4:
                environmentWalletUrl = "https://stage3.wallet.payments.example";
                break;
            case 5:
                environmentWalletUrl = "https://itf.wallet.payments.example";
                break;
            case 6:
                environmentWalletUrl = "https://sandbox.wallet.payments.example";
                break;
            case 7:
                environmentWalletUrl = "https://wallet.payments.example";
                break;
            case 8:
                environmentWalletUrl = "https://int.wallet.payments.example";
                break;
            default:
                environmentWalletUrl = "https://wallet.payments.example";
        }

        return environmentWalletUrl;
    }

    /**
     * Always sends POST, and body is sent as the JSON payload exactly as given, so callers must
     * serialize it beforehand. callback goes to the loader together with both classes, so the
     * loader decides how the request's outcome reaches it.
     */
    final <R, E> void executeRequest(final String body, final String url, final Class<R> responseClass, final Class<E> errorClass, final NewServiceCallback<R, E> callback) {
        try {
            Map<String, String> headers = new HashMap();
            // The body's own content type and the explicit Content-Type header both say
            // application/json, so payload and header agree.
            ByteContent requestBody = new ByteContent(body, "application/json");
            headers.put("Content-Type", "application/json");
            HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
            requestBuilder.method = "POST";
            requestBuilder.url = url;
            // setHeaders returns the builder used for the rest of the chain, so the body is set on
            // that returned instance before build().
            HttpRequest.HttpRequestBuilder headersBuilder = requestBuilder.setHeaders(headers);
            headersBuilder.body = requestBody;
            HttpRequest request = headersBuilder.build();
            this.loader.loadWithErrors(responseClass, errorClass, request, callback);
        } catch (IOException e) {
            Log.e("SwitchManager", e.getLocalizedMessage(), e);
            callback.onFail(new MasterpassError(104, "Request was unable to be made"));
        }

    }
}
