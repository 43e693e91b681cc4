package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping method offered in the order summary (id, label, price in minor units); a wallet app
 * sends the offered ones and the one the shopper selected when shipping changes.
 */
public final class ShippingSummaryItem implements Parcelable {

    private final String id;
    private final String label;
    private final long amount;

    public ShippingSummaryItem(String id, String label, long amount) {
        this.id = id;
        this.label = label;
        this.amount = amount;
    }

    private ShippingSummaryItem(Parcel in) {
        id = in.readString();
        label = in.readString();
        amount = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeLong(amount);
    }

    public static final Creator<ShippingSummaryItem> CREATOR = new Creator<ShippingSummaryItem>() {
        @Override
        public ShippingSummaryItem createFromParcel(Parcel in) {
            return new ShippingSummaryItem(in);
        }

        @Override
        public ShippingSummaryItem[] newArray(int size) {
            return new ShippingSummaryItem[size];
        }
    };
}
