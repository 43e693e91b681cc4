/*
 * Listens for global layout passes and does nothing when they occur.
 */
package com.sylatix.mp.checkout;

import android.view.ViewTreeObserver;

final class NoOpLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    NoOpLayoutListener() {
    }

    public final void onGlobalLayout() {
    }
}
