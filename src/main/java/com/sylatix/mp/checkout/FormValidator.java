/*
 * Validates a list of fields, each a FieldValidator that pairs an input layout with matchers and
 * their error messages, and decides which errors are displayed. validateFields is the single entry
 * point; KeyboardVisibilityListener calls it with showErrors true when the keyboard closes. A
 * PasswordRule matcher gets a message composed from its policy and message table, and any other
 * matcher uses its message from errorMap.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

final class FormValidator {
    List<FieldValidator> fields;

    FormValidator(@NonNull List<FieldValidator> fields) {
        this.fields = fields;
    }

    /**
     * Returns false if any field fails any matcher, whether or not its error is shown. For each
     * field, matchers run in errorMap's key order and checking stops at the first failure. A field
     * whose layout has no EditText is not checked and counts as valid.
     */
    final boolean validateFields(boolean showErrors) {
        boolean valid = true;
        for (final FieldValidator scope : fields) {
            final EditText editText = scope.primaryLayout.getEditText();
            // This is read before any matcher runs, so a field already showing an error keeps
            // updating its message even when showErrors is false.
            boolean alreadyHaveError = scope.primaryLayout.isErrorEnabled();
            boolean fieldValid = true;
            for (final FieldMatcher matcher : scope.errorMap.keySet()) {
                if (editText != null) {
                    if (!matcher.matches(editText.getText().toString())) {
                        valid = false;
                        fieldValid = false;
                        // && binds tighter than ||. The error is cleared when errors are not to be
                        // shown and none was showing, or when the field is empty. An empty field
                        // that fails a matcher therefore shows nothing but still makes the form
                        // invalid.
                        if (!showErrors && !alreadyHaveError || editText.getText().toString().isEmpty()) {
                            scope.clearError();
                        } else {
                            if (matcher instanceof PasswordRule) {
                                Map<String, String> messages = ((PasswordRule) matcher).messages;
                                final String inputPassword = editText.getText().toString();
                                final PasswordRule rule = (PasswordRule) matcher;
                                // This is built before any branch is chosen, so messages must
                                // contain this key or replace throws NullPointerException. The %s
                                // placeholder becomes minimumComplexity, for example 2.
                                String maxRepeated = messages.get("ERROR_MESSAGE_MAX_REPEATED_CHARACTER").replace("%s", rule.policy.minimumComplexity + "");
                                StringBuffer sb = new StringBuffer();
                                if (!rule.policy.requireLowercaseCharacters && inputPassword.contains(" ")) {
                                    String space = messages.get("ERROR_MESSAGE_SPACE");
                                    sb.append(space);
                                } else if (inputPassword.length() < rule.policy.minimumLength) {
                                    String error1 = messages.get("ERROR_MESSAGE_MIN_LENGTH").replace("%s", rule.policy.minimumLength + "");
                                    sb.append(error1);
                                } else if (inputPassword.length() > rule.policy.maximumLength && rule.policy.maximumLength > 0) {
                                    String error1 = messages.get("ERROR_MESSAGE_MAX_LENGTH").replace("%s", rule.policy.maximumLength + "");
                                    sb.append(error1);
                                } else if (rule.policy.requireSymbols && rule.policy.requireNumbers && rule.policy.minimumComplexity > 0) {
                                    String error1 = messages.get("ERROR_MESSAGE_SPECIAL_CHARACTER") + ", " + messages.get("ERROR_MESSAGE_ALPHA_NUMERIC") + " " + messages.get("AND") + " " + maxRepeated;
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(error1);
                                } else if (!rule.policy.requireSymbols && rule.policy.requireNumbers && rule.policy.minimumComplexity > 0) {
                                    String error1 = messages.get("ERROR_MESSAGE_ALPHA_NUMERIC") + " " + messages.get("AND") + " " + maxRepeated;
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(error1);
                                } else if (rule.policy.requireSymbols && !rule.policy.requireNumbers && rule.policy.minimumComplexity > 0) {
                                    String error1 = messages.get("ERROR_MESSAGE_SPECIAL_CHARACTER") + " " + messages.get("AND") + " " + maxRepeated;
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(error1);
                                } else if (rule.policy.requireSymbols && rule.policy.requireNumbers && rule.policy.minimumComplexity == 0) {
                                    String error1 = messages.get("ERROR_MESSAGE_SPECIAL_CHARACTER") + " " + messages.get("AND") + " " + messages.get("ERROR_MESSAGE_ALPHA_NUMERIC");
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(error1);
                                } else if (!rule.policy.requireSymbols && !rule.policy.requireNumbers && rule.policy.minimumComplexity > 0) {
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(maxRepeated);
                                } else if (!rule.policy.requireSymbols && rule.policy.requireNumbers && rule.policy.minimumComplexity == 0) {
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(messages.get("ERROR_MESSAGE_ALPHA_NUMERIC"));
                                } else if (rule.policy.requireSymbols && !rule.policy.requireNumbers && rule.policy.minimumComplexity == 0) {
                                    sb.append(messages.get("ERROR_MESSAGE_GENERIC"));
                                    sb.append(" ");
                                    sb.append(messages.get("ERROR_MESSAGE_SPECIAL_CHARACTER"));
                                }
                                scope.showError(sb.toString());
                            } else {
                                scope.showError(scope.errorMap.get(matcher));
                            }
                        }
                        // Stops at the first failing matcher, so each field shows at most one
                        // message.
                        break;
                    } else {
                        // A passing matcher clears the error; a later matcher that fails sets it
                        // again.
                        scope.clearError();
                    }
                }
            }
            // only a field that passed every rule has its error state turned off
            if (fieldValid) {
                scope.primaryLayout.setErrorEnabled(false);
            }
        }
        return valid;
    }
}
