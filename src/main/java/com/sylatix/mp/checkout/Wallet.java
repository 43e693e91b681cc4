/*
 * Read-only record of a wallet app: package name, display name, icon and a preferred flag. Only
 * code in this package can create one, and other code just reads it.
 */
package com.sylatix.mp.checkout;

import android.graphics.drawable.Drawable;

public final class Wallet {

    private String packageName;
    private String appName;
    private Drawable icon;
    private boolean preferred;

    Wallet(String packageName, String appName, Drawable icon, boolean preferred) {
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
        this.preferred = preferred;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isPreferred() {
        return preferred;
    }
}
