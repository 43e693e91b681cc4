package com.sylatix.mp.checkout;

/**
 * Validates a credit card number (String type) using Luhn's Algorithm.
 *
 */
final class LuhnValidator implements ValidationRule {

    private String cardNumber;
    private int digit;

    /**
     * Constructor for LuhnValidator
     * @param cardNumber payment card number
     */
    LuhnValidator(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isValid(String data) {
        int sum = 0;
        boolean alternate = false;

        // Walks the digits right to left, doubling every second one. E.g. "79927398713" sums to
        // 70, which is valid.
        for (int i = data.length() - 1; i >= 0; i--) {
            // Input must be digits only; getNumericValue gives -1 for a space or dash, which
            // shifts the sum.
            digit = Character.getNumericValue(data.charAt(i));
            if (alternate) {
                /*
                 * starting at the rightmost digit, every 2nd digit must have multiplied by 2
                 */
                digit *= 2;
                // Subtracting 9 equals adding the two digits: 8*2=16, and 1+6=7=16-9.
                if (digit > 9) {
                    /*
                     * if multiplying by 2 results in a double-digit number,
                     * then add up the individual digits
                     */
                    digit -= 9;
                }
            }
            /*
             * the card number is valid when the total is a multiple of 10 (i.e. mod 10 == 0)
             */
            sum += digit;

            alternate = !alternate;
        }

        return (sum % 10 == 0);
    }
}
