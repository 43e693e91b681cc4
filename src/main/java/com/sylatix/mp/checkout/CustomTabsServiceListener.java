package com.sylatix.mp.checkout;

import android.support.customtabs.CustomTabsClient;

/**
 * Used internally to expose callbacks when the {@link android.support.customtabs.CustomTabsService}
 * connects and disconnects
 */
interface CustomTabsServiceListener {
    /**
     * Receives the client once the service connects.
     */
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
