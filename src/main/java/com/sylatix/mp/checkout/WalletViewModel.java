package com.sylatix.mp.checkout;

/**
 * Immutable checkout settings. Every field is final and is copied once from the Builder.
 */
final class WalletViewModel {

    final String tenantId, walletId, packageName, extensionPoint, customData;

    final String preAuthToken;

    final boolean isDebug;

    /**
     * These two are private, unlike the other settings.
     */
    private final String pairingToken, pairingSecret;
    final String emailAddress, phoneNumber, merchantCountry, locale, amount, merchantOrderId, currencyCode, checkoutId;
    final String apiKey, environment, merchantUrl, callbackUrl, returnUrl, cardholderName, sessionId, billingAddress, shippingAddress;
    final boolean isWebCheckout, isExpressCheckout, isSandbox, isRegistrationEnabled;

    /**
     * The constructor is private, so Builder.build() is the only way to create a config.
     */
    private WalletViewModel(final Builder builder) {
        this.merchantUrl = builder.merchantUrl;
        this.apiKey = builder.apiKey;
        this.environment = builder.environment;
        this.checkoutId = builder.checkoutId;
        this.isWebCheckout = builder.isWebCheckout;
        this.merchantOrderId = builder.merchantOrderId;
        this.merchantCountry = builder.merchantCountry;
        this.currencyCode = builder.currencyCode;
        this.preAuthToken = builder.preAuthToken;
        this.amount = builder.amount;
        this.callbackUrl = builder.callbackUrl;
        this.returnUrl = builder.returnUrl;
        this.locale = builder.locale;
        this.sessionId = builder.sessionId;
        this.shippingAddress = builder.shippingAddress;
        this.billingAddress = builder.billingAddress;
        this.phoneNumber = builder.phoneNumber;
        this.emailAddress = builder.emailAddress;
        this.cardholderName = builder.cardholderName;
        this.isSandbox = builder.isSandbox;
        this.isExpressCheckout = builder.isExpressCheckout;
        this.isRegistrationEnabled = builder.isRegistrationEnabled;
        this.tenantId = builder.tenantId;
        this.walletId = builder.walletId;
        this.packageName = builder.packageName;
        this.extensionPoint = builder.extensionPoint;
        this.pairingSecret = builder.pairingSecret;
        this.pairingToken = builder.pairingToken;
        this.customData = builder.customData;
        this.isDebug = builder.isDebug;
    }

    /**
     * No field is required and build() does no checks, so unset strings stay null and unset flags
     * stay false.
     */
    static final class Builder {
        String preAuthToken;
        String tenantId;

        String walletId;

        String packageName;

        String extensionPoint;

        String pairingToken;

        String pairingSecret;
        String merchantUrl, currencyCode, apiKey, environment, checkoutId, amount;
        String merchantOrderId, merchantCountry, locale, emailAddress, phoneNumber, callbackUrl, returnUrl, cardholderName, sessionId, billingAddress, shippingAddress;
        boolean isWebCheckout, isExpressCheckout, isSandbox, isRegistrationEnabled, isDebug;
        String customData;

        Builder() {
        }

        /**
         * Seeds a builder from an existing config so a few fields can be changed and a new config
         * built. The original config is left unchanged.
         */
        Builder(final WalletViewModel config) {
            this.merchantUrl = config.merchantUrl;
            this.shippingAddress = config.shippingAddress;
            this.isWebCheckout = config.isWebCheckout;
            this.merchantOrderId = config.merchantOrderId;
            this.currencyCode = config.currencyCode;
            this.callbackUrl = config.callbackUrl;
            this.returnUrl = config.returnUrl;
            this.apiKey = config.apiKey;
            this.isRegistrationEnabled = config.isRegistrationEnabled;
            this.environment = config.environment;
            this.checkoutId = config.checkoutId;
            this.billingAddress = config.billingAddress;
            this.emailAddress = config.emailAddress;
            this.walletId = config.walletId;
            this.tenantId = config.tenantId;
            this.preAuthToken = config.preAuthToken;
            this.amount = config.amount;
            this.merchantCountry = config.merchantCountry;
            this.sessionId = config.sessionId;
            this.cardholderName = config.cardholderName;
            this.isExpressCheckout = config.isExpressCheckout;
            this.locale = config.locale;
            this.isSandbox = config.isSandbox;
            this.packageName = config.packageName;
            this.extensionPoint = config.extensionPoint;
            this.pairingToken = config.pairingToken;
            this.pairingSecret = config.pairingSecret;
            this.phoneNumber = config.phoneNumber;
            this.customData = config.customData;
            this.isDebug = config.isDebug;
        }

        final WalletViewModel build() {
            return new WalletViewModel(this);
        }
    }
}
