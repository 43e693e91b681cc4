/*
 * Static helpers that ask PackageManager about other installed apps. They find which packages in a
 * given list are installed wallets, check whether one package is installed, and read an app's
 * label. The private constructor throws, so the class cannot be instantiated.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

class PackageUtils {

    private static final String TAG = PackageUtils.class.getSimpleName();

    private PackageUtils() {
        throw new IllegalArgumentException("Cannot instantiate this class!");
    }

    /**
     * Keeps the input order. Names that are not found are skipped silently, and data-only apps are
     * left out. A null list gives an empty result.
     */
    static List<Wallet> getInstalledWallets(final Context context, final List<String> packageNames) {
        final PackageManager pm = context.getPackageManager();
        final List<Wallet> installedWallets = new ArrayList<>();
        if (packageNames != null) {
            for (String packageName : packageNames) {
                try {
                    final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_IS_DATA_ONLY) != ApplicationInfo.FLAG_IS_DATA_ONLY) {
                        final Drawable drawable = pm.getApplicationIcon(packageName);
                        CharSequence paymentAppName = pm.getApplicationLabel(packageInfo.applicationInfo);
                        // Falls back to an empty name when the package manager returns no label.
                        String appName = "";

                        if (null != paymentAppName) {
                            appName = paymentAppName.toString();
                        }

                        // The store and preferences manager are created again for each kept
                        // package. The wallet is marked as default when its package name equals
                        // the stored default package.
                        final KeyValueStore keyValueStore = KeyValueStoreFactory.create(context);
                        final PreferencesManager preferencesManager = new PreferencesManager(keyValueStore);
                        final String defaultWallet = preferencesManager.getDefaultPackage();
                        installedWallets.add(new Wallet(packageName, appName, drawable, packageName.equals(defaultWallet)));
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }

        return installedWallets;
    }

    /**
     * Reports true for any package PackageManager knows. Unlike the other two helpers, it does not
     * exclude data-only apps.
     */
    static boolean isPackageInstalled(final Context context, final String packageName) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the app label, or null when the package is missing or is a data-only app.
     */
    static String getAppLabel(final Context context, final String packageName) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_IS_DATA_ONLY) != ApplicationInfo.FLAG_IS_DATA_ONLY) {
                    return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
