package com.sylatix.mp.checkout;

import java.util.Map;

/**
 * Network result callback; a success comes with or without a string map.
 */
interface ResponseCallback {
    void onSuccess(String response);
    void onSuccess(String response, Map<String, String> customBundle);
    void onError(MasterpassError error);
}
