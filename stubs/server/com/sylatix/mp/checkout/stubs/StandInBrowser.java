/*
 * Stand-in for a web browser installed on the shopper's phone, the program the library's
 * WebLoaderActivity hands web checkout to. Under Robolectric it is "installed" in the package
 * manager with an activity that views https pages and, if asked, a Custom Tabs service that the
 * library binds. open() plays the browser showing the page the library started: it loads the URL
 * from the stand-in server and follows the page's redirect to the app's callback deep link, which
 * it returns as the VIEW intent a browser sends to the app.
 */
package com.sylatix.mp.checkout.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsService;
import android.support.customtabs.CustomTabsSessionToken;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.robolectric.Robolectric;

public final class StandInBrowser {

    /** The Custom Tabs session the library opened, or null; set when the library asks for one. */
    public CustomTabsSessionToken session;
    /** The URL of the last page shown. */
    public Uri shown;

    private StandInBrowser() {
    }

    /** Installs a browser under packageName; with customTabs it also offers a Custom Tabs service. */
    public static StandInBrowser install(Application application, String packageName, boolean customTabs)
            throws Exception {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(info);
        final ComponentName viewer = new ComponentName(packageName, packageName + ".BrowserActivity");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(viewer);
        final IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("https");
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(viewer, view);

        final StandInBrowser browser = new StandInBrowser();
        if (customTabs) {
            final ComponentName service = new ComponentName(packageName, packageName + ".CustomTabsService");
            shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(application.getPackageManager()).addIntentFilterForService(service,
                    new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
            final Tabs tabs = Robolectric.setupService(Tabs.class);
            tabs.browser = browser;
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName),
                    service, tabs.onBind(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)));
        }
        return browser;
    }

    /**
     * Shows the page the intent names, as the shopper finishing there: returns the intent the
     * page's redirect sends back to the app.
     */
    public Intent open(Intent intent) throws Exception {
        shown = intent.getData();
        final HttpURLConnection connection = (HttpURLConnection) new URL(shown.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            if (connection.getResponseCode() / 100 != 3) {
                throw new IllegalStateException("no redirect from " + shown + ": " + connection.getResponseCode());
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
        } finally {
            connection.disconnect();
        }
    }

    /** The browser's Custom Tabs service: it accepts what the library asks. */
    public static final class Tabs extends CustomTabsService {
        StandInBrowser browser;

        @Override
        protected boolean warmup(long flags) {
            return true;
        }

        @Override
        protected boolean newSession(CustomTabsSessionToken sessionToken) {
            browser.session = sessionToken;
            return true;
        }

        @Override
        protected boolean mayLaunchUrl(CustomTabsSessionToken sessionToken, Uri url, Bundle extras,
                                       List<Bundle> otherLikelyBundles) {
            return true;
        }

        @Override
        protected Bundle extraCommand(String commandName, Bundle args) {
            return null;
        }

        @Override
        protected boolean updateVisuals(CustomTabsSessionToken sessionToken, Bundle bundle) {
            return true;
        }

        @Override
        protected boolean requestPostMessageChannel(CustomTabsSessionToken sessionToken, Uri postMessageOrigin) {
            return false;
        }

        @Override
        protected int postMessage(CustomTabsSessionToken sessionToken, String message, Bundle extras) {
            return CustomTabsService.RESULT_FAILURE_DISALLOWED;
        }

        @Override
        protected boolean validateRelationship(CustomTabsSessionToken sessionToken, int relation, Uri origin,
                                               Bundle extras) {
            return false;
        }
    }
}
