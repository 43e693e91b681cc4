/*
 * Registration wallet data, filled by the annotated JSON names and carried between screens as a
 * Parcel. The Parcel constructor and writeToParcel share one field order: name, login URL,
 * activate URL, logo URL, checkout URL. A change to either must be made in both, or values would
 * be read into the wrong fields.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Details of the masterpass wallet used for performing a registration.
 */
class WalletDetailsForRegistration implements Parcelable {


    /**
     * The platform uses this to rebuild instances from a Parcel; newArray returns an array of
     * nulls.
     */
    public static final Creator<WalletDetailsForRegistration> CREATOR = new Creator<WalletDetailsForRegistration>() {
        @Override
        public WalletDetailsForRegistration createFromParcel(Parcel in) {
            return new WalletDetailsForRegistration(in);
        }

        @Override
        public WalletDetailsForRegistration[] newArray(int size) {
            return new WalletDetailsForRegistration[size];
        }
    };
    @SerializedName(name = "walletName")
    String walletName;
    @SerializedName(name = "logoUrl")
    String logoUrl;
    @SerializedName(name = "loginUrl")
    private String loginUrl;
    @SerializedName(name = "activateUrl")
    private String activateUrl;
    @SerializedName(name = "checkoutUrl")
    private String checkoutUrl;

    /**
     * Only the class itself can create an empty instance; the Parcel constructor is the other way
     * in.
     */
    private WalletDetailsForRegistration() {
    }

    protected WalletDetailsForRegistration(Parcel in) {
        walletName = in.readString();
        loginUrl = in.readString();
        activateUrl = in.readString();
        logoUrl = in.readString();
        checkoutUrl = in.readString();
    }

    /**
     * Prints every field, including all the URLs.
     */
    @Override
    public String toString() {
        return "WalletDetailsForRegistration{" +
                "loginUrl='" + loginUrl + '\'' +
                ", activateUrl='" + activateUrl + '\'' +
                ", walletName='" + walletName + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", checkoutUrl='" + checkoutUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(walletName);
        dest.writeString(loginUrl);
        dest.writeString(activateUrl);
        dest.writeString(logoUrl);
        dest.writeString(checkoutUrl);
    }
}
