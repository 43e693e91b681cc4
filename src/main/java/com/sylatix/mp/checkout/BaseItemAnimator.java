/*
 * Lets RecyclerView drive subclass-defined add and remove animations through four shared holder
 * lists. animateDisappearance and animateAppearance only queue holders in the pending lists.
 * runPendingAnimations then moves them to the running lists and starts the subclass animations.
 * The two listener classes take a holder off its running list when its animation ends, reporting
 * that holder finished. Once all four lists are empty, the overall finish is reported.
 * endAnimation and endAnimations cut this short: pending holders are reset and finished on the
 * spot, and running ones are cancelled.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator that leaves the removal and addition animations to a subclass. Rows that
 * disappear are animated by animateRemove, rows that appear are first put in their starting state
 * by prepareForAdd and then animated by animateAdd. Moves and changes are not animated. Every
 * animation must report through RemoveAnimatorListener or AddAnimatorListener, which put the row
 * back in its plain state when it ends.
 */
abstract class BaseItemAnimator extends RecyclerView.ItemAnimator {

    protected Interpolator interpolator;

    /**
     * Holders queued by the animate calls that runPendingAnimations has not started yet.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    /**
     * Holders whose animation has started and not yet reported its end through a listener.
     */
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();

    /** Starts the removal animation of holder, with a RemoveAnimatorListener. */
    protected abstract void animateRemove(RecyclerView.ViewHolder holder);

    /** Puts holder in the state animateAdd animates from. */
    protected abstract void prepareForAdd(RecyclerView.ViewHolder holder);

    /** Starts the addition animation of holder, with an AddAnimatorListener. */
    protected abstract void animateAdd(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateDisappearance(@NonNull final RecyclerView.ViewHolder holder,
                                        @NonNull final ItemHolderInfo preLayoutInfo,
                                        @Nullable final ItemHolderInfo postLayoutInfo) {
        // Ending any earlier animation first keeps a holder from sitting in two lists at once.
        endAnimation(holder);
        pendingRemovals.add(holder);
        // Returning true tells RecyclerView that work is queued, so it goes on to call
        // runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateAppearance(@NonNull final RecyclerView.ViewHolder holder,
                                     @Nullable final ItemHolderInfo preLayoutInfo,
                                     @NonNull final ItemHolderInfo postLayoutInfo) {
        endAnimation(holder);
        // The row is put in its start state now, so it does not flash fully shown before its
        // animation begins.
        prepareForAdd(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animatePersistence(@NonNull final RecyclerView.ViewHolder holder,
                                      @NonNull final ItemHolderInfo preLayoutInfo,
                                      @NonNull final ItemHolderInfo postLayoutInfo) {
        // Rows that stay are finished at once; returning false reports that nothing was queued for
        // them.
        dispatchAnimationFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(@NonNull final RecyclerView.ViewHolder oldHolder,
                                 @NonNull final RecyclerView.ViewHolder newHolder,
                                 @NonNull final ItemHolderInfo preLayoutInfo,
                                 @NonNull final ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(oldHolder);
        // When the change keeps the same holder, it is reported finished only once.
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // The pending lists are copied and emptied before anything starts, so each holder is
        // started once and the loops below never iterate a list that is being changed.
        final List<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        final List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingRemovals.clear();
        pendingAdditions.clear();
        // All removals are started before any addition.
        for (RecyclerView.ViewHolder holder : removals) {
            removeAnimations.add(holder);
            animateRemove(holder);
        }
        for (RecyclerView.ViewHolder holder : additions) {
            addAnimations.add(holder);
            animateAdd(holder);
        }
    }

    @Override
    public void endAnimation(@NonNull final RecyclerView.ViewHolder holder) {
        // Cancelling ends the running animation, whose listener then finishes the holder.
        ViewCompat.animate(holder.itemView).cancel();
        // A holder is queued in at most one pending list, so the short-circuit skips the additions
        // when the removal matches. A holder found here never started, so it is reset and finished
        // directly.
        if (pendingRemovals.remove(holder) || pendingAdditions.remove(holder)) {
            ViewStateResetter.resetViewState(holder.itemView);
            dispatchAnimationFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Pending holders never started, so each is reset and reported finished without any
        // animation.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            ViewStateResetter.resetViewState(holder.itemView);
            dispatchAnimationFinished(holder);
        }
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            ViewStateResetter.resetViewState(holder.itemView);
            dispatchAnimationFinished(holder);
        }
        pendingAdditions.clear();
        // The loops run over copies because cancelling can run a listener that removes the holder
        // from the list being looped.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        // Called unconditionally here, even if a cancelled animation's listener has already
        // reported the overall finish.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // Running while any holder is queued or animating, for example one addition still in
        // progress.
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty()
                || !removeAnimations.isEmpty() || !addAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /** Reports the end of a removal animation. */
    class RemoveAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        RemoveAnimatorListener(final RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(final View view) {
        }

        @Override
        public void onAnimationEnd(final View view) {
            // Dropping the listener stops a later animation on the same view from reporting
            // against this holder.
            ViewCompat.animate(view).setListener(null);
            // The view is reset before the finish is reported, so RecyclerView gets it back in its
            // plain state.
            ViewStateResetter.resetViewState(view);
            // The remove check means a second end for the same holder finds it gone and does not
            // report it finished twice.
            if (removeAnimations.remove(holder)) {
                dispatchAnimationFinished(holder);
            }
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(final View view) {
        }
    }

    /** Reports the end of an addition animation. */
    class AddAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        AddAnimatorListener(final RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(final View view) {
        }

        @Override
        public void onAnimationEnd(final View view) {
            ViewCompat.animate(view).setListener(null);
            // Same guard as the removal listener: only the first end for this holder reports it
            // finished.
            if (addAnimations.remove(holder)) {
                dispatchAnimationFinished(holder);
            }
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(final View view) {
            // A cancelled addition must still leave the row fully shown.
            ViewStateResetter.resetViewState(view);
        }
    }
}
