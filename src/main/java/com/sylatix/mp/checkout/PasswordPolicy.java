/*
 * Holds password rules (a complexity level, length bounds and the kinds of characters required)
 * and carries them between Android components as a Parcelable.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

class PasswordPolicy implements Parcelable {

    int minimumComplexity;
    int minimumLength;
    int maximumLength;
    boolean requireLowercaseCharacters;
    boolean requireNumbers;
    boolean requireSymbols;

    PasswordPolicy() {

    }

    @Override
    public String toString() {
        return "PasswordPolicy{" +
                "require_lowercase_characters=" + requireLowercaseCharacters +
                ", require_uppercase_characters=" + requireNumbers +
                ", minimum_password_length=" + minimumLength +
                ", require_numbers=" + requireNumbers +
                ", require_symbols=" + requireSymbols +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three ints, then three bytes in the order lowercase, symbols, numbers. The Parcel
        // constructor reads in the same order, so the two must change together.
        dest.writeInt(this.minimumComplexity);
        dest.writeInt(this.minimumLength);
        dest.writeInt(this.maximumLength);
        // True is written as 1 and false as 0; on reading, any nonzero byte counts as true.
        dest.writeByte(requireLowercaseCharacters ? (byte) 1 : (byte) 0);
        dest.writeByte(requireSymbols ? (byte) 1 : (byte) 0);
        dest.writeByte(requireNumbers ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a policy from a Parcel by reading the fields in exactly the order writeToParcel
     * wrote them.
     */
    PasswordPolicy(Parcel in) {
        minimumComplexity = in.readInt();
        minimumLength = in.readInt();
        maximumLength = in.readInt();
        requireLowercaseCharacters = in.readByte() != 0;
        requireSymbols = in.readByte() != 0;
        requireNumbers = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, or arrays of them, from a
     * Parcel.
     */
    public static final Creator<PasswordPolicy> CREATOR = new Creator<PasswordPolicy>() {
        @Override
        public PasswordPolicy createFromParcel(Parcel source) {
            return new PasswordPolicy(source);
        }

        @Override
        public PasswordPolicy[] newArray(int size) {
            return new PasswordPolicy[size];
        }
    };
}
