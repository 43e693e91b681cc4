/*
 * Loads the card brand list that card-number matching runs against, and holds the brand that
 * matching last found. The constructor fills cardBrandBins once, and CardNumberWatcher later
 * writes matchedBrand here on each match attempt.
 */
package com.sylatix.mp.checkout;

import android.util.Log;

import java.util.List;

import org.json.JSONException;

class CardBrandRepository {
    private static final String tag = CardBrandRepository.class.getSimpleName();
    List<CardBrandInfo> cardBrandBins;
    private AssetProvider assetProvider;
    /**
     * Written by CardNumberWatcher before and during each match attempt. It is null when no brand
     * matched.
     */
    CardBrandInfo matchedBrand;

    CardBrandRepository(AssetProvider assetProvider) {
        this.assetProvider = assetProvider;
        // Non-empty brand data from sdkConfig.cardBrandBins takes precedence. Only otherwise is the
        // bundled defaultcardschema.json asset parsed.
        if (MasterpassCheckout.getInstance().sdkConfig.cardBrandBins != null
                && !MasterpassCheckout.getInstance().sdkConfig.cardBrandBins.isEmpty()) {
            cardBrandBins = MasterpassCheckout.getInstance().sdkConfig.cardBrandBins;
            return;
        }
        try {
            JsonSerializer serializer = new JsonSerializer();

            String config = this.assetProvider.getJsonStringFromAssets("defaultcardschema.json");
            // A null asset string or a JSONException leaves cardBrandBins null, so readers must
            // check for null before iterating.
            if (config != null) {
                CardBinConfig cardBin = serializer.deserialize(CardBinConfig.class, config);
                DefaultCardBrandBin globalConfig = cardBin.globalBin;
                this.cardBrandBins = globalConfig.getCardBrandBins();
            }
        } catch (JSONException e) {
            Log.e(tag, e.getMessage());
        }
    }

}
