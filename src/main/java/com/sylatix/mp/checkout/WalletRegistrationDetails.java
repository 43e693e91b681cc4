/*
 * Immutable record of a registered wallet: its id, name and logo, and its sign-in, forgot-password
 * and checkout URLs. WalletRegisterPresenter builds these records and saves them through
 * ConfigStore.
 */
package com.sylatix.mp.checkout;

final class WalletRegistrationDetails
{

    /**
     * Arguments run id, name, sign-in URL, forgot-password URL, logo URL, checkout URL. This order
     * differs from the field declarations below, so positional calls must follow this list.
     */
    WalletRegistrationDetails( final String walletId, final String walletName, final String signInUrl,
                               final String forgotPasswordUrl, final String logoUrl, final String checkoutUrl )
    {
        this.walletId = walletId;
        this.walletName = walletName;
        this.signInUrl = signInUrl;
        this.forgotPasswordUrl = forgotPasswordUrl;
        this.logoUrl = logoUrl;

        this.checkoutUrl = checkoutUrl;
    }

    final String walletId;
    final String signInUrl;
    final String forgotPasswordUrl;
    final String walletName;
    final String logoUrl;

    final String checkoutUrl;

    /**
     * Each value is quoted, so a null field prints as 'null'.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "WalletDetailsForRegistration{" );
        sb.append( "walletId='" ).append( walletId ).append( '\'' );
        sb.append( ",signInUrl='" ).append( signInUrl ).append( '\'' );
        sb.append( ", forgotPasswordUrl='" ).append( forgotPasswordUrl ).append( '\'' );
        sb.append( ", walletName='" ).append( walletName ).append( '\'' );
        sb.append( ", logoUrl='" ).append( logoUrl ).append( '\'' );
        sb.append( ", checkoutUrl='" ).append( checkoutUrl ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
