/*
 * Holds the wallet details read from a lookup response; toString prints them as
 * WalletLookupResponse{walletDetails=...}.
 */
package com.sylatix.mp.checkout;

class WalletLookupResponse
{

    @SerializedName( name = "walletDetails" )
    WalletDetails walletDetails;

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "WalletLookupResponse{" );
        sb.append( "walletDetails=" ).append( this.walletDetails );
        sb.append( '}' );
        return sb.toString();
    }
}
