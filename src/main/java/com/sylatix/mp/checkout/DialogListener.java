package com.sylatix.mp.checkout;

/**
 * Told when an error dialog of the wallet selectors is closed through its button.
 */
interface DialogListener {
    void onDialogDismiss();
}
