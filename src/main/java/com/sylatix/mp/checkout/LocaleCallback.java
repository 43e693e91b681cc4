package com.sylatix.mp.checkout;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Callback for selected locale.
 *
 */

final class LocaleCallback implements ResultCallback {
    final TextCache textCache;
    final String    locale;

    LocaleCallback(TextCache textCache, String locale) {
        this.textCache = textCache;
        this.locale = locale;
    }

    /**
     * On failure it requests US English texts instead.
     */
    @Override
    public void onError(MasterpassError error) {
        //retrieve default locale - us english
        TextCache.fetchTexts(textCache, String.valueOf(Locale.US));
    }

    /**
     * Saves the text, loads it, then stores the manifest last, so the next fetchTexts can match
     * versions and skip the download.
     */
    @Override
    public void onSuccess(Object result) {
        String text = (String) result;
        try {
            // Android's default charset is UTF-8, so this round trip leaves the text unchanged
            // there.
            String utf8Text = new String(text.getBytes(), "UTF-8");
            textCache.saveLocaleFile(locale, utf8Text);
        } catch (UnsupportedEncodingException e) {
            // The text is not saved; the cache then loads whatever file that locale already has.
        }
        // Update the cache and the manifest
        textCache.loadCache(textCache.getCacheFile(locale));
        textCache.saveFile("manifest.json", textCache.manifest);
    }
}
