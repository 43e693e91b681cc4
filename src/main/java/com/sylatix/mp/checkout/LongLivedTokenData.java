/*
 * Holds a long-lived token whose serialized day counts updateTimestamps turns into absolute
 * epoch-millisecond threshold and expiry times counted from now. isInvalid checks the token and
 * both stored times, and isExpired compares the expiry with now. Run isInvalid first, because
 * isExpired parses the expiry without catching a bad value.
 */
package com.sylatix.mp.checkout;

import java.sql.Timestamp;
import java.util.Calendar;

final class LongLivedTokenData {
    @SerializedName(name = "thresholdTimeInDays")
    private String thresholdTimeInDays;
    @SerializedName(name = "expiryTimeInDays")
    private String expiryTimeInDays;
    @SerializedName(name = "encryptedLongLivedToken")
    String encryptedLongLivedToken;
    String expiryTimestamp;
    String thresholdTimestamp;

    /**
     * An expiry equal to the current millisecond does not yet count as expired.
     */
    static boolean isExpired(LongLivedTokenData longLivedTokenData) {
        Calendar now = Calendar.getInstance();
        Timestamp nowTimestamp = new Timestamp(now.getTimeInMillis());
        Timestamp expiry = new Timestamp(Long.valueOf(longLivedTokenData.expiryTimestamp));
        return expiry.before(nowTimestamp);
    }

    /**
     * True when the stored values fail validation: no token, or a timestamp that is not a number of
     * epoch milliseconds.
     */
    static boolean isInvalid(LongLivedTokenData longLivedTokenData) {
        if (longLivedTokenData.encryptedLongLivedToken == null || longLivedTokenData.encryptedLongLivedToken.isEmpty()) {
            return true;
        }
        try {
            Long.parseLong(longLivedTokenData.thresholdTimestamp);
            Long.parseLong(longLivedTokenData.expiryTimestamp);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    final void updateTimestamps() {
        Calendar thresholdTime = Calendar.getInstance();
        // A missing or non-numeric day count throws NumberFormatException here, before the
        // threshold is written.
        int days = Integer.parseInt(this.thresholdTimeInDays);
        // Field 6 is Calendar.DAY_OF_YEAR, so a value of "30" puts the threshold 30 days past now,
        // rolling over month and year ends.
        thresholdTime.add(6, days);
        this.thresholdTimestamp = String.valueOf(thresholdTime.getTimeInMillis());
        Calendar expiryTime = Calendar.getInstance();
        days = Integer.parseInt(this.expiryTimeInDays);
        expiryTime.add(6, days);
        this.expiryTimestamp = String.valueOf(expiryTime.getTimeInMillis());
    }
}
