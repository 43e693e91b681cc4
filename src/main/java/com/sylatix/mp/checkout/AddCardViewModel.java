/*
 * Plain holder for everything the card forms carry. Its Builder collects values in package-private
 * fields that callers set directly, and the private constructor copies each one into a final
 * field, so a built model does not change. To change a few fields, seed a Builder from an existing
 * model, assign the new values and build again; the original model stays as it was. A field that
 * was never assigned stays null. The copy shares its String and PasswordPolicy references with the
 * model it came from.
 */
package com.sylatix.mp.checkout;

/**
 * View model of the card forms (card-first lookup, add card, new account registration): the card
 * as typed plus the wallet details a card verification returned. Built only through its Builder.
 */
final class AddCardViewModel {

    /**
     * The card as the user typed it, kept as strings; no parsing, range check or validation
     * happens in this class.
     */
    final String firstName, lastName, cardNumber, country, expiryMonth, expiryYear, securityCode, postalCode;
    /**
     * Wallet and registration details that a card verification answer fills, alongside the typed
     * card fields.
     */
    final String walletId, registrationReference, merchantAppInstanceId, extensionPoint, secureToken, nationalId;
    final String merchantCheckoutId, preferredLanguage, clientId;
    /**
     * Wallet presentation data (name, logo, links) and the verification status, held for the
     * screen to show.
     */
    final String walletName, logoUrl, description, privacyPolicyUrl, termsAndConditionsUrl, cardVerificationStatus;
    final String merchantDomainName;
    final PasswordPolicy passwordPolicy;

    /**
     * Each builder field is read once, at construction, so assigning to the builder afterwards
     * does not reach this model.
     */
    private AddCardViewModel(final Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        cardNumber = builder.cardNumber;
        country = builder.country;
        expiryMonth = builder.expiryMonth;
        expiryYear = builder.expiryYear;
        securityCode = builder.securityCode;
        postalCode = builder.postalCode;
        walletId = builder.walletId;
        registrationReference = builder.registrationReference;
        merchantAppInstanceId = builder.merchantAppInstanceId;
        extensionPoint = builder.extensionPoint;
        secureToken = builder.secureToken;
        nationalId = builder.nationalId;
        merchantCheckoutId = builder.merchantCheckoutId;
        preferredLanguage = builder.preferredLanguage;
        clientId = builder.clientId;
        walletName = builder.walletName;
        logoUrl = builder.logoUrl;
        description = builder.description;
        privacyPolicyUrl = builder.privacyPolicyUrl;
        termsAndConditionsUrl = builder.termsAndConditionsUrl;
        cardVerificationStatus = builder.cardVerificationStatus;
        merchantDomainName = builder.merchantDomainName;
        passwordPolicy = builder.passwordPolicy;
    }

    /**
     * Has no setters: callers assign the fields directly, then call build.
     */
    static final class Builder {
        String firstName, lastName, cardNumber, country, expiryMonth, expiryYear, securityCode, postalCode;
        String walletId, registrationReference, merchantAppInstanceId, extensionPoint, secureToken, nationalId;
        String merchantCheckoutId, preferredLanguage, clientId;
        String walletName, logoUrl, description, privacyPolicyUrl, termsAndConditionsUrl, cardVerificationStatus;
        String merchantDomainName;
        PasswordPolicy passwordPolicy;

        Builder() {
        }

        /**
         * Seeds a builder from a model, so a few fields can be changed on a copy.
         */
        Builder(final AddCardViewModel model) {
            // The copy constructor must list every field the model declares; a field left out here
            // would silently come back null in every edited copy.
            firstName = model.firstName;
            lastName = model.lastName;
            cardNumber = model.cardNumber;
            country = model.country;
            expiryMonth = model.expiryMonth;
            expiryYear = model.expiryYear;
            securityCode = model.securityCode;
            postalCode = model.postalCode;
            walletId = model.walletId;
            registrationReference = model.registrationReference;
            merchantAppInstanceId = model.merchantAppInstanceId;
            extensionPoint = model.extensionPoint;
            secureToken = model.secureToken;
            nationalId = model.nationalId;
            merchantCheckoutId = model.merchantCheckoutId;
            preferredLanguage = model.preferredLanguage;
            clientId = model.clientId;
            walletName = model.walletName;
            logoUrl = model.logoUrl;
            description = model.description;
            privacyPolicyUrl = model.privacyPolicyUrl;
            termsAndConditionsUrl = model.termsAndConditionsUrl;
            cardVerificationStatus = model.cardVerificationStatus;
            merchantDomainName = model.merchantDomainName;
            passwordPolicy = model.passwordPolicy;
        }

        /**
         * Each call makes a new model from the current field values, so one builder can produce
         * several models in turn.
         */
        AddCardViewModel build() {
            return new AddCardViewModel(this);
        }
    }
}
