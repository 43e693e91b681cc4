/*
 * Packs the merchant checkout, the shopper's details and what the registration screens gather into
 * one Parcelable, so a screen can pass it on in an activity extra. Values come in only two ways:
 * Builder.build(), which folds each alias group into one value and stores it under every name of
 * the group, and CREATOR, which reads back a parcel written by writeToParcel. The fields are
 * final, so a screen that needs to change something starts Builder(model) from the current model,
 * sets the new values and builds a new model. The Parcel constructor and writeToParcel have to
 * handle all 44 values in the same order.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import static com.sylatix.mp.checkout.Validate.firstSet;

/**
 * Merchant and shopper details carried through the MEX screens in the activity extra
 * "REGISTRATION_BUNDLE_EXTRA": the merchant checkout (checkout id, language and country of the
 * merchant's locale), the shopper's contact details given through
 * MasterpassMerchant.setUserDetails, and what the registration screens collect on the way.
 *
 * Callers fill the builders under several names for one value; these groups are one value each, the
 * first name being the main one: email {email, accountEmail, emailAddress, userEmail}; phone
 * {phoneNumber, phone, mobileNumber, userPhone}; {lastName, surname}; country {country, countryName,
 * countrySubDivision}; lookup {lookupType, verificationType, lookupSource}; {locale, cultureCode}.
 */
final class MexRegistrationInfo implements Parcelable {

    /**
     * Package-private final fields, read directly by the screens; there are no getters.
     */
    final String checkoutId;
    final String merchantId;
    final String language;
    /**
     * Filled from locale, or from cultureCode when locale is not set.
     */
    final String locale;
    final String countryCode;
    /**
     * country and countryName always hold the same value after build(). Example: if only
     * countrySubDivision is "ON", both fields are "ON".
     */
    final String country;
    final String countryName;
    /**
     * email, accountEmail and emailAddress always hold one and the same value, chosen in the order
     * email, accountEmail, emailAddress, userEmail.
     */
    final String email;
    final String accountEmail;
    final String emailAddress;
    final String phoneNumber;
    final String phone;
    final String firstName;
    /**
     * lastName and surname are always equal after build(), and so are phoneNumber and phone.
     */
    final String lastName;
    final String surname;
    final String zipCode;
    final String walletId;
    /**
     * lookupType and lookupSource share one value, taken first from lookupType, then from
     * verificationType, then from lookupSource.
     */
    final String lookupType;
    final String lookupSource;
    final String registrationReference;
    /**
     * The only value that is not a String; it goes through the parcel as a nested Parcelable.
     */
    final PasswordPolicy passwordPolicy;
    final String callBackUrl;
    final String clientId;
    final String pairingRequestToken;
    final String mastercardServicePublicKey;
    final String accessToken;
    final String shippingLocationProfile;
    final String validationData;
    final String oauthToken;
    final String customerWalletId;
    final String growthProvider;
    final String resourceUrl;
    final String merchantData;
    final String termsUrl;
    final String privacyUrl;
    final String description;
    final String packageName;
    final String cardVerificationStatus;
    final String tenantId;
    // The card entered on the lookup screen, for the registration screen.
    final String cardNumber, expiryMonth, expiryYear, securityCode, postalCode;

    /**
     * Each alias is resolved from the builder's raw fields, not from a field assigned just before,
     * so the order of these lines does not matter. Example: with email null, accountEmail "a@x"
     * and userEmail "b@y", all three email fields become "a@x", because accountEmail comes before
     * userEmail in the firstSet list.
     */
    private MexRegistrationInfo(Builder b) {
        checkoutId = b.checkoutId;
        merchantId = b.merchantId;
        language = b.language;
        // The result is stored only under locale; cultureCode has no field in the model.
        locale = firstSet(b.locale, b.cultureCode);
        countryCode = b.countryCode;
        // country and countryName are each worked out with the same firstSet call, so they cannot
        // come out different.
        country = firstSet(b.country, b.countryName, b.countrySubDivision);
        countryName = firstSet(b.country, b.countryName, b.countrySubDivision);
        email = firstSet(b.email, b.accountEmail, b.emailAddress, b.userEmail);
        accountEmail = firstSet(b.email, b.accountEmail, b.emailAddress, b.userEmail);
        emailAddress = firstSet(b.email, b.accountEmail, b.emailAddress, b.userEmail);
        // mobileNumber and userPhone are checked only when phoneNumber and phone are both unset.
        phoneNumber = firstSet(b.phoneNumber, b.phone, b.mobileNumber, b.userPhone);
        phone = firstSet(b.phoneNumber, b.phone, b.mobileNumber, b.userPhone);
        firstName = b.firstName;
        lastName = firstSet(b.lastName, b.surname);
        surname = firstSet(b.lastName, b.surname);
        zipCode = b.zipCode;
        walletId = b.walletId;
        // Example: with lookupType null and verificationType "SMS", both lookupType and
        // lookupSource become "SMS", even if the builder's lookupSource holds something else.
        lookupType = firstSet(b.lookupType, b.verificationType, b.lookupSource);
        lookupSource = firstSet(b.lookupType, b.verificationType, b.lookupSource);
        registrationReference = b.registrationReference;
        passwordPolicy = b.passwordPolicy;
        callBackUrl = b.callBackUrl;
        clientId = b.clientId;
        pairingRequestToken = b.pairingRequestToken;
        mastercardServicePublicKey = b.mastercardServicePublicKey;
        accessToken = b.accessToken;
        shippingLocationProfile = b.shippingLocationProfile;
        validationData = b.validationData;
        oauthToken = b.oauthToken;
        customerWalletId = b.customerWalletId;
        growthProvider = b.growthProvider;
        resourceUrl = b.resourceUrl;
        merchantData = b.merchantData;
        termsUrl = b.termsUrl;
        privacyUrl = b.privacyUrl;
        description = b.description;
        packageName = b.packageName;
        cardVerificationStatus = b.cardVerificationStatus;
        tenantId = b.tenantId;
        cardNumber = b.cardNumber;
        expiryMonth = b.expiryMonth;
        expiryYear = b.expiryYear;
        securityCode = b.securityCode;
        postalCode = b.postalCode;
    }

    /**
     * Used only by CREATOR. It must read in exactly the order writeToParcel writes; moving or
     * adding a field on one side but not the other shifts every later value into the wrong field.
     */
    private MexRegistrationInfo(Parcel in) {
        checkoutId = in.readString();
        merchantId = in.readString();
        language = in.readString();
        locale = in.readString();
        countryCode = in.readString();
        country = in.readString();
        countryName = in.readString();
        email = in.readString();
        accountEmail = in.readString();
        emailAddress = in.readString();
        phoneNumber = in.readString();
        phone = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        surname = in.readString();
        zipCode = in.readString();
        walletId = in.readString();
        lookupType = in.readString();
        lookupSource = in.readString();
        registrationReference = in.readString();
        // The PasswordPolicy class loader is given so the nested Parcelable can be rebuilt when
        // the parcel is read back in the receiving activity.
        passwordPolicy = in.readParcelable(PasswordPolicy.class.getClassLoader());
        callBackUrl = in.readString();
        clientId = in.readString();
        pairingRequestToken = in.readString();
        mastercardServicePublicKey = in.readString();
        accessToken = in.readString();
        shippingLocationProfile = in.readString();
        validationData = in.readString();
        oauthToken = in.readString();
        customerWalletId = in.readString();
        growthProvider = in.readString();
        resourceUrl = in.readString();
        merchantData = in.readString();
        termsUrl = in.readString();
        privacyUrl = in.readString();
        description = in.readString();
        packageName = in.readString();
        cardVerificationStatus = in.readString();
        tenantId = in.readString();
        cardNumber = in.readString();
        expiryMonth = in.readString();
        expiryYear = in.readString();
        securityCode = in.readString();
        postalCode = in.readString();
    }

    /**
     * The order here is the contract with the Parcel constructor. Fields are written after alias
     * folding, so the parcel has no alias-only values such as userEmail or cultureCode.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkoutId);
        dest.writeString(merchantId);
        dest.writeString(language);
        dest.writeString(locale);
        dest.writeString(countryCode);
        dest.writeString(country);
        dest.writeString(countryName);
        dest.writeString(email);
        dest.writeString(accountEmail);
        dest.writeString(emailAddress);
        dest.writeString(phoneNumber);
        dest.writeString(phone);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(surname);
        dest.writeString(zipCode);
        dest.writeString(walletId);
        dest.writeString(lookupType);
        dest.writeString(lookupSource);
        dest.writeString(registrationReference);
        // A null passwordPolicy is written as null and comes back as null.
        dest.writeParcelable(passwordPolicy, flags);
        dest.writeString(callBackUrl);
        dest.writeString(clientId);
        dest.writeString(pairingRequestToken);
        dest.writeString(mastercardServicePublicKey);
        dest.writeString(accessToken);
        dest.writeString(shippingLocationProfile);
        dest.writeString(validationData);
        dest.writeString(oauthToken);
        dest.writeString(customerWalletId);
        dest.writeString(growthProvider);
        dest.writeString(resourceUrl);
        dest.writeString(merchantData);
        dest.writeString(termsUrl);
        dest.writeString(privacyUrl);
        dest.writeString(description);
        dest.writeString(packageName);
        dest.writeString(cardVerificationStatus);
        dest.writeString(tenantId);
        dest.writeString(cardNumber);
        dest.writeString(expiryMonth);
        dest.writeString(expiryYear);
        dest.writeString(securityCode);
        dest.writeString(postalCode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks for this public static CREATOR field by name when it rebuilds the object from
     * an extra.
     */
    public static final Creator<MexRegistrationInfo> CREATOR = new Creator<MexRegistrationInfo>() {
        @Override
        public MexRegistrationInfo createFromParcel(Parcel in) {
            return new MexRegistrationInfo(in);
        }

        @Override
        public MexRegistrationInfo[] newArray(int size) {
            return new MexRegistrationInfo[size];
        }
    };

    /**
     * Fields left unset stay null (false, 0). Names in one group of the header are the same
     * value; build() keeps the first one set.
     */
    static class Builder {

        String checkoutId;
        String merchantUserId;
        String merchantName;
        String merchantId;
        String language;
        String locale;
        String countryCode;
        String country;
        String countryName;
        String email;
        String accountEmail;
        String emailAddress;
        String phoneNumber;
        String phone;
        String firstName;
        String lastName;
        String surname;
        String zipCode;
        String walletId;
        String lookupType;
        String lookupSource;
        String registrationReference;
        PasswordPolicy passwordPolicy;
        String callBackUrl;
        String clientId;
        String pairingRequestToken;
        String mastercardServicePublicKey;
        String accessToken;
        String shippingLocationProfile;
        String validationData;
        String oauthToken;
        String customerWalletId;
        String growthProvider;
        String resourceUrl;
        String merchantData;
        String termsUrl;
        String privacyUrl;
        String description;
        String packageName;
        String cardVerificationStatus;
        String tenantId;
        String userEmail;
        String mobileNumber;
        String userPhone;
        String countrySubDivision;
        String verificationType;
        String cultureCode;
        String accountType;
        String instanceId;
        String maskToken;
        String cardNumber;
        String expiryMonth;
        String expiryYear;
        String securityCode;
        String postalCode;
        String extensionPoint;

        /**
         * Starts empty, so every alias group resolves to null until one of its names is set.
         */
        Builder() {
        }

        /** Starts from a copy of the given model. */
        Builder(MexRegistrationInfo model) {
            // Copies only the values the model keeps. Because the model already holds each alias
            // group's value under every name, build() on this copy gives back the same values;
            // raw-only names such as userEmail or cultureCode stay null here and do not change the
            // result.
            checkoutId = model.checkoutId;
            merchantId = model.merchantId;
            language = model.language;
            locale = model.locale;
            countryCode = model.countryCode;
            country = model.country;
            countryName = model.countryName;
            email = model.email;
            accountEmail = model.accountEmail;
            emailAddress = model.emailAddress;
            phoneNumber = model.phoneNumber;
            phone = model.phone;
            firstName = model.firstName;
            lastName = model.lastName;
            surname = model.surname;
            zipCode = model.zipCode;
            walletId = model.walletId;
            lookupType = model.lookupType;
            lookupSource = model.lookupSource;
            registrationReference = model.registrationReference;
            passwordPolicy = model.passwordPolicy;
            callBackUrl = model.callBackUrl;
            clientId = model.clientId;
            pairingRequestToken = model.pairingRequestToken;
            mastercardServicePublicKey = model.mastercardServicePublicKey;
            accessToken = model.accessToken;
            shippingLocationProfile = model.shippingLocationProfile;
            validationData = model.validationData;
            oauthToken = model.oauthToken;
            customerWalletId = model.customerWalletId;
            growthProvider = model.growthProvider;
            resourceUrl = model.resourceUrl;
            merchantData = model.merchantData;
            termsUrl = model.termsUrl;
            privacyUrl = model.privacyUrl;
            description = model.description;
            packageName = model.packageName;
            cardVerificationStatus = model.cardVerificationStatus;
            tenantId = model.tenantId;
            cardNumber = model.cardNumber;
            expiryMonth = model.expiryMonth;
            expiryYear = model.expiryYear;
            securityCode = model.securityCode;
            postalCode = model.postalCode;
        }

        /**
         * Final, so MexRegistrationInfoBuilder builds in exactly the same way.
         */
        final MexRegistrationInfo build() {
            return new MexRegistrationInfo(this);
        }
    }

    /** The same builder under the name some callers use. */
    static final class MexRegistrationInfoBuilder extends Builder {

        /**
         * Adds no fields or behavior; it starts empty just like Builder().
         */
        MexRegistrationInfoBuilder() {
        }

        /**
         * Starts from a copy of the model, just like Builder(model).
         */
        MexRegistrationInfoBuilder(MexRegistrationInfo model) {
            super(model);
        }
    }
}
