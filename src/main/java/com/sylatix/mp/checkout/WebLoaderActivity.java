/*
 * Opens the web checkout URL from the intent, preferring a Chrome Custom Tab and falling back to a
 * plain ACTION_VIEW intent. onCreate picks a Custom Tabs package, caching the choice in the static
 * CustomTabsUtils.packageNameToUse, then binds the Custom Tabs service; onServiceConnected warms
 * up the client, sends code 0 to the ResultReceiver, launches the URL and unbinds straight away.
 * The activity finishes when the service disconnects, when it resumes after a pause, or when no
 * app can open the URL, which sends code 1 instead.
 */
package com.sylatix.mp.checkout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Web Loader Activity. This is an activity to load the web checkout URL.
 */
public final class WebLoaderActivity extends AppCompatActivity implements CustomTabsServiceListener {

    private static final String TAG = WebLoaderActivity.class.getSimpleName();

    private Context context;

    private CustomTabsClient client;
    private CustomTabsSession session;
    private ResultReceiver resultReceiver;
    private CustomTabsServiceConnection serviceConnection;

    private String customTabsPackage;
    private String webCheckoutUrl;
    private boolean paused = false;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // May be absent from the intent; notifyReceiver checks for null before sending.
        resultReceiver = getIntent().getParcelableExtra("checkoutReceiverListener");
        webCheckoutUrl = getIntent().getStringExtra("web_checkout");

        if (client == null) {
            if (TextUtils.isEmpty(customTabsPackage)) {
                // Look up a Chrome package that supports Custom Tabs, once per process
                if (CustomTabsUtils.packageNameToUse == null) {
                    final PackageManager packageManager = context.getPackageManager();
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webCheckoutUrl));
                    final List<ResolveInfo> resolvedActivities;
                    // From Android M, MATCH_ALL lists every handler of the URL, not only those
                    // marked default; older versions get the default-only set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        resolvedActivities = packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_ALL);
                    } else {
                        resolvedActivities = packageManager.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    }
                    final List<String> packagesSupportingCustomTabs = new ArrayList<>();
                    for (ResolveInfo info : resolvedActivities) {
                        final Intent serviceIntent = new Intent();
                        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                        serviceIntent.setPackage(info.activityInfo.packageName);
                        // A handler counts only if its package also resolves the Custom Tabs
                        // service action.
                        if (packageManager.resolveService(serviceIntent, 0) != null) {
                            packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                        }
                    }
                    if (packagesSupportingCustomTabs.isEmpty()) {
                        CustomTabsUtils.packageNameToUse = null;
                    } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                        CustomTabsUtils.packageNameToUse = "com.android.chrome";
                    } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                        CustomTabsUtils.packageNameToUse = "com.chrome.beta";
                    } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                        CustomTabsUtils.packageNameToUse = "com.chrome.dev";
                    } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                        CustomTabsUtils.packageNameToUse = "com.google.android.apps.chrome";
                    }
                }
                customTabsPackage = CustomTabsUtils.packageNameToUse;
                if (customTabsPackage == null) {
                    openInBrowser();
                    return;
                }
            }
            // This activity is passed as the CustomTabsServiceListener, so onServiceConnected and
            // onServiceDisconnected below receive the outcome of the bind.
            serviceConnection = new CustomTabServiceConnection(this);

            // On failure the connection is cleared, so nothing is unbound later, and the URL opens
            // in a plain browser.
            final boolean bindCustomTabsService = CustomTabsClient.bindCustomTabsService(context, customTabsPackage, serviceConnection);

            if (!bindCustomTabsService) {
                serviceConnection = null;
                openInBrowser();
            }

        }

    }

    @Override
    public void onServiceConnected(final CustomTabsClient client) {
        this.client = client;
        if (this.client != null) {
            // Warming up with flags 0 lets the browser start its process before the launch below.
            this.client.warmup(0L);
        }
        // The receiver hears code 0 as soon as the service connects, before the tab is launched.
        notifyReceiver();
        final CustomTabsSession session = getSession();
        if (this.client != null && session != null) {
            // Hints the URL to the browser so it can start loading it before launchUrl.
            session.mayLaunchUrl(Uri.parse(webCheckoutUrl), null, null);
        }
        // getSession returns the session created just above, or null when there is no client, in
        // which case the builder makes an intent without a session.
        final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getSession()).build();
        if (customTabsPackage != null) {
            customTabsIntent.launchUrl(context, Uri.parse(webCheckoutUrl));
        } else {
            openInBrowser();
        }
        // The service is unbound right after the launch; client, session and connection are
        // cleared so getSession will not reuse them and onDestroy does not unbind again.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
            this.client = null;
            this.session = null;
        }
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        finish();
    }

    /**
     * Creates or retrieves an existing CustomTabsSession.
     */
    private CustomTabsSession getSession() {
        // A missing client also drops any old session, so a session is never used after its client
        // is gone.
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }
        return session;
    }

    /**
     * Opens the web checkout URL in a browser; used when no Custom Tabs provider is available.
     */
    private void openInBrowser() {
        final Uri uri = Uri.parse(webCheckoutUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the browser run in its own task, apart from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            notifyReceiver();
        } catch (ActivityNotFoundException e) {
            // Code 1 means no app could open the URL; code 0 is sent only once the start
            // succeeded.
            resultReceiver.send(1, null);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set once the tab or browser covers this activity.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate with paused still false; a later resume means the
        // user came back from the tab or browser, so the activity closes.
        if (paused) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still bound when the activity goes before the service connected.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    private void notifyReceiver() {
        if (resultReceiver != null) {
            // Code 0 carries no data; it only marks that the URL was handed to a browser or tab.
            resultReceiver.send(0, null);
        }
    }
}
