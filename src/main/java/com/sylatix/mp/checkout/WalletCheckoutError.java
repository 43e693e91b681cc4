/*
 * Holds an immutable error code and message, parcelled so a wallet app can pass them in a bundle.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error a wallet app reports when it interrupts a checkout, sent in its bundle under
 * "WalletCheckoutError". No error there means the shopper simply cancelled.
 */
public final class WalletCheckoutError implements Parcelable {

    private final int errorCode;
    private final String errorMessage;

    public WalletCheckoutError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Reads the int and then the string, in the order writeToParcel writes them. Changing either
     * order without the other mixes up the fields.
     */
    private WalletCheckoutError(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors, only an int and a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    public static final Creator<WalletCheckoutError> CREATOR = new Creator<WalletCheckoutError>() {
        @Override
        public WalletCheckoutError createFromParcel(Parcel in) {
            return new WalletCheckoutError(in);
        }

        @Override
        public WalletCheckoutError[] newArray(int size) {
            return new WalletCheckoutError[size];
        }
    };
}
