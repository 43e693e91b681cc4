/*
 * Shows an alert with a localized title, the given message and one OK button. The button dismisses
 * the dialog and notifies the optional listener. The message travels in the arguments and is also
 * written in onSaveInstanceState so it can be restored. The listener is not stored in any Bundle;
 * instead the fragment is retained so the field survives configuration changes.
 */
package com.sylatix.mp.checkout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.sylatix.mp.checkout.merchant.R;

public final class CheckoutErrorDialogFragment extends DialogFragment {
    private String message;
    private DialogListener listener;

    public static CheckoutErrorDialogFragment newInstance(String message, DialogListener listener) {
        CheckoutErrorDialogFragment fragment = new CheckoutErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("dialogMessage", message);
        fragment.setArguments(args);
        fragment.listener = listener;
        // Retaining the instance keeps the listener field, which no Bundle stores, across
        // configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        String dialogMessage = null;
        AlertDialog.Builder browserDialogBuilder = new AlertDialog.Builder(this.getActivity());
        // Saved state wins over arguments; if the arguments lack the key, the current message
        // field is used as the default.
        if (savedInstanceState != null) {
            dialogMessage = (String) savedInstanceState.get("dialogMessage");
        } else if (this.getArguments() != null) {
            dialogMessage = this.getArguments().getString("dialogMessage", message);
        }
        message = dialogMessage;

        browserDialogBuilder.setMessage(message);

        // Set dialog title
        browserDialogBuilder.setTitle(TextCache.getInstance().getString(R.string.checkout_error_dialog_title));

        // OK dismisses first, then calls the listener only if one was supplied.
        browserDialogBuilder.setPositiveButton(TextCache.getInstance().getString(R.string.checkout_error_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    listener.onDialogDismiss();
                }
            }

        });
        return browserDialogBuilder.create();
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message keeps the dialog's teardown during a configuration change
        // from dismissing the retained fragment, so the dialog is shown again afterwards.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so onCreateDialog can restore the message from savedInstanceState.
        outState.putString("dialogMessage", message);
    }

}
