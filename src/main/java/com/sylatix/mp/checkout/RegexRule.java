package com.sylatix.mp.checkout;

import java.util.regex.Pattern;

/**
 * A rule that accepts input only when the whole text matches the regular expression.
 */
final class RegexRule implements ValidationRule {

    private final Pattern pattern;

    RegexRule(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public boolean isValid(String input) {
        return pattern.matcher(input).matches();
    }
}
