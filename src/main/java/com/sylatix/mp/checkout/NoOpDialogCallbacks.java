package com.sylatix.mp.checkout;

/**
 * Dialog callbacks that do nothing, for dialogs that only inform.
 */
final class NoOpDialogCallbacks extends NoOpCallbacks {
}
