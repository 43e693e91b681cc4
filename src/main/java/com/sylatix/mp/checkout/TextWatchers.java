/*
 * Creates text watchers that move focus once a form field is full.
 */
package com.sylatix.mp.checkout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class TextWatchers {
    /**
     * After any edit that leaves at least maxLength characters, it optionally hides the keyboard
     * and moves focus to view. Pasting past the limit also triggers it, and so does every later
     * edit while the length stays at or above the limit.
     */
    public static TextWatcher createFocusAdvancer(final View view, final int maxLength, final boolean hideKeyboard) {
        return new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() >= maxLength) {
                    if (hideKeyboard) {
                        KeyboardUtils.hideKeyboard(view);
                    }

                    view.requestFocus();
                }

            }
        };
    }
}
