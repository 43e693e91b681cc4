/*
 * Wallet preference record filled from JSON through its SerializedName keys. It holds identity,
 * locale, a set of wallet URLs, logos, rank and tags, and moves between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel are a matched pair: they read and write
 * every field in the same fixed sequence, storing booleans as single bytes and the tags as a
 * string list.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

class Preference implements Parcelable {

    /**
     * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<Preference> CREATOR = new Creator<Preference>() {

            @Override
            public Preference createFromParcel(Parcel in) {
                return new Preference(in);
            }

            @Override
            public Preference[] newArray(int size) {
                return new Preference[size];
            }
        };

    @SerializedName(name = "walletId")
    String walletId;

    @SerializedName(name = "walletType")
    String walletType;

    @SerializedName(name = "country")
    private String country;

    @SerializedName(name = "lang")
    private String language;

    @SerializedName(name = "preferred")
    boolean preferred;

    @SerializedName(name = "registrationUrl")
    String registrationUrl;

    @SerializedName(name = "signInUrl")
    String signInUrl;

    @SerializedName(name = "checkoutUrl")
    String checkoutUrl;

    @SerializedName(name = "accountMaintenanceUrl")
    private String accountMaintenanceUrl;

    @SerializedName(name = "forgotPasswordUrl")
    String forgotPasswordUrl;

    @SerializedName(name = "pairingUrl")
    String pairingUrl;

    @SerializedName(name = "logoutUrl")
    String logoutUrl;

    @SerializedName(name = "stepUpFailedUrl")
    String stepUpFailedUrl;

    @SerializedName(name = "logo")
    String logo;

    @SerializedName(name = "smallLogo")
    private String smallLogo;

    @SerializedName(name = "bigLogo")
    private String bigLogo;

    @SerializedName(name = "walletTypeCode")
    String walletTypeCode;

    @SerializedName(name = "connectEnabled")
    boolean connectEnabled;

    @SerializedName(name = "name")
    String name;

    @SerializedName(name = "walletPartnerName")
    String walletPartnerName;

    @SerializedName(name = "rank")
    int rank;

    /**
     * Stays null unless set. Parcel writes a null list as a marker, which createStringArrayList
     * reads back as null.
     */
    @SerializedName(name = "null")
    private List<String> tags = null;

    /**
     * Leaves every field at its default value.
     */
    Preference() {

    }

    /**
     * The order must match writeToParcel exactly. forgotPasswordUrl comes after walletPartnerName
     * here, not in declaration order, and changing either side alone would shift every later
     * field.
     */
    Preference(Parcel in) {
        walletId = in.readString();
        walletType = in.readString();
        country = in.readString();
        language = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for preferred.
        preferred = in.readByte() != 0;
        registrationUrl = in.readString();
        signInUrl = in.readString();
        checkoutUrl = in.readString();
        accountMaintenanceUrl = in.readString();
        pairingUrl = in.readString();
        logoutUrl = in.readString();
        stepUpFailedUrl = in.readString();
        logo = in.readString();
        smallLogo = in.readString();
        bigLogo = in.readString();
        walletTypeCode = in.readString();
        connectEnabled = in.readByte() != 0;
        name = in.readString();
        walletPartnerName = in.readString();
        forgotPasswordUrl = in.readString();
        // Read as an int because writeToParcel writes rank with writeInt.
        rank = in.readInt();
        tags = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor.
        dest.writeString(walletId);
        dest.writeString(walletType);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeByte((byte) (preferred ? 1 : 0));
        dest.writeString(registrationUrl);
        dest.writeString(signInUrl);
        dest.writeString(checkoutUrl);
        dest.writeString(accountMaintenanceUrl);
        dest.writeString(pairingUrl);
        dest.writeString(logoutUrl);
        dest.writeString(stepUpFailedUrl);
        dest.writeString(logo);
        dest.writeString(smallLogo);
        dest.writeString(bigLogo);
        dest.writeString(walletTypeCode);
        dest.writeByte((byte) (connectEnabled ? 1 : 0));
        dest.writeString(name);
        dest.writeString(walletPartnerName);
        // Written after walletPartnerName to match where the constructor reads it.
        dest.writeString(forgotPasswordUrl);
        dest.writeInt(rank);
        dest.writeStringList(tags);
    }

}
