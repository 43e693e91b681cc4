/*
 * When a manifest download succeeds, stores the manifest on the TextCache and starts fetching
 * texts for the merchant locale. If the manifest has no entry for that locale, the fetch is for US
 * English instead.
 */
package com.sylatix.mp.checkout;

/**
 * Callback for retrieving manifest file.
 *
 */
final class ManifestCallback implements ResultCallback {
    final TextCache textCache;

    ManifestCallback(TextCache textCache) {
        this.textCache = textCache;
    }

    @Override
    public void onError(MasterpassError error) {
        // A failed download changes nothing.
    }

    @Override
    public void onSuccess(Object result) {
        String manifest = (String) result;
        // This must happen before fetchTexts, which reads the locale version from
        // textCache.manifest.
        textCache.manifest = manifest;
        TextCache.fetchTexts(textCache,
            TextCache.resolveLocale(textCache,
                TextCache.formatLocale(textCache.sdkConfig.merchantConfiguration.getLocale())));
    }
}
