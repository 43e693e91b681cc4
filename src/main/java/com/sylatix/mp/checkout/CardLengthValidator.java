/*
 * Accepts a card number when its trimmed length equals any of the allowed lengths. Null input and
 * an empty length list both fail.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * The length Validator.
 */
final class CardLengthValidator implements ValidationRule {

  /** The lengths. */
  private List<Integer> lengths;

  /**
   * The constructor.
   *
   * @param lengths the lengths
   */
  CardLengthValidator(@NonNull List<Integer> lengths) {
    this.lengths = lengths;
  }

  @Override
  public final boolean isValid(String input) {
    if (input != null) {
      for (int length : lengths) {
        // Trimming means "4111 " counts as length 4.
        if (input.trim().length() == length) {
          return true;
        }
      }
    }
    return false;
  }
}
