package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of the order summary (label and amount in minor units) that a wallet app sends back
 * when the shopper changes shipping, so the merchant can price the order again.
 */
public class CheckoutSummaryItem implements Parcelable {

    private final String label;
    private final long amount;

    public CheckoutSummaryItem(String label, long amount) {
        this.label = label;
        this.amount = amount;
    }

    protected CheckoutSummaryItem(Parcel in) {
        label = in.readString();
        amount = in.readLong();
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
        dest.writeString(label);
        dest.writeLong(amount);
    }

    public static final Creator<CheckoutSummaryItem> CREATOR = new Creator<CheckoutSummaryItem>() {
        @Override
        public CheckoutSummaryItem createFromParcel(Parcel in) {
            return new CheckoutSummaryItem(in);
        }

        @Override
        public CheckoutSummaryItem[] newArray(int size) {
            return new CheckoutSummaryItem[size];
        }
    };
}
