/*
 * Shows and clears validation errors on one text input layout or on a pair of them. With a
 * secondary layout, the message goes to the secondary layout while the primary gets a single
 * space, so both enter the error state but the text appears once.
 */
package com.sylatix.mp.checkout;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import java.util.Map;

final class FieldValidator {

    final TextInputLayout primaryLayout;

    private final TextInputLayout secondaryLayout;

    final Map<FieldMatcher, String> errorMap;

    FieldValidator(TextInputLayout layout, Map<FieldMatcher, String> errorMap) {
        this.primaryLayout = layout;

        this.errorMap = errorMap;

        // Single-layout form: secondaryLayout stays null, so showError and clearError touch only
        // the primary layout.
        this.secondaryLayout = null;
    }

    FieldValidator(TextInputLayout primaryLayout, Map<FieldMatcher, String> errorMap, TextInputLayout secondaryLayout) {
        this.primaryLayout = primaryLayout;

        this.errorMap = errorMap;

        this.secondaryLayout = secondaryLayout;

    }

    final void showError(String message) {
        if (secondaryLayout != null) {
            secondaryLayout.setError(message);
            // A single space is non-empty, so it still switches the primary layout into its error
            // state without repeating the message.
            primaryLayout.setError(" ");
            // Child index 1 is made visible together with the error and set to GONE again in
            // clearError. getChildAt returns null when a layout has fewer children, hence the
            // check.
            if (secondaryLayout.getChildAt(1) != null) {
                secondaryLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
            if (primaryLayout.getChildAt(1) != null) {
                primaryLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        } else {
            primaryLayout.setError(message);
            if (primaryLayout.getChildAt(1) != null) {
                primaryLayout.getChildAt(1).setVisibility(View.VISIBLE);
            }
        }
    }

    final void clearError() {
        if (secondaryLayout != null) {
            // Mirrors showError: both layouts get a null error, and their second child goes GONE
            // so it takes no space.
            secondaryLayout.setError(null);
            primaryLayout.setError(null);
            if (secondaryLayout.getChildAt(1) != null) {
                secondaryLayout.getChildAt(1).setVisibility(View.GONE);
            }
            if (primaryLayout.getChildAt(1) != null) {
                primaryLayout.getChildAt(1).setVisibility(View.GONE);
            }
        } else {
            primaryLayout.setError(null);
            if (primaryLayout.getChildAt(1) != null) {
                primaryLayout.getChildAt(1).setVisibility(View.GONE);
            }
        }

    }

}
