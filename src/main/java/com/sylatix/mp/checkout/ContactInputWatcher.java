/*
 * Watches one contact field that takes either an email or a phone number, and switches the layout
 * to match. On each change it asks the CompositeValidator for the type, treating empty text as
 * email. Only when the type differs from the last one seen does it swap the mail icon, show or
 * hide the country spinner and code field, and reset the paddings. After every change, the submit
 * button's enabled state comes from running the form validator with false.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sylatix.mp.checkout.merchant.R;

final class ContactInputWatcher implements TextWatcher {
    private Spinner countrySpinner;
    private EditText countryCodeField;
    private TextInputEditText inputField;
    private Context context;
    private Button submitButton;
    private FormValidator validator;
    private CompositeValidator typeDetector;
    private int basePaddingLeft;
    private int iconPaddingLeft;
    /**
     * Starts null, so the first text change always applies a layout.
     */
    private String lastType;

    ContactInputWatcher(Spinner countrySpinner,
                        EditText countryCodeField,
                        TextInputEditText inputField,
                        Context context,
                        Button submitButton,
                        FormValidator validator,
                        CompositeValidator typeDetector) {
        this.countrySpinner = countrySpinner;
        this.countryCodeField = countryCodeField;
        this.inputField = inputField;
        this.context = context;
        this.submitButton = submitButton;
        this.validator = validator;
        this.typeDetector = typeDetector;

        // For positioning for email icon
        basePaddingLeft = inputField.getPaddingLeft();
        // The field must have a start compound drawable when this runs; index 0 of
        // getCompoundDrawablesRelative is that drawable, and a missing one throws
        // NullPointerException. Its width plus the drawable padding becomes the left padding used
        // in phone mode.
        iconPaddingLeft = inputField.getCompoundDrawablesRelative()[0].getBounds().width() +
                inputField.getCompoundDrawablePadding();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean shouldSetPadding = false;
        // Example: "12345" gives "phone" when the second rule of typeDetector accepts it; any
        // input that rule rejects gives "email".
        String inputType = typeDetector.detectType(s.toString());

        // An empty field is shown as email input
        if (s.length() == 0) {
            inputType = "email";
        }

        // The layout is only updated when the detected input type changes
        if (inputType.equals("email")) {
            // Example: typing "a" then "ab" yields email twice, so only the first change touches
            // the layout.
            shouldSetPadding = !inputType.equals(lastType);
            lastType = "email";
        } else if (inputType.equals("phone")) {
            shouldSetPadding = !inputType.equals(lastType);
            lastType = "phone";
        }

        if (shouldSetPadding) {
            // Email shows the mail icon and hides the country spinner; phone does the opposite
            if ("email".equals(inputType)) {
                countrySpinner.setVisibility(View.INVISIBLE);
                countryCodeField.setVisibility(View.INVISIBLE);
                inputField.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.mail_icon, 0, 0, 0);
                // Email mode restores the left padding measured in the constructor.
                inputField.setPadding(basePaddingLeft,
                        inputField.getPaddingTop(),
                        dpToPx(R.dimen.dialog_line_spacing),
                        inputField.getPaddingBottom());
            } else {
                countrySpinner.setVisibility(View.VISIBLE);
                countryCodeField.setVisibility(View.VISIBLE);
                inputField.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                // Phone mode keeps a left padding equal to the icon width plus its padding, even
                // though the icon itself is removed.
                inputField.setPadding(iconPaddingLeft,
                        inputField.getPaddingTop(),
                        dpToPx(R.dimen.spinner_margin_top),
                        inputField.getPaddingBottom());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the button state reflects the whole form, not just this field.
        submitButton.setEnabled(validator.validateFields(false));
    }

    /**
     * The argument is a dimension resource id. Adding 0.5 before the int cast rounds non-negative
     * sizes to the nearest pixel; for example, 11.6 becomes 12.
     */
    private int dpToPx(int dp) {
        // getDimension already converts the dimension to pixels for the screen's density.
        return (int) (context.getResources().getDimension(dp) + 0.5f);
    }
}
