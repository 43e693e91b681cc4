/*
 * Parcelable holder for OTP step-up data, filled by the annotated JSON names and passed between
 * screens as a Parcel. The Parcel constructor and writeToParcel must keep the same order: method,
 * verify URL, send URL, masked recipient, length.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the details of an OTP step up: the method, the OTP urls,
 * the masked recipient and the code length.
 */
class StepUp implements Parcelable {

    /**
     * The code length is kept as the string received, not parsed to a number.
     */
    @SerializedName(name = "length")
    String length;

    @SerializedName(name = "maskedRecipient")
    String maskedRecipient;

    @SerializedName(name = "method")
    String method;

    @SerializedName(name = "sendOtpUrl")
    private String sendOtpUrl;

    @SerializedName(name = "verifyOtpUrl")
    private String verifyOtpUrl;

    /**
     * Outside code cannot create an empty instance; the Parcel constructor is the other way in.
     */
    private StepUp() {
    }

    protected StepUp(Parcel in) {
        method = in.readString();
        verifyOtpUrl = in.readString();
        sendOtpUrl = in.readString();
        maskedRecipient = in.readString();
        length = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(verifyOtpUrl);
        dest.writeString(sendOtpUrl);
        dest.writeString(maskedRecipient);
        dest.writeString(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<StepUp> CREATOR = new Creator<StepUp>() {
        @Override
        public StepUp createFromParcel(Parcel in) {
            return new StepUp(in);
        }

        @Override
        public StepUp[] newArray(int size) {
            return new StepUp[size];
        }
    };

}
