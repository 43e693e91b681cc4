/*
 * Request body for a wallet lookup: the card details, the merchant checkout identifier, the
 * preferred language and a wallet id, each held final under its serialized name.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class WalletLookupRequest
{
    WalletLookupRequest( final CardDetails paymentCard, final String merchantCheckoutId,
                              final String language, final String walletId )
    {
        paymentCardDetails = paymentCard;
        checkoutIdentifier = merchantCheckoutId;
        preferredLanguage = language;
        this.walletId = walletId;
        // No constructor argument feeds extensionPoint, so every lookup request carries null
        // there.
        extensionPoint = null;
    }

    @SerializedName( name = "paymentCardDetails" )
    private final CardDetails paymentCardDetails;
    /**
     * The field checkoutIdentifier is serialized as merchantCheckoutIdentifier.
     */
    @SerializedName( name = "merchantCheckoutIdentifier" )
    private final String checkoutIdentifier;
    @SerializedName( name = "preferredLanguage" )
    private final String preferredLanguage;
    @SerializedName( name = "walletId" )
    final String walletId;
    @Element( required = false )
    @SerializedName( name = "extensionPoint" )
    private final Map<String, Object> extensionPoint;

}
