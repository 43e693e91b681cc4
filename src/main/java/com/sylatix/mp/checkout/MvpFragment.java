package com.sylatix.mp.checkout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.sylatix.mp.checkout.merchant.R;

/**
 * Base of the screens' fragments: commits their navigation and shows the common network error.
 *
 * @param <T> the view model of the screen.
 */
abstract class MvpFragment<T> extends Fragment {

    /**
     * Commits a navigation transaction. Navigation often follows a network callback or an activity
     * result, so state loss is allowed rather than throwing after the host saved its state.
     */
    void commitTransaction(final FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the generic error dialog; closing it does nothing more.
     */
    public void showNetworkError() {
        final MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = TextCache.getInstance().getString(R.string.error_dialog_title);
        builder.message = TextCache.getInstance().getString(R.string.error_dialog_message);
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }
}
