package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

/**
 * Root of the card schema (default-card-schema.json and the defaultcardschema.json asset).
 */
@Keep
final class CardBinConfig {
    @SerializedName(name = "globalBin")
    DefaultCardBrandBin globalBin;
}
