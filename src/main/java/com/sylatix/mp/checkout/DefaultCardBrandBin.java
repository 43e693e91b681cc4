/*
 * Holds the card brand BIN list read from the JSON key "cardBrandBins". The getter returns that
 * list as it is.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

import java.util.List;

@Keep
final class DefaultCardBrandBin {

    @SerializedName(name = "cardBrandBins")
    private List<CardBrandInfo> cardBrandBins;

    final List<CardBrandInfo> getCardBrandBins() {
        return cardBrandBins;
    }
}
