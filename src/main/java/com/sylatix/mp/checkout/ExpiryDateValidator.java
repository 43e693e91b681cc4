package com.sylatix.mp.checkout;

import android.util.Log;

import java.util.Calendar;

final class ExpiryDateValidator implements ValidationRule {

    @Override
    public boolean isValid(String expiryDate) {
        // Expected format is MM/YY
        String[] splitExpiry = expiryDate.split("/");
        // Anything without exactly one slash fails, such as "1225" or "12/25/30".
        if(splitExpiry.length != 2){
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Two-digit years are compared to the four-digit year minus 2000. Calendar.MONTH starts at
        // 0, hence the +1.
        int currentYear = calendar.get(Calendar.YEAR) - 2000;
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        try {
            int year = Integer.parseInt(splitExpiry[1]);
            int month = Integer.parseInt(splitExpiry[0]);
            if (month > 12 || month <= 0) {
                return false;
            }
            // if the year has passed then invalid date
            if (year < currentYear) {
                return false;
            }

            // if it's this year and the month has passed then invalid date
            if (year == currentYear && month < currentMonth) {
                return false;
            }

        } catch (NumberFormatException e) {
            Log.e("DateValidator", e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    }
}
