/*
 * Represents a saved payment card: its id, masked number, expired flag and card network. It is
 * read from JSON under the names in its SerializedName annotations and passed between screens as a
 * Parcelable. The nested NetworkDetails holds the network name and code and is parcelled inside
 * the card.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
class PaymentCard implements Parcelable {
    @SerializedName(name = "id")
    private String id;

    @SerializedName(name = "maskedAccountNumber")
    private String maskedAccountNumber;

    @SerializedName(name = "expired")
    private boolean expired;

    @SerializedName(name = "networkDetails")
    private NetworkDetails networkDetails;

    /**
     * Leaves every field at its default value; it can be called only from inside the class or
     * through reflection.
     */
    private PaymentCard() {

    }

    /**
     * OtpFragment uses this to build a card from the add-card result extras.
     */
    PaymentCard(String id, String maskedAccountNumber, NetworkDetails networkDetails, boolean expired) {
        this.id = id;
        this.maskedAccountNumber = maskedAccountNumber;
        this.networkDetails = networkDetails;
        this.expired = expired;
    }

    String getId() {
        return this.id;
    }

    String getMaskedAccountNumber() {
        return this.maskedAccountNumber;
    }

    NetworkDetails getNetworkDetails() {
        return this.networkDetails;
    }

    boolean isExpired() {
        return this.expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, masked number, network details, then expired; the Parcel constructor must
        // read in this same order.
        dest.writeString(this.id);
        dest.writeString(this.maskedAccountNumber);
        dest.writeParcelable(this.networkDetails, flags);
        // True is written as 1; the reader treats any nonzero byte as expired.
        dest.writeByte(this.expired ? (byte) 1 : (byte) 0);
    }

    protected PaymentCard(Parcel in) {
        this.id = in.readString();
        this.maskedAccountNumber = in.readString();
        // The NetworkDetails class loader is needed to find its CREATOR when the nested object is
        // read.
        this.networkDetails = in.readParcelable(NetworkDetails.class.getClassLoader());
        this.expired = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PaymentCard> CREATOR = new Parcelable.Creator<PaymentCard>() {
        @Override
        public PaymentCard createFromParcel(Parcel source) {
            return new PaymentCard(source);
        }

        @Override
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }
    };

    /**
     * Card network name and code; OtpFragment fills them from the CARD_NAME and CARD_BRAND_CODE
     * extras.
     */
    static class NetworkDetails implements Parcelable {
        @SerializedName(name = "name")
        String name;

        @SerializedName(name = "code")
        String code;

        private NetworkDetails() {

        }

        NetworkDetails(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name and then code, the order the Parcel constructor reads them back.
            dest.writeString(this.name);
            dest.writeString(this.code);
        }

        protected NetworkDetails(Parcel in) {
            this.name = in.readString();
            this.code = in.readString();
        }

        public static final Parcelable.Creator<NetworkDetails> CREATOR = new Parcelable.Creator<NetworkDetails>() {
            @Override
            public NetworkDetails createFromParcel(Parcel source) {
                return new NetworkDetails(source);
            }

            @Override
            public NetworkDetails[] newArray(int size) {
                return new NetworkDetails[size];
            }
        };
    }
}
