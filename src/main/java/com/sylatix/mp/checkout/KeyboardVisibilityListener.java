/*
 * Watches the layout passes of a view to tell whether the soft keyboard is open, and runs the form
 * validator with errors shown when the keyboard closes.
 */
package com.sylatix.mp.checkout;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String tag = KeyboardVisibilityListener.class.getSimpleName();
    private final View view;
    boolean keyboardOpen = false;
    private final FormValidator callback;

    KeyboardVisibilityListener(View view, FormValidator callback) {
        this.view = view;
        this.callback = callback;
    }

    KeyboardVisibilityListener(View view) {
        this.view = view;
        this.callback = null;
    }

    @Override
    public void onGlobalLayout() {
        Log.e(tag, "onGlobalLayout: Called");
        // The listener is detached while measuring and attached again at the end, so it stays
        // registered for later layout passes.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Log.e(tag, "onGlobalLayout: listener removed");
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int screenHeight = view.getRootView().getHeight();
        // The keyboard counts as open when the area below the visible frame exceeds 15% of the
        // root height. A root of 2000 px with visible bottom 1200 leaves 800, above 300, so it is
        // open; a bottom of 1950 leaves 50, so it is closed.
        int keyboardHeight = screenHeight - rect.bottom;
        double threshold = 0.15 * screenHeight;
        if (keyboardHeight <= threshold) {
            // keyboard is closed
            if (keyboardOpen) {
                if (callback != null) {
                    callback.validateFields(true);
                }
                keyboardOpen = false;
            }
        } else {
            // keyboard is open
            keyboardOpen = true;
        }

        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


}
