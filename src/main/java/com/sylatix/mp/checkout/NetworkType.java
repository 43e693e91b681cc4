package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card network (brand) such as "master" or "visa": the merchant lists the allowed ones in its
 * checkout request, and a wallet app reports the one used.
 */
public final class NetworkType implements Parcelable {

    private final String networkType;

    public NetworkType(String networkType) {
        this.networkType = networkType;
    }

    private NetworkType(Parcel in) {
        networkType = in.readString();
    }

    public String getNetworkType() {
        return networkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
    }

    public static final Creator<NetworkType> CREATOR = new Creator<NetworkType>() {
        @Override
        public NetworkType createFromParcel(Parcel in) {
            return new NetworkType(in);
        }

        @Override
        public NetworkType[] newArray(int size) {
            return new NetworkType[size];
        }
    };
}
