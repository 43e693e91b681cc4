package com.sylatix.mp.checkout;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies one typeface to every text view in a view tree.
 */
final class TypefaceUtils {

    private TypefaceUtils() {
    }

    /**
     * Walks the whole tree below viewGroup, nested groups included.
     */
    static void applyTypeface(final ViewGroup viewGroup, final Typeface typeface) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ViewTypefaceUtils.applyTypeface((TextView) child, typeface);
            }
        }
    }
}
