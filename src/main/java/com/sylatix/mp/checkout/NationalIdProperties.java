/*
 * Holds a market's national ID rules, filled by field name through SerializedName. @Keep stops
 * shrinking from renaming the fields, so the mapping still matches the data.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class NationalIdProperties {

  @SerializedName(name = "isNationalIDRequired")
  private boolean isNationalIDRequired;

  @SerializedName(name = "nationalIDRegex")
  private String nationalIDRegex;

  @SerializedName(name = "nationalIDFormat")
  private String nationalIDFormat;

  boolean isNationalIDRequired() {
    return isNationalIDRequired;
  }

  String getNationalIDRegex() {
    return nationalIDRegex;
  }

  String getNationalIDFormat() {
    return nationalIDFormat;
  }
}
