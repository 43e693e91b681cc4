/*
 * Shows an AlertDialog whose layout is chosen by the type string given to Builder. With
 * "vanillaDialog" it shows optional cancel and done buttons; with "mexErrorDialog" it shows an
 * error layout with close and done buttons. Callers set Builder fields and call build, which
 * copies them into the dialog. onCreate then inflates the layout and fills in the title and
 * message, and onClick forwards button presses to the DialogActions listener before dismissing.
 * Any other type matches no case, so no content view is set.
 */
package com.sylatix.mp.checkout;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

final class MasterpassDialog extends AlertDialog implements View.OnClickListener {

    /**
     * These values are copied from the Builder; dialogType decides which layout onCreate inflates.
     */
    private final String message, title, dialogType;
    private final SpannableString styledMessage;
    private String cancelLabel, doneLabel;
    private DialogActions listener;

    private MasterpassDialog(final Builder builder) {
        super(builder.context);
        this.message = builder.message;
        this.styledMessage = builder.styledMessage;
        this.title = builder.title;
        this.cancelLabel = builder.cancelLabel;
        this.doneLabel = builder.doneLabel;
        this.dialogType = builder.dialogType;
        this.listener = builder.listener;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogContent;
        // This is a switch on a String, so a null dialogType throws NullPointerException here.
        switch (dialogType) {
            case "vanillaDialog":
                dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vanilla_dialog, null, false);
                setContentView(dialogContent);
                bindViews(dialogContent);
                // Each vanilla button is shown and wired only when its label is non-empty.
                // Otherwise it keeps its layout default and gets no click listener.
                setButtonText(dialogContent, R.id.button_cancel, cancelLabel);
                setButtonText(dialogContent, R.id.button_done, doneLabel);
                break;
            case "mexErrorDialog":
                dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mex_error_dialog, null, false);
                setContentView(dialogContent);
                bindViews(dialogContent);
                // In the error layout, listeners are always attached to the close and done
                // buttons, and their labels are not changed.
                final ImageButton cancelButton = dialogContent.findViewById(R.id.closeBtn);
                final Button doneButton = dialogContent.findViewById(R.id.button_done);
                cancelButton.setOnClickListener(this);
                doneButton.setOnClickListener(this);
                break;
        }
    }

    /**
     * Does nothing for a null or empty label. For example, a null cancelLabel leaves the cancel
     * button as inflated and not clickable through this dialog.
     */
    private void setButtonText(final View container, final int ids, final String labels) {
        if (!TextUtils.isEmpty(labels)) {
            final Button button = container.findViewById(ids);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
            button.setText(labels);
        }
    }

    private void bindViews(final View container) {
        final TextView headerView = container.findViewById(R.id.dialog_title);
        final TextView bodyView = container.findViewById(R.id.dialog_message);
        // styledMessage takes priority over message, and LinkMovementMethod makes link spans in it
        // clickable. When neither is set, the body view is hidden.
        if (styledMessage == null) {
            if (TextUtils.isEmpty(message)) {
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setText(message);
            }
        } else {
            bodyView.setText(styledMessage);
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        headerView.setText(title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog dims the window behind it and ignores outside touches, so it closes only
        // through its buttons or a plain cancel.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onClick(final View v) {
        // Done and close both count as confirm. The listener is called without a null check, so it
        // must be set on the Builder before any click.
        if (v.getId() == R.id.button_done || v.getId() == R.id.closeBtn) {
            listener.onConfirm();
            dismiss();
        } else if (v.getId() == R.id.button_cancel) {
            listener.onCancel();
            dismiss();
        }
    }

    interface DialogActions {
        void onConfirm();
        void onCancel();
    }

    /**
     * Only the context and the type go through the constructor. The title, labels, messages and
     * listener are assigned directly on the fields before build.
     */
    static final class Builder {
        SpannableString styledMessage;
        String title, cancelLabel, doneLabel, dialogType;
        DialogActions listener;
        String message;
        Context context;

        Builder(final Context context, final String mexErrorDialog) {
            this.context = context;
            this.dialogType = mexErrorDialog;
        }

        final MasterpassDialog build() {
            return new MasterpassDialog(this);
        }
    }
}
