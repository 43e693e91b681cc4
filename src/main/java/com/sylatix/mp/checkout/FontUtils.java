/*
 * Process-wide caches: one holds typefaces loaded from assets by path, the other the
 * StyledTypefaceSpan that wraps each typeface. Neither map is ever emptied. loadTypeface and wrap
 * each synchronize on their own map.
 */
package com.sylatix.mp.checkout;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

final class FontUtils {

    private static final Map<String, Typeface> typefaces = new HashMap<>();
    private static final Map<Typeface, StyledTypefaceSpan> typefaceWrappers = new HashMap<>();

    /**
     * Load a new Typeface or return the same one if it exists. If the Typeface is not loadable, it
     * will return null and cache that.
     */
    public static Typeface loadTypeface(final AssetManager assets, final String assetPath) {
        synchronized (typefaces) {
            // Uses containsKey rather than get because a failed load is stored as null, and that
            // null must count as an entry, not as a miss.
            if (!typefaces.containsKey(assetPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(assets, assetPath);
                    typefaces.put(assetPath, typeface);
                    return typeface;
                } catch (Exception e) {
                    Log.w(
                            "Calligraphy",
                            "Can't create asset from " + assetPath + ". Make sure you have passed in the correct path and file name.",
                            e);
                    // Storing null means a bad path is tried and logged once; later calls return
                    // null straight from the map.
                    typefaces.put(assetPath, null);
                    return null;
                }
            }
            return typefaces.get(assetPath);
        }
    }

    public static StyledTypefaceSpan wrap(Typeface typeface) {
        // A null typeface gets no wrapper and is never stored.
        if (typeface == null) return null;

        synchronized (typefaceWrappers) {
            // Keys are Typeface instances, so two callers share a wrapper only when they hold the
            // same object. Loading by the same path through loadTypeface gives them that object.
            if (!typefaceWrappers.containsKey(typeface)) {
                StyledTypefaceSpan wrapper = new StyledTypefaceSpan(typeface);
                typefaceWrappers.put(typeface, wrapper);
                return wrapper;
            }
            return typefaceWrappers.get(typeface);
        }
    }

    public static boolean isCached(final Typeface typeface) {
        // Scans the cached values, so only typefaces obtained through loadTypeface count. A null
        // argument is never reported as cached, even though failed paths store null.
        return (typeface != null && typefaces.containsValue(typeface));
    }

}
