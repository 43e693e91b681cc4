package com.sylatix.mp.checkout;

/**
 * Dialog callbacks that do nothing; subclasses override the buttons they react to.
 */
class NoOpCallbacks implements MasterpassDialog.DialogActions {

    /** The done button or close icon; reported as a button click. */
    @Override
    public void onConfirm() {
        onButtonClick();
    }

    @Override
    public void onCancel() {
    }

    /** Called when the dialog's single button is clicked. */
    public void onButtonClick() {
    }
}
