package com.sylatix.mp.checkout;

import java.util.Map;

/**
 * Network result callback: a success comes with the response headers, a status of 400 or more
 * with the error body.
 */
interface ResponseCallback {
    void onErrorResponse(String response);
    void onSuccess(String response, Map<String, String> customBundle);
    void onError(MasterpassError error);
}
