/*
 * Unit-checks the card and text rules the forms use: the Luhn checksum, the allowed number
 * lengths, and the masks that format typed digits and strip their separators. The masks are tested
 * on real EditText views under Robolectric.
 */
package com.sylatix.mp.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void luhnAcceptsValidNumbersAndRejectsATypo() {
        // The forms build the rule once, from the still-empty field.
        LuhnValidator rule = new LuhnValidator("");
        assertTrue(rule.isValid("4111111111111111"));
        assertTrue(rule.isValid("79927398713"));
        // Changing only the last digit of the valid first number shifts the checksum by one, so
        // the sum can no longer be a multiple of ten.
        assertFalse(rule.isValid("4111111111111112"));
    }

    @Test
    public void cardLengthMatchesOnlyAllowedLengths() {
        CardLengthValidator rule = new CardLengthValidator(Arrays.asList(16, 19));
        assertTrue(rule.matches("4111111111111111"));
        assertFalse(rule.matches("411111111111111"));
        // Null input counts as a no-match and does not throw an exception.
        assertFalse(rule.matches(null));
    }

    @Test
    public void phoneMaskFormatsDigitsAsTyped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        // Each d in the pattern takes one digit, and the other characters are inserted as the
        // digits arrive: 5551234567 becomes (555) 123-4567.
        field.addTextChangedListener(FormattingUtils.createMaskWatcher("(ddd) ddd-dddd", field));
        field.setText("5551234567");
        assertEquals("(555) 123-4567", field.getText().toString());
    }

    @Test
    public void aLaterMaskStripsItsOwnSeparators() {
        EditText first = new EditText(RuntimeEnvironment.getApplication());
        first.addTextChangedListener(FormattingUtils.createMaskWatcher("ddd-ddd", first));
        first.setText("123456");
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(FormattingUtils.createMaskWatcher("ddd.ddd", field));
        field.setText("123456");
        assertEquals("123.456", field.getText().toString());
        // The dot comes from the second mask, and stripping removes it even though a mask with a
        // dash was created first.
        assertEquals("123456", FormattingUtils.stripFilteredCharacters(field.getText().toString()));
    }
}
