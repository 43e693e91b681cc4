package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import static com.sylatix.mp.checkout.Validate.firstSet;

/**
 * View model of OtpFragment, passed in its arguments under "OTP_KEY": where to send and verify
 * the one-time passcode, the channel it goes by ("email", anything else is by phone), the code typed
 * in, the secure token from sign-in, and the wallet that is stored once the code is verified.
 *
 * Callers fill the builder under several names for one value; these groups are one value each, the
 * first name being the main one: {secureToken, cardSelectorToken}, {preferredLanguage, locale},
 * {deliveryChannel, channel}, {walletName, accountHint}, {checkoutUrl, walletUrl}. The builder also
 * takes sign-in details (attempts, recipient, account, ...) that are not carried further.
 */
final class Otp implements Parcelable {

    final String walletId;
    final String secureToken;
    final String checkoutId;
    final String preferredLanguage;
    final String deliveryChannel;
    final String passcode;
    final String sendUrl;
    final String verifyUrl;
    final String walletName;
    final String signInUrl;
    final String forgotPasswordUrl;
    final String logoUrl;
    final String checkoutUrl;
    final String email;
    final String phoneNumber;
    final String billingAddress;
    final String shippingAddress;

    private Otp(Builder b) {
        walletId = b.walletId;
        secureToken = firstSet(b.secureToken, b.cardSelectorToken);
        checkoutId = b.checkoutId;
        preferredLanguage = firstSet(b.preferredLanguage, b.locale);
        deliveryChannel = firstSet(b.deliveryChannel, b.channel);
        passcode = b.passcode;
        sendUrl = b.sendUrl;
        verifyUrl = b.verifyUrl;
        walletName = firstSet(b.walletName, b.accountHint);
        signInUrl = b.signInUrl;
        forgotPasswordUrl = b.forgotPasswordUrl;
        logoUrl = b.logoUrl;
        checkoutUrl = firstSet(b.checkoutUrl, b.walletUrl);
        email = b.email;
        phoneNumber = b.phoneNumber;
        billingAddress = b.billingAddress;
        shippingAddress = b.shippingAddress;
    }

    private Otp(Parcel in) {
        walletId = in.readString();
        secureToken = in.readString();
        checkoutId = in.readString();
        preferredLanguage = in.readString();
        deliveryChannel = in.readString();
        passcode = in.readString();
        sendUrl = in.readString();
        verifyUrl = in.readString();
        walletName = in.readString();
        signInUrl = in.readString();
        forgotPasswordUrl = in.readString();
        logoUrl = in.readString();
        checkoutUrl = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        billingAddress = in.readString();
        shippingAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(walletId);
        dest.writeString(secureToken);
        dest.writeString(checkoutId);
        dest.writeString(preferredLanguage);
        dest.writeString(deliveryChannel);
        dest.writeString(passcode);
        dest.writeString(sendUrl);
        dest.writeString(verifyUrl);
        dest.writeString(walletName);
        dest.writeString(signInUrl);
        dest.writeString(forgotPasswordUrl);
        dest.writeString(logoUrl);
        dest.writeString(checkoutUrl);
        dest.writeString(email);
        dest.writeString(phoneNumber);
        dest.writeString(billingAddress);
        dest.writeString(shippingAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Otp> CREATOR = new Creator<Otp>() {
        @Override
        public Otp createFromParcel(Parcel in) {
            return new Otp(in);
        }

        @Override
        public Otp[] newArray(int size) {
            return new Otp[size];
        }
    };

    /**
     * Fields left unset stay null (false, 0). Names in one group of the header are the same
     * value; build() keeps the first one set.
     */
    static final class Builder {

        String walletId;
        String secureToken;
        String checkoutId;
        String preferredLanguage;
        String deliveryChannel;
        String passcode;
        String sendUrl;
        String verifyUrl;
        String walletName;
        String signInUrl;
        String forgotPasswordUrl;
        String logoUrl;
        String checkoutUrl;
        String email;
        String phoneNumber;
        String billingAddress;
        String shippingAddress;
        String cardSelectorToken;
        String locale;
        String channel;
        String accountHint;
        String walletUrl;
        int codeLength;
        String recipient;
        String merchantId;
        String pairingId;
        String sessionKey;
        String account;
        String accountType;

        Builder() {
        }

        /** Starts from a copy of the given model. */
        Builder(Otp model) {
            walletId = model.walletId;
            secureToken = model.secureToken;
            checkoutId = model.checkoutId;
            preferredLanguage = model.preferredLanguage;
            deliveryChannel = model.deliveryChannel;
            passcode = model.passcode;
            sendUrl = model.sendUrl;
            verifyUrl = model.verifyUrl;
            walletName = model.walletName;
            signInUrl = model.signInUrl;
            forgotPasswordUrl = model.forgotPasswordUrl;
            logoUrl = model.logoUrl;
            checkoutUrl = model.checkoutUrl;
            email = model.email;
            phoneNumber = model.phoneNumber;
            billingAddress = model.billingAddress;
            shippingAddress = model.shippingAddress;
        }

        final Otp build() {
            return new Otp(this);
        }
    }
}
