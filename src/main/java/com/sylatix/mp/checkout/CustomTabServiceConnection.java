/*
 * Passes Custom Tabs service connect and disconnect events to a listener. The connection keeps the
 * listener only through a weak reference, so the connection does not keep the listener in memory.
 */
package com.sylatix.mp.checkout;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class CustomTabServiceConnection extends CustomTabsServiceConnection {

    /**
     * Events after the listener has been garbage-collected are dropped.
     */
    private WeakReference<CustomTabsServiceListener> callbackRef;

    CustomTabServiceConnection(CustomTabsServiceListener callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // get() may return null once the listener has been collected. The null check then skips
        // the call silently.
        final CustomTabsServiceListener callback = callbackRef.get();
        if (callback != null) callback.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        final CustomTabsServiceListener callback = callbackRef.get();
        if (callback != null) callback.onServiceDisconnected();
    }
}
