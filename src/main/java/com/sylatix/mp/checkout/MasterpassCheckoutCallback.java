package com.sylatix.mp.checkout;

import android.location.Address;
import android.os.Bundle;

import java.util.List;

/**
 * Interface for required implementation to support checkout flow and data for checkout
 */
public interface MasterpassCheckoutCallback {

    /**
     * This returns a {@link MasterpassCheckoutRequest} object to initiate checkout
     * @return MasterpassCheckoutRequest to start checkout flow for this merchant
     */
    MasterpassCheckoutRequest getCheckoutRequest();

    /**
     * When checkout flow is complete this will return a {@link Bundle} to signify a successful
     * checkout
     * @param checkoutResult with required information to provided to the merchant
     */
    void onCheckoutComplete(Bundle checkoutResult);

    /**
     * When there is an error with any part of the checkout flow this method will contain a
     * {@link MasterpassError} object
     * @param error with details about the error
     */
    void onCheckoutError(MasterpassError error);

    /**
     * Returns an updated checkout request for the given summary items, shipping selection and address.
     *
     * @param checkoutSummaryItems checkout summary items
     * @param shippingSummaryItems available shipping summary items
     * @param selectedShippingItem selected shipping summary item
     * @param shippingAddress shipping address
     * @param amount checkout amount
     * @return the updated {@link MasterpassCheckoutRequest}
     */
    MasterpassCheckoutRequest getUpdatedCheckoutData(List<CheckoutSummaryItem> checkoutSummaryItems,
                                                     List<ShippingSummaryItem> shippingSummaryItems,
                                                     ShippingSummaryItem selectedShippingItem,
                                                     Address shippingAddress,
                                                     Amount amount);
}
