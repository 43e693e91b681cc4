/*
 * Reply to the register-and-checkout call, read under its serialized names: the stored card and
 * wallet details, the pairing and transaction ids, the checkout resource URL, the server endpoints
 * and the step-up URL.
 */
package com.sylatix.mp.checkout;

class WalletRegisterResponse
{
    @SerializedName( name = "walletAccountStatus" )
    private String walletAccountStatus;

    /**
     * Here the paymentCardsDetails key maps to a single card, whereas PaymentCardsResponse reads
     * the same key as a list.
     */
    @SerializedName( name = "paymentCardsDetails" )
    PaymentCard paymentCard;

    @SerializedName( name = "walletDetails" )
    WalletDetailsForRegistration walletDetails;

    @SerializedName( name = "pairingTransactionId" )
    String pairingTransactionId;

    @SerializedName( name = "transactionId" )
    String transactionId;

    @SerializedName( name = "checkoutResourceUrl" )
    String checkoutResourceUrl;

    @SerializedName( name = "walletServerEndpoints" )
    CheckoutUrls walletServerEndpoints;

    @SerializedName( name = "stepUpUrl" )
    String stepUpUrl;

    @SerializedName( name = "mexBiometricResponse" )
    LongLivedTokenData biometricResponse;

    /**
     * Prints only the account status, card, wallet details and step-up URL. The ids, the resource
     * URL, the endpoints and the biometric data are left out.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "WalletRegisterResponse{" );
        sb.append( "walletAccountStatus=" ).append( walletAccountStatus );
        sb.append( ", paymentCard=" ).append( paymentCard );
        sb.append( ", walletDetails=" ).append( walletDetails );
        sb.append( ", stepUpUrl=" ).append( stepUpUrl );
        sb.append( '}' );
        return sb.toString();
    }
}
