/*
 * Holds the list of payment cards read from the paymentCardsDetails key of a response.
 */
package com.sylatix.mp.checkout;

import java.util.List;

class PaymentCardsResponse
{

    @SerializedName( name = "paymentCardsDetails" )
    List<PaymentCard> paymentCards;

}
