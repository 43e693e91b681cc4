/*
 * Holds one immutable snapshot of the registration form's values, filled in through the nested
 * Builder. Code assembles a Builder field by field and calls build(), and the private constructor
 * copies every Builder field into the matching final field. To change a value, a caller seeds a
 * new Builder from an existing model, sets the fields it needs and builds again. Both copy paths
 * name each field explicitly, so the model, the Builder and both Builder constructors must be kept
 * in step.
 */
package com.sylatix.mp.checkout;

/**
 * The wallet registration form: the shopper's details and card. Every field is final and is
 * copied once from the Builder.
 */
final class WalletViewModel {

    /**
     * These fields are package-private, like most fields here, so classes in this package read
     * them directly instead of through getters.
     */
    final String tenantId, merchantName, packageName, extensionPoint, country;

    final String preAuthToken;

    final boolean isPaymentMethod;

    /**
     * These two are private, unlike the other settings.
     */
    private final String pairingToken, pairingSecret;
    /**
     * The card and account strings are stored as given, with no trimming or format check; for
     * example, an expiryMonth of "9" stays "9" and does not become "09".
     */
    final String merchantCheckoutId, walletId, phoneNumber, securityCode, password, phoneCountryCode, email, nationalId;
    final String firstName, lastName, cardNumber, expiryMonth, expiryYear, preferredLanguage, postalCode, billingAddress, cardVerificationStatus;
    /**
     * Each flag copies the Builder's boolean, so a flag the Builder never set is false.
     */
    final boolean isWebCheckout, isExpressCheckout, isSandbox, expressCheckoutEnabled;

    /**
     * The constructor is private, so Builder.build() is the only way to create a config.
     */
    private WalletViewModel(final Builder builder) {
        // Each assignment reads the Builder when the model is constructed. Changing the Builder
        // afterwards does not alter this model, because strings are immutable and booleans are
        // copied by value.
        this.cardNumber = builder.cardNumber;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.nationalId = builder.nationalId;
        this.isWebCheckout = builder.isWebCheckout;
        this.phoneCountryCode = builder.phoneCountryCode;
        this.phoneNumber = builder.phoneNumber;
        this.email = builder.email;
        this.preAuthToken = builder.preAuthToken;
        this.password = builder.password;
        this.expiryMonth = builder.expiryMonth;
        this.expiryYear = builder.expiryYear;
        this.securityCode = builder.securityCode;
        this.postalCode = builder.postalCode;
        this.cardVerificationStatus = builder.cardVerificationStatus;
        this.billingAddress = builder.billingAddress;
        this.walletId = builder.walletId;
        this.merchantCheckoutId = builder.merchantCheckoutId;
        this.preferredLanguage = builder.preferredLanguage;
        this.isSandbox = builder.isSandbox;
        this.isExpressCheckout = builder.isExpressCheckout;
        this.expressCheckoutEnabled = builder.expressCheckoutEnabled;
        this.tenantId = builder.tenantId;
        this.merchantName = builder.merchantName;
        this.packageName = builder.packageName;
        this.extensionPoint = builder.extensionPoint;
        this.pairingSecret = builder.pairingSecret;
        this.pairingToken = builder.pairingToken;
        this.country = builder.country;
        this.isPaymentMethod = builder.isPaymentMethod;
    }

    /**
     * No field is required and build() does no checks, so unset strings stay null and unset flags
     * stay false.
     */
    static final class Builder {
        String preAuthToken;
        String tenantId;

        String merchantName;

        String packageName;

        String extensionPoint;

        String pairingToken;

        String pairingSecret;
        /**
         * These are plain mutable fields that code in the package sets directly; the Builder has
         * no setter methods and runs no checks.
         */
        String cardNumber, email, firstName, lastName, nationalId, password;
        String phoneCountryCode, phoneNumber, securityCode, merchantCheckoutId, walletId, expiryMonth, expiryYear, preferredLanguage, postalCode, billingAddress, cardVerificationStatus;
        boolean isWebCheckout, isExpressCheckout, isSandbox, expressCheckoutEnabled, isPaymentMethod;
        String country;

        Builder() {
        }

        /**
         * Seeds a builder from an existing config so a few fields can be changed and a new config
         * built. The original config is left unchanged.
         */
        Builder(final WalletViewModel config) {
            // Every model field must be copied here, including the private pairing values, which
            // are readable because Builder is nested. A field left out here would come back null
            // or false in the rebuilt model.
            this.cardNumber = config.cardNumber;
            this.cardVerificationStatus = config.cardVerificationStatus;
            this.isWebCheckout = config.isWebCheckout;
            this.phoneCountryCode = config.phoneCountryCode;
            this.email = config.email;
            this.expiryMonth = config.expiryMonth;
            this.expiryYear = config.expiryYear;
            this.firstName = config.firstName;
            this.expressCheckoutEnabled = config.expressCheckoutEnabled;
            this.lastName = config.lastName;
            this.nationalId = config.nationalId;
            this.billingAddress = config.billingAddress;
            this.merchantCheckoutId = config.merchantCheckoutId;
            this.merchantName = config.merchantName;
            this.tenantId = config.tenantId;
            this.preAuthToken = config.preAuthToken;
            this.password = config.password;
            this.phoneNumber = config.phoneNumber;
            this.postalCode = config.postalCode;
            this.preferredLanguage = config.preferredLanguage;
            this.isExpressCheckout = config.isExpressCheckout;
            this.securityCode = config.securityCode;
            this.isSandbox = config.isSandbox;
            this.packageName = config.packageName;
            this.extensionPoint = config.extensionPoint;
            this.pairingToken = config.pairingToken;
            this.pairingSecret = config.pairingSecret;
            this.walletId = config.walletId;
            this.country = config.country;
            this.isPaymentMethod = config.isPaymentMethod;
        }

        /**
         * Each call returns a new model, so one Builder can produce several models, each holding
         * the values the Builder had at that call.
         */
        final WalletViewModel build() {
            return new WalletViewModel(this);
        }
    }
}
