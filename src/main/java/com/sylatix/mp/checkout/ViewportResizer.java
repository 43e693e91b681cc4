/*
 * Resizes an activity's root content view to fit the area left visible above the soft keyboard.
 * The constructor reads the status and action bar heights and detects system bars by comparing
 * real and usable display metrics. It also registers a global-layout listener on the first child
 * of the content frame. On each layout pass whose visible height has changed, the listener sets
 * the child's layout height and requests a new layout.
 */
package com.sylatix.mp.checkout;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.sylatix.mp.checkout.merchant.R;

final class ViewportResizer {
    /** The view this instance's listener measures and resizes. */
    View contentView;
    FrameLayout.LayoutParams contentLayoutParams;
    int lastVisibleHeight, statusBarHeight, actionBarHeight;
    boolean hasSystemBars;

    ViewportResizer(final Activity activity) {
        // Assumes the content frame already has a child, so this must run after the activity's
        // content view is set.
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        statusBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        actionBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.action_bar_height);

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final DisplayMetrics metricsB = new DisplayMetrics();
        display.getRealMetrics(metricsB);
        final int realHeight = metricsB.heightPixels;
        final int realWidth = metricsB.widthPixels;

        final DisplayMetrics metricsA = new DisplayMetrics();
        display.getMetrics(metricsA);
        final int usableHeight = metricsA.heightPixels;
        final int usableWidth = metricsA.widthPixels;

        // Treats system bars as present when the real size exceeds the usable size in either
        // direction, for example a real height of 2340 against a usable height of 2200.
        hasSystemBars = (realWidth - usableWidth > 0) || (realHeight - usableHeight > 0);

        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final boolean visible;
                final Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                // With a 24 px status bar and a 56 px action bar, the compensation is 80 when
                // system bars are present and 24 otherwise. It is subtracted only when the frame
                // starts at the top of the window.
                final int statusBarCompensation = hasSystemBars ? (statusBarHeight + actionBarHeight) : statusBarHeight;
                int visibleHeight = rect.bottom - rect.top;
                visibleHeight -= (rect.top == 0) ? statusBarCompensation : 0;
                // lastVisibleHeight starts at 0, so the first measured pass always resizes. After
                // that, only a change in visible height causes work.
                if (visibleHeight != lastVisibleHeight) {
                    final int statusBarCompensation1 = hasSystemBars ? (statusBarHeight + actionBarHeight) : statusBarHeight;
                    int screenHeight = contentView.getRootView().getHeight();
                    int topMayStatusBarCompensation = (contentView.getRootView().getTop() == 0) ? statusBarCompensation1 : 0;
                    screenHeight -= topMayStatusBarCompensation;
                    // Worked example: with screenHeight 1920 and visibleHeight 1100, the
                    // difference is 820, which is above the threshold of 480. The height is then
                    // set to 1100. With visibleHeight 1800, the difference is only 120, so the
                    // height is set to the full 1920.
                    final int heightDifference = screenHeight - visibleHeight;
                    final int heightDifferenceThreshold = screenHeight / 4;

                    // A loss of more than a quarter of the screen height is taken as the soft keyboard being shown
                    if (heightDifference > heightDifferenceThreshold) {
                        visible = true;
                    } else {
                        visible = false;
                    }

                    if (visible) {
                        // screenHeight minus heightDifference equals visibleHeight, so the view
                        // shrinks to exactly the visible area.
                        contentLayoutParams.height = screenHeight - heightDifference;
                    } else {
                        contentLayoutParams.height = screenHeight;
                    }
                    contentView.requestLayout();
                    lastVisibleHeight = visibleHeight;
                }
            }
        });

        // This is assigned after the listener is registered, and the listener reads it on later
        // layout passes.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
}
