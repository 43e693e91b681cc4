/*
 * Holds one wallet choice as a parcelable record, created through its Builder or from a Parcel,
 * and ordered case-insensitively by sortName. The parcel write and read keep the same field order,
 * so a record survives being passed between screens.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Comparable is raw, so compareTo accepts any object and casts it itself.
 */
class WalletSelectionModel implements Parcelable, Comparable {
    String walletId;
    private String displayName;
    private boolean selected;
    private String registrationUrl;
    String signInUrl;
    private String token;
    private String provider;
    private String accountNumber;
    private String expiry;
    String logoUrl;
    private String country;
    private boolean enabled;
    String sortName;
    private String status;
    private int position;
    String forgotPasswordUrl;

    /**
     * Copies every builder field; fields the builder leaves unset become null, false or zero.
     */
    WalletSelectionModel(Builder builder) {
        walletId = builder.walletId;
        displayName = builder.displayName;
        selected = builder.selected;
        registrationUrl = builder.registrationUrl;
        signInUrl = builder.signInUrl;
        token = builder.token;
        provider = builder.provider;
        accountNumber = builder.accountNumber;
        expiry = builder.expiry;
        logoUrl = builder.logoUrl;
        country = builder.country;
        enabled = builder.enabled;
        sortName = builder.sortName;
        status = builder.status;
        position = builder.position;
        forgotPasswordUrl = builder.forgotPasswordUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(walletId);
        parcel.writeString(displayName);
        parcel.writeByte((byte) (selected ? 1 : 0));
        parcel.writeString(registrationUrl);
        parcel.writeString(signInUrl);
        parcel.writeString(token);
        parcel.writeString(provider);
        parcel.writeString(accountNumber);
        parcel.writeString(expiry);
        parcel.writeString(logoUrl);
        parcel.writeString(country);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeString(sortName);
        parcel.writeString(status);
        parcel.writeInt(position);
        parcel.writeString(forgotPasswordUrl);
    }

    /**
     * Fields are set directly by the caller, and build hands the builder to the constructor.
     */
    static final class Builder {
        String walletId;
        String displayName;
        boolean selected;
        String registrationUrl;
        String signInUrl;
        String token;
        String provider;
        String accountNumber;
        String expiry;
        String logoUrl;
        String country;
        boolean enabled;
        String sortName;
        String status;
        int position;
        String forgotPasswordUrl;

        WalletSelectionModel build() {
            return new WalletSelectionModel(this);
        }
    }

    /**
     * Reads in the same order as writeToParcel; any byte other than 0 becomes true.
     */
    protected WalletSelectionModel(final Parcel in) {
        walletId = in.readString();
        displayName = in.readString();
        selected = in.readByte() != 0;
        registrationUrl = in.readString();
        signInUrl = in.readString();
        token = in.readString();
        provider = in.readString();
        accountNumber = in.readString();
        expiry = in.readString();
        logoUrl = in.readString();
        country = in.readString();
        enabled = in.readByte() != 0;
        sortName = in.readString();
        status = in.readString();
        position = in.readInt();
        forgotPasswordUrl = in.readString();
    }

    public static final Creator<WalletSelectionModel> CREATOR = new Creator<WalletSelectionModel>() {
        @Override
        public WalletSelectionModel createFromParcel(Parcel in) {
            return new WalletSelectionModel(in);
        }

        @Override
        public WalletSelectionModel[] newArray(int size) {
            return new WalletSelectionModel[size];
        }
    };

    @Override
    public int compareTo(@NonNull Object o) {
        WalletSelectionModel comparableObject = (WalletSelectionModel) o;
        // Both names are lowercased first, so "Beta" against "alpha" compares "beta" with "alpha"
        // and is positive, placing alpha first; a null sortName throws NullPointerException, and
        // an argument of another type throws ClassCastException.
        return this.sortName.toLowerCase().compareTo(comparableObject.sortName.toLowerCase());
    }
}
