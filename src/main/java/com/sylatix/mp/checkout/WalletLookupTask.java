package com.sylatix.mp.checkout;

/**
 * Pairs the add-card view with the service, so WalletLookupCallback can reach both.
 */
final class WalletLookupTask
{
    final CheckoutView<AddCardViewModel> view;
    final CheckoutService2 service;

    WalletLookupTask( final CheckoutView<AddCardViewModel> view, final CheckoutService2 service )
    {
        this.view = view;
        this.service = service;
    }
}
