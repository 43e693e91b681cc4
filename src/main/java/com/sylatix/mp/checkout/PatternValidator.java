/*
 * Validation rule built from a regex and a leading-zero flag, both of which configure can replace
 * later. Input that fully matches the pattern counts as a phone number, and only that case, with
 * the flag set, can fail.
 */
package com.sylatix.mp.checkout;

import java.util.regex.Pattern;

final class PatternValidator implements ValidationRule {

    private Pattern p;
    private boolean rejectLeadingZero;

    public PatternValidator(String stringPattern, boolean rejectLeadingZero) {
        p = Pattern.compile(stringPattern);
        this.rejectLeadingZero = rejectLeadingZero;

    }

    /**
     * Rejects phone numbers with a leading zero when configured to; any other input passes.
     */
    @Override
    public boolean isValid(String input) {

        // matches() needs the whole input to fit the pattern. Example with the flag set: a
        // matching "0123" fails, a matching "0" passes because it is one character, and a
        // non-matching "0abc" passes.
        String inputType = p.matcher(input).matches() ? "phone" : "email";
        if (inputType.equals("phone")) {
            if (rejectLeadingZero) {
                if (input.length() > 1) {
                    String leadingChar = input.substring(0, 1);
                    boolean isZero = leadingChar.equals("0");
                    return !isZero;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Replaces both settings, so later isValid calls use the new pattern and flag.
     */
    public void configure(String stringPattern, boolean rejectLeadingZero) {
        p = Pattern.compile(stringPattern);
        this.rejectLeadingZero = rejectLeadingZero;

    }


}
