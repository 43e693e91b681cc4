/*
 * Holds the merchant's library settings in final fields, set through a chained Builder whose
 * build() hands itself to the private constructor. No setter and not build() checks a value:
 * environment is a free String that is not matched against the names listed on its getter, and
 * anything never set comes back as null, or as false for expressCheckoutEnabled. The Context is
 * stored as the object that was passed in, so the configuration keeps that Context for as long as
 * it lives.
 */
package com.sylatix.mp.checkout;

import android.content.Context;

import java.util.Locale;

/**
 * The merchant's settings for the library, built with {@link Builder} and passed to
 * MasterpassMerchant.initialize.
 */
public final class MasterpassMerchantConfiguration {

    private final Context context;
    private final String environment;
    private final Locale locale;
    private final boolean expressCheckoutEnabled;
    private final String merchantName;
    private final String signature;

    /**
     * Reached only from Builder.build(). Later setter calls on the same builder change only
     * configurations built after them.
     */
    private MasterpassMerchantConfiguration(Builder builder) {
        this.context = builder.context;
        this.environment = builder.environment;
        this.locale = builder.locale;
        this.expressCheckoutEnabled = builder.expressCheckoutEnabled;
        this.merchantName = builder.merchantName;
        this.signature = builder.signature;
    }

    public Context getContext() {
        return context;
    }

    /**
     * One of PRODUCTION, SANDBOX, STAGE, STAGE1, STAGE2, STAGE3, ITF, INT, DEV.
     */
    public String getEnvironment() {
        // Comes back exactly as it was set, with no trimming or case change, so "sandbox" and
        // "SANDBOX" stay different strings.
        return environment;
    }

    public Locale getLocale() {
        // Null unless setLocale was called; no default locale is filled in here.
        return locale;
    }

    public boolean isExpressCheckoutEnabled() {
        return expressCheckoutEnabled;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Handed to the wallet app with an app-to-app checkout.
     */
    public String getSignature() {
        // Null unless setSignature was called; it is stored and returned without any change.
        return signature;
    }

    /**
     * Each setter returns this so calls can be chained; calling one twice keeps the last value.
     */
    public static final class Builder {
        private Context context;
        private String environment;
        private Locale locale;
        private boolean expressCheckoutEnabled;
        private String merchantName;
        private String signature;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setExpressCheckoutEnabled(boolean expressCheckoutEnabled) {
            this.expressCheckoutEnabled = expressCheckoutEnabled;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            this.merchantName = merchantName;
            return this;
        }

        public Builder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public MasterpassMerchantConfiguration build() {
            return new MasterpassMerchantConfiguration(this);
        }
    }
}
