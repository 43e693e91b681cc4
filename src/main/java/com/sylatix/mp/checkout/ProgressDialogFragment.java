package com.sylatix.mp.checkout;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;

/**
 * Progress dialog shown as overlay.
 */
public final class ProgressDialogFragment extends DialogFragment {

    /**
     * One shared instance, so repeated showProgress calls never stack dialogs and dismissProgress
     * always reaches the shown one; the instance the framework restores with a recreated host
     * takes its place in onCreate.
     */
    private static ProgressDialogFragment instance;

    static void showProgress(final FragmentManager fragmentManager) {
        // Skipped while added or about to be added (a pending show already gives it a fragment
        // manager), since showing an added fragment again throws.
        if ((getInstance() != null) && (getInstance().getFragmentManager() == null)) {
            getInstance().show(fragmentManager, null);
        }
    }

    private static ProgressDialogFragment getInstance() {

        if (instance == null) {
            instance = new ProgressDialogFragment();
        }

        return instance;
    }

    static void dismissProgress() {
        if (instance != null) {
            // Allows dismissal after the host has saved its state without throwing
            // IllegalStateException.
            instance.dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        // Transparent window, so only the spinner is visible over the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        dialog.setContentView(progressBar);
        // Back and outside touches cannot close it; only dismissProgress does.
        setCancelable(false);
        return dialog;
    }

}
