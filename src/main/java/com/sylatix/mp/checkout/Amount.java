package com.sylatix.mp.checkout;

final class Amount {

    @SerializedName(name = "total")
    private final double total;

    @SerializedName(name = "currency")
    private final String currency;

    /**
     * The parameter order is currency then total, the reverse of the field order.
     */
    Amount(String currency, double total) {
        this.total = total;
        this.currency = currency;
    }

}
