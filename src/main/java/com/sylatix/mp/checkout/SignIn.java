package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import static com.sylatix.mp.checkout.Validate.firstSet;

/**
 * View model of SignInFragment, passed in its arguments under "SIGN_IN_KEY": the account and
 * password typed in, the wallet signed in to (id, name, logo, sign-in and forgot-password URLs) and
 * the merchant checkout the sign-in belongs to.
 *
 * Callers fill the builder under several names for one value; these groups are one value each,
 * the first name being the main one: wallet id {walletId, platformServicesPublicKey}; sign-in URL
 * {serviceUrl, signInUrl, signInEndpoint, oauthToken, description}; forgot-password URL {forgotPasswordUrl, forgotUrl, cardUrl, walletUrl}; wallet name
 * {walletName, sortId, sortName, walletPartnerName}; logo {walletLogoUrl, logoUrl, issuer}; account
 * {account, userId, accountInfo, accountNumber, username, userName}; account type {accountType,
 * userIdType} ("phone" or "email"); country {country, countryCode, countryName}; pairing {pairingId,
 * pairingToken, pairingRequestToken}; merchant checkout id {checkoutId, merchantCheckoutId}; language
 * {preferredLanguage, locale}. The other builder fields (contact details, merchant data, tokens) are
 * accepted from callers but not carried further.
 */
final class SignIn implements Parcelable {

    final String account;
    final String userId;
    final String accountType;
    final String userIdType;
    final String country;
    final String countryCode;
    final String password;
    final boolean termsAccepted;
    final String walletId;
    final String walletName;
    final String walletLogoUrl;
    final String serviceUrl;
    final String forgotPasswordUrl;
    final String checkoutId;
    final String merchantCheckoutId;
    final String merchantId;
    final String pairingId;
    final String preferredLanguage;
    final String locale;
    final String sessionKey;

    private SignIn(Builder b) {
        account = firstSet(b.account, b.userId, b.accountInfo, b.accountNumber, b.username, b.userName);
        userId = firstSet(b.account, b.userId, b.accountInfo, b.accountNumber, b.username, b.userName);
        accountType = firstSet(b.accountType, b.userIdType);
        userIdType = firstSet(b.accountType, b.userIdType);
        country = firstSet(b.country, b.countryCode, b.countryName);
        countryCode = firstSet(b.country, b.countryCode, b.countryName);
        password = b.password;
        termsAccepted = b.termsAccepted;
        walletId = firstSet(b.walletId, b.platformServicesPublicKey);
        walletName = firstSet(b.walletName, b.sortId, b.sortName, b.walletPartnerName);
        walletLogoUrl = firstSet(b.walletLogoUrl, b.logoUrl, b.issuer);
        serviceUrl = firstSet(b.serviceUrl, b.signInUrl, b.signInEndpoint, b.oauthToken, b.description);
        forgotPasswordUrl = firstSet(b.forgotPasswordUrl, b.forgotUrl, b.cardUrl, b.walletUrl);
        checkoutId = firstSet(b.checkoutId, b.merchantCheckoutId);
        merchantCheckoutId = firstSet(b.checkoutId, b.merchantCheckoutId);
        merchantId = b.merchantId;
        pairingId = firstSet(b.pairingId, b.pairingToken, b.pairingRequestToken);
        preferredLanguage = firstSet(b.preferredLanguage, b.locale);
        locale = firstSet(b.preferredLanguage, b.locale);
        sessionKey = b.sessionKey;
    }

    private SignIn(Parcel in) {
        account = in.readString();
        userId = in.readString();
        accountType = in.readString();
        userIdType = in.readString();
        country = in.readString();
        countryCode = in.readString();
        password = in.readString();
        termsAccepted = in.readByte() != 0;
        walletId = in.readString();
        walletName = in.readString();
        walletLogoUrl = in.readString();
        serviceUrl = in.readString();
        forgotPasswordUrl = in.readString();
        checkoutId = in.readString();
        merchantCheckoutId = in.readString();
        merchantId = in.readString();
        pairingId = in.readString();
        preferredLanguage = in.readString();
        locale = in.readString();
        sessionKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeString(userId);
        dest.writeString(accountType);
        dest.writeString(userIdType);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(password);
        dest.writeByte((byte) (termsAccepted ? 1 : 0));
        dest.writeString(walletId);
        dest.writeString(walletName);
        dest.writeString(walletLogoUrl);
        dest.writeString(serviceUrl);
        dest.writeString(forgotPasswordUrl);
        dest.writeString(checkoutId);
        dest.writeString(merchantCheckoutId);
        dest.writeString(merchantId);
        dest.writeString(pairingId);
        dest.writeString(preferredLanguage);
        dest.writeString(locale);
        dest.writeString(sessionKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignIn> CREATOR = new Creator<SignIn>() {
        @Override
        public SignIn createFromParcel(Parcel in) {
            return new SignIn(in);
        }

        @Override
        public SignIn[] newArray(int size) {
            return new SignIn[size];
        }
    };

    /**
     * Fields left unset stay null (false, 0). Names in one group of the header are the same
     * value; build() keeps the first one set.
     */
    static final class Builder {

        String account;
        String userId;
        String accountType;
        String userIdType;
        String country;
        String countryCode;
        String password;
        boolean termsAccepted;
        String walletId;
        String walletName;
        String walletLogoUrl;
        String serviceUrl;
        String forgotPasswordUrl;
        String checkoutId;
        String merchantCheckoutId;
        String merchantId;
        String pairingId;
        String preferredLanguage;
        String locale;
        String sessionKey;
        String signInUrl;
        String signInEndpoint;
        String oauthToken;
        String description;
        String forgotUrl;
        String cardUrl;
        String walletUrl;
        String sortId;
        String sortName;
        String walletPartnerName;
        String logoUrl;
        String issuer;
        String accountInfo;
        String accountNumber;
        String username;
        String userName;
        String countryName;
        String pairingToken;
        String pairingRequestToken;
        String email;
        String emailAddress;
        String phone;
        String phoneNumber;
        String phoneNumber1;
        String mobileNumber;
        String firstName;
        String lastName;
        String zipCode;
        String merchantName;
        String merchantData;
        String merchantAppInstanceId;
        String clientId;
        String callBackUrl;
        String accessToken;
        String shippingLocationProfile;
        String validationData;
        String consumerWalletId;
        String walletPartnerAccountId;
        String growthProvider;
        String mastercardServicePublicKey;
        String platformServicesPublicKey;
        List<CheckoutLink> legalInfo;

        Builder() {
        }

        /** Starts from a copy of the given model. */
        Builder(SignIn model) {
            account = model.account;
            userId = model.userId;
            accountType = model.accountType;
            userIdType = model.userIdType;
            country = model.country;
            countryCode = model.countryCode;
            password = model.password;
            termsAccepted = model.termsAccepted;
            walletId = model.walletId;
            walletName = model.walletName;
            walletLogoUrl = model.walletLogoUrl;
            serviceUrl = model.serviceUrl;
            forgotPasswordUrl = model.forgotPasswordUrl;
            checkoutId = model.checkoutId;
            merchantCheckoutId = model.merchantCheckoutId;
            merchantId = model.merchantId;
            pairingId = model.pairingId;
            preferredLanguage = model.preferredLanguage;
            locale = model.locale;
            sessionKey = model.sessionKey;
        }

        final SignIn build() {
            return new SignIn(this);
        }
    }
}
