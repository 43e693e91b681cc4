/*
 * Returns a view to its untransformed state: full opacity, unit scale, no translation or rotation,
 * and the pivot at its measured centre. It also clears the interpolator and start delay of the
 * view's animator.
 */
package com.sylatix.mp.checkout;

import android.support.v4.view.ViewCompat;
import android.view.View;

final class ViewStateResetter
{
    static void resetViewState( final View view )
    {
        ViewCompat.setAlpha( view, 1 );
        ViewCompat.setScaleY( view, 1 );
        ViewCompat.setScaleX( view, 1 );
        ViewCompat.setTranslationY( view, 0 );
        ViewCompat.setTranslationX( view, 0 );
        ViewCompat.setRotation( view, 0 );
        ViewCompat.setRotationY( view, 0 );
        ViewCompat.setRotationX( view, 0 );
        // The pivot uses integer halves of the measured size, so a 201 by 101 view gets pivot
        // (100, 50) and an unmeasured view gets (0, 0).
        ViewCompat.setPivotY( view, view.getMeasuredHeight() / 2 );
        ViewCompat.setPivotX( view, view.getMeasuredWidth() / 2 );
        ViewCompat.animate( view ).setInterpolator( null ).setStartDelay( 0 );
    }
}
