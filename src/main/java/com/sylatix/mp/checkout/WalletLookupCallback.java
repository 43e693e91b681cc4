/*
 * Handles the reply to a wallet lookup made by WalletLookupPresenter, reporting the result to
 * analytics and hiding the presenter view's progress on every path. A transport failure shows the
 * network error, and a server error shows its first description. A success copies the returned
 * wallet details into a new AddCardViewModel seeded from the view's current model, then moves to
 * the next screen.
 */
package com.sylatix.mp.checkout;

final class WalletLookupCallback
        implements NewServiceCallback<WalletLookupResponse, ErrorResponse>
{
    final WalletLookupPresenter lookupTask;

    WalletLookupCallback( final WalletLookupPresenter walletLookupTask )
    {
        lookupTask = walletLookupTask;
    }

    @Override
    public void onFail( final MasterpassError error )
    {
        // A transport failure logs the error message to analytics but shows only the generic
        // network error.
        AnalyticsTracker.getInstance().trackWalletLookup( "Failure", error.message() );
        lookupTask.view.hideProgress();
        lookupTask.view.showNetworkError();
    }

    @Override
    public void onErrorResponse( final ErrorResponse errorResponse )
    {
        // Only the first error's description is used. An empty errors list has none, and the
        // error is shown without one.
        final String description = errorResponse.errors.isEmpty() ? null : errorResponse.errors.get( 0 ).description;
        AnalyticsTracker.getInstance().trackWalletLookup( "Failure", description );
        lookupTask.view.hideProgress();
        lookupTask.view.showError( description );

    }

    @Override
    public void onResponse( final WalletLookupResponse walletLookupResponse )
    {
        AnalyticsTracker.getInstance().trackWalletLookup( "Success" , null );

        lookupTask.view.hideProgress();
        // Eight wallet fields are set on a builder seeded with the current view model, and the
        // built model is handed to navigateToNext.
        final WalletDetails
                walletDetails = walletLookupResponse.walletDetails;
        final AddCardViewModel.Builder addCardViewModelBuilder =
                new AddCardViewModel.Builder( lookupTask.view.getViewModel() );
        addCardViewModelBuilder.walletId = walletDetails.getWalletId();
        addCardViewModelBuilder.walletName = walletDetails.getWalletName();
        addCardViewModelBuilder.logoUrl = walletDetails.getLogoUrl();
        addCardViewModelBuilder.description = walletDetails.getDescription();
        addCardViewModelBuilder.privacyPolicyUrl = walletDetails.getPrivacyPolicyUrl();
        addCardViewModelBuilder.termsAndConditionsUrl = walletDetails.getTermsAndConditionsUrl();
        addCardViewModelBuilder.passwordPolicy = walletDetails.getPasswordPolicyDetails();
        addCardViewModelBuilder.cardVerificationStatus = walletDetails.getCardVerificationStatus();
        lookupTask.view.navigateToNext( addCardViewModelBuilder.build() );

    }
}
