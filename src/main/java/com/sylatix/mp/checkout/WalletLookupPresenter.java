/*
 * Starts a wallet lookup for the card entered on the add-card view. It shows progress, builds the
 * request from the view model and the SDK's merchant locale, and leaves the reply to a
 * WalletLookupCallback, which reaches the view back through this presenter.
 */
package com.sylatix.mp.checkout;

final class WalletLookupPresenter
{
    final MvpView<AddCardViewModel> view;
    final CheckoutApiService service;

    WalletLookupPresenter( final MvpView<AddCardViewModel> view, final CheckoutApiService service )
    {
        this.view = view;
        this.service = service;
    }

    /**
     * Verifies the card on the form (POST mex/verifycard); WalletLookupCallback hides the progress
     * and moves on with the wallet details found.
     */
    final void onPayByCardClicked()
    {
        view.showProgress();
        final AddCardViewModel viewModel = view.getViewModel();
        final CardDetails card = new CardDetails( viewModel.cardNumber, viewModel.expiryMonth, viewModel.expiryYear,
                viewModel.securityCode, viewModel.postalCode, viewModel.country, null );
        // The locale is sent in its toString form, for example en_US.
        service.lookupWallet( new WalletLookupRequest( card, viewModel.registrationReference,
                MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString(),
                viewModel.extensionPoint ), new WalletLookupCallback( this ) );
    }
}
