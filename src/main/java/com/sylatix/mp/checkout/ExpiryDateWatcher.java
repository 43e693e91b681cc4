/*
 * Inserts a slash after the first two characters typed into an EditText, and takes it away again
 * when deleting back over it.
 */
package com.sylatix.mp.checkout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class ExpiryDateWatcher implements TextWatcher {
    private final EditText editText;

    ExpiryDateWatcher(EditText editText) {
        this.editText = editText;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String networkLabel = editText.getText().toString();
        boolean isDelete = after == 0;
        // This fires only when deleting from a three-character text that ends in a slash: "12/" is
        // replaced by "1", so the slash and the digit before it go together.
        if (isDelete && networkLabel.lastIndexOf('/') == networkLabel.length() - 1 && networkLabel.length() == 3) {
            networkLabel = networkLabel.substring(0, networkLabel.length() - 2);
            editText.setText(networkLabel);
            editText.setSelection(editText.length());
        }
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // A single character typed at index 2 turns "125" into "12/5", while a typed slash stays
        // as it is. setText reports its change from index 0, so this branch does not fire again
        // for the rewrite.
        if (start == 2 && count == 1 && before == 0) {
            String text = editText.getText().toString();
            String lastChar = text.substring(text.length() - 1);
            if (!lastChar.equals("/")) {
                text = text.substring(0, text.length() - 1) + "/" + lastChar;
            }
            editText.setText(text);
            editText.setSelection(editText.length());
        }
    }

    public final void afterTextChanged(Editable s) {
    }
}
