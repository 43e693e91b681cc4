/*
 * Formats text typed into an EditText against a mask in which 'd' marks an input slot and every
 * other character is a separator. The watcher returned by createMaskWatcher strips the separators,
 * lays the remaining characters back into the mask and writes the result to the field.
 * isFilteredCharacter and stripFilteredCharacters share one static separator set, taken from the
 * mask of the most recently created watcher.
 */
package com.sylatix.mp.checkout;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State is static and shared. currentPattern comes from the latest createMaskWatcher call, and
 * filteredChars is built from it when first checked after that call.
 */
final class FormattingUtils {

    private static String[] filteredChars = null;
    private static String currentPattern;

    /**
     * Until isFilteredCharacter has built the set after the latest createMaskWatcher call, the
     * source is returned unchanged. Each separator is removed through a one-character regex class,
     * so "(555) 12" with "(" and ")" becomes "555 12".
     */
    public static String stripFilteredCharacters(String source) {
        if (filteredChars != null) {
            String[] chars = filteredChars;
            int count = chars.length;

            for (int i = 0; i < count; ++i) {
                String filtered = chars[i];
                if (filtered != null) {
                    source = source.replaceAll("[" + filtered + "]", "");
                }
            }
        }

        return source;
    }

    public static boolean isFilteredCharacter(char character) {
        if (filteredChars == null) {
            // Every character that is not a letter, digit or space is
            // filtered, so "(ddd) ddd-dddd" yields "(", ")" and "-".
            Pattern registeredPattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = registeredPattern.matcher(currentPattern);
            // The array is sized to the mask length; unused slots stay null, which
            // stripFilteredCharacters skips and equals never matches. currentPattern must already
            // be set by createMaskWatcher.
            filteredChars = new String[currentPattern.length()];
            int counter = 0;

            while (matcher.find()) {
                filteredChars[counter] = String.valueOf(currentPattern.charAt(matcher.start()));
                ++counter;
            }
        }

        String[] chars;
        int count = (chars = filteredChars).length;
        for (int i = 0; i < count; ++i) {
            if (String.valueOf(character).equals(chars[i])) {
                return true;
            }
        }

        return false;
    }
    public static TextWatcher createMaskWatcher(final String numPattern, final EditText editText) {
        currentPattern = numPattern;
        // Reset so that the separator set is rebuilt from this mask the next time it is used.
        filteredChars = null;
        return new TextWatcher() {
            // Set before each setText so that the change setText itself reports is only recorded
            // in previousText, not formatted again.
            boolean skipNextChange;
            String previousText = "";

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String strippedPhoneNumber = FormattingUtils.stripFilteredCharacters(text.toString());
                String formattingText = "";
                if (skipNextChange) {
                    previousText = strippedPhoneNumber;
                    skipNextChange = false;
                } else if (previousText.equals(strippedPhoneNumber)) {
                    skipNextChange = true;
                    editText.setText(text.toString());
                    editText.setSelection(text.toString().length());
                } else {
                    int counter = 0;
                    // With mask "(ddd) ddd-dddd" and input "5551" following "555", the loop places
                    // "(", "555", ")", " " and "1", then the next slot runs past the input and
                    // ends the loop, giving "(555) 1".
                    for (int i = 0; i < numPattern.length(); ++i) {
                        char value = numPattern.charAt(i);
                        if (value == 'd') {
                            try {
                                formattingText += strippedPhoneNumber.charAt(counter++);
                            } catch (Exception e) {
                                break;
                            }
                        } else if (counter != strippedPhoneNumber.length() || strippedPhoneNumber.length() >= previousText.length()) {
                            formattingText += value;
                        }
                    }

                    if (formattingText.length() > 0) {
                        char lastChar = formattingText.charAt(formattingText.length() - 1);
                        boolean removeIt = false;
                        // When the input length is unchanged, trailing separators are cut off, and
                        // then one more character is removed.
                        while (FormattingUtils.isFilteredCharacter(lastChar) && strippedPhoneNumber.length() == previousText.length()) {
                            formattingText = formattingText.substring(0, formattingText.length() - 1);
                            lastChar = formattingText.charAt(formattingText.length() - 1);
                            removeIt = true;
                        }

                        if (formattingText.length() > 0 && removeIt) {
                            formattingText = formattingText.substring(0, formattingText.length() - 1);
                        }
                    }

                    skipNextChange = true;
                    editText.setText(formattingText);
                    editText.setSelection(formattingText.length());
                }

            }



            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };
    }
}
