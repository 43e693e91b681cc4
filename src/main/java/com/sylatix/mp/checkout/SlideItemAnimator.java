/*
 * Animates list items by sliding them a quarter of their height while fading, with start times
 * staggered by position; the interpolator and listeners come from BaseItemAnimator.
 */
package com.sylatix.mp.checkout;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

final class SlideItemAnimator extends BaseItemAnimator {
    SlideItemAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected final void animateRemove(final RecyclerView.ViewHolder holder) {
        // The start delay is a quarter of the duration per position: with 120 ms and old position
        // 3, it is 90 ms. Math.abs turns the delay for a position of -1 into a positive 30 ms.
        ViewCompat.animate(holder.itemView).translationY(-holder.itemView.getHeight() * 0.25F).alpha(0.0F).setDuration(getRemoveDuration()).setInterpolator(interpolator).setListener(new BaseItemAnimator.RemoveAnimatorListener(holder)).setStartDelay(Math.abs(holder.getOldPosition() * getRemoveDuration() / 4L)).start();
    }

    @Override
    protected final void prepareForAdd(RecyclerView.ViewHolder holder) {
        // Places the item in the state that removal ends in, so animateAdd slides it back to 0
        // while fading it in.
        ViewCompat.setTranslationY(holder.itemView, -holder.itemView.getHeight() * 0.25F);
        ViewCompat.setAlpha(holder.itemView, 0.0F);
    }

    @Override
    protected final void animateAdd(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).translationY(0.0F).alpha(1.0F).setDuration(getAddDuration()).setInterpolator(interpolator).setListener(new BaseItemAnimator.AddAnimatorListener(holder)).setStartDelay(Math.abs(holder.getAdapterPosition() * getAddDuration() / 4L)).start();
    }
}
