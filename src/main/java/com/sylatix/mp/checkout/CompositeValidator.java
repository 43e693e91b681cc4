/*
 * Combines two validation rules: input passes if either rule accepts it, while the second rule
 * alone decides whether input is labelled phone or email.
 */
package com.sylatix.mp.checkout;

final class CompositeValidator implements ValidationRule {

    private final ValidationRule first;
    ValidationRule second;

    CompositeValidator(ValidationRule first, ValidationRule second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean isValid(String input) {
        // The second rule is checked first, and the first rule runs only when the second rejects
        // the input.
        return this.second.isValid(input) || this.first.isValid(input);
    }

    String detectType(String input) {
        String type;
        if (this.second.isValid(input)) {
            type = "phone";
        } else {
            type = "email";
        }
        return type;
    }
}
