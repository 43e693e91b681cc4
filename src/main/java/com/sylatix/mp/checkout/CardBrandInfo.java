package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One card brand of the card schema: its id, the BIN pattern matched against the first six
 * digits, the full-number pattern, the allowed number lengths and the CVC length.
 */
@Keep
final class CardBrandInfo {
    @SerializedName(name = "brandId")
    String brandId;

    @SerializedName(name = "pattern")
    String pattern;

    @SerializedName(name = "patterns")
    String patterns;

    @SerializedName(name = "accountNumberLengths")
    List<Integer> accountNumberLengths;

    @SerializedName(name = "cvcLength")
    int cvcLength;
}
