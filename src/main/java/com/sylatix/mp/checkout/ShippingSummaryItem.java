package com.sylatix.mp.checkout;

import android.os.Parcel;

/**
 * A shipping method offered in the order summary (id, label, price in minor units); a wallet app
 * sends the offered ones and the one the shopper selected when shipping changes.
 */
public final class ShippingSummaryItem extends CheckoutSummaryItem {

    private final String id;

    public ShippingSummaryItem(String id, String label, long amount) {
        super(label, amount);
        this.id = id;
    }

    private ShippingSummaryItem(Parcel in) {
        super(in);
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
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
