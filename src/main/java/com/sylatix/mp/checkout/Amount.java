/*
 * Immutable currency amount that can be passed through a Parcel and is serialized under the names
 * total and currency. The total is held as a double but read back as a long.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An amount in a currency. The merchant gives the total in minor units (1999 for 19.99); the
 * request bodies carry it in major units.
 */
public final class Amount implements Parcelable {

    @SerializedName(name = "total")
    private final double total;

    @SerializedName(name = "currency")
    private final String currency;

    Amount(String currency, double total) {
        this.total = total;
        this.currency = currency;
    }

    /**
     * Widens the long to double with no scaling, so 1999 is stored as 1999.0.
     */
    public Amount(String currencyCode, long total) {
        this(currencyCode, (double) total);
    }

    public long getTotal() {
        // The cast truncates toward zero, so a stored 19.99 would read back as 19.
        return (long) total;
    }

    public String getCurrencyCode() {
        return currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, currency then total, must match the read order in createFromParcel.
        dest.writeString(currency);
        dest.writeDouble(total);
    }

    public static final Creator<Amount> CREATOR = new Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the string is read before the double,
            // matching writeToParcel. The double constructor keeps any fraction.
            return new Amount(source.readString(), source.readDouble());
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
