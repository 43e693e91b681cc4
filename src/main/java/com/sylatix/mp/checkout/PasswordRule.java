package com.sylatix.mp.checkout;

import java.util.Map;

/**
 * Checks a password against the wallet's password policy. The messages, keyed as FormValidator
 * reads them, describe a failure.
 */
final class PasswordRule implements ValidationRule {

    final PasswordPolicy policy;
    final Map<String, String> messages;

    PasswordRule(final PasswordPolicy policy, final Map<String, String> messages) {
        this.policy = policy;
        this.messages = messages;
    }

    /**
     * Checks in FormValidator's message order: spaces, minimum length, maximum length (0 = none),
     * the required character kinds, then the repeat limit (0 = none).
     */
    @Override
    public boolean isValid(final String input) {
        if (!policy.requireLowercaseCharacters && input.contains(" ")) {
            return false;
        }
        if (input.length() < policy.minimumLength) {
            return false;
        }
        if (policy.maximumLength > 0 && input.length() > policy.maximumLength) {
            return false;
        }
        if (policy.requireSymbols && input.matches("[\\p{Alnum}\\s]*")) {
            return false;
        }
        if (policy.requireNumbers && !(input.matches(".*\\p{Alpha}.*") && input.matches(".*\\d.*"))) {
            return false;
        }
        if (policy.minimumComplexity > 0) {
            int run = 1;
            for (int i = 1; i < input.length(); i++) {
                run = input.charAt(i) == input.charAt(i - 1) ? run + 1 : 1;
                if (run > policy.minimumComplexity) {
                    return false;
                }
            }
        }
        return true;
    }
}
