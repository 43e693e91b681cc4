package com.sylatix.mp.checkout;

/**
 * Holds the browser package chosen for Custom Tabs; WebLoaderActivity looks it up once per process.
 */
final class CustomTabsUtils {

    /**
     * Null until a Custom Tabs browser was found, and after a lookup that found none.
     */
    static String packageNameToUse;

    private CustomTabsUtils() {
    }
}
