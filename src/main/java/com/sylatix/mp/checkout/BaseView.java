package com.sylatix.mp.checkout;

/**
 * The progress part every screen contract shares.
 */
interface BaseView {

    /** Shows the progress overlay. */
    void showProgress();

    /** Hides the progress overlay. */
    void hideProgress();
}
