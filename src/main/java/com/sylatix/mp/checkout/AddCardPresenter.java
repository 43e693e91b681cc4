package com.sylatix.mp.checkout;

import java.util.Collections;

/**
 * Presenter of the add-card screen. It sends the card to the wallet (POST mex/3/0/addcard) and
 * hands the added card back to the screen, after a 3-D Secure step-up when the issuer asks for one.
 */
final class AddCardPresenter {

    final AddCardView<AddCardViewModel> view;
    final CheckoutApiService checkoutService;
    private final ConfigStore configStore;
    private final PreferencesManager preferences;
    // The added card while its step-up is pending.
    PaymentCardsStepUp selectedCard;
    // The wallet the card was added to, read while the form still holds it (a step-up clears it).
    String walletId;

    AddCardPresenter(final AddCardView<AddCardViewModel> view, final CheckoutApiService checkoutService,
                     final ConfigStore configStore, final PreferencesManager preferences) {
        this.view = view;
        this.checkoutService = checkoutService;
        this.configStore = configStore;
        this.preferences = preferences;
    }

    /**
     * Keeps the added card with the wallet's stored cards and makes it the default card.
     */
    final void completeStepUp(final PaymentCardsStepUp addedCard) {
        configStore.savePaymentCards(Collections.singletonList(addedCard.paymentCardsDetails), walletId);
        preferences.setDefaultPaymentCardId(addedCard.paymentCardsDetails.getId());
        AnalyticsTracker.getInstance().trackAddCardSubmit();
    }

    /**
     * Answers the add-card request. Every outcome hides the progress first.
     */
    static final class AddCardCallback implements NewServiceCallback<PaymentCardsStepUp, ErrorResponse> {

        private final AddCardPresenter presenter;

        AddCardCallback(final AddCardPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onFail(final MasterpassError error) {
            presenter.view.hideProgress();
            presenter.view.showNetworkError();
        }

        @Override
        public void onErrorResponse(final ErrorResponse errorResponse) {
            presenter.view.hideProgress();
            final ErrorDetail error = errorResponse.errors.get(0);
            if ("DUPLICATE_CARD".equalsIgnoreCase(error.reasonCode)) {
                presenter.view.showDuplicateCardErrorDialog();
            } else if ("INVALID_SECURE_TOKEN".equalsIgnoreCase(error.reasonCode)
                    || "SECURE_TOKEN_USAGE_EXCEED".equalsIgnoreCase(error.reasonCode)) {
                presenter.view.showErrorAndNavigateToSignIn(error.description);
            } else {
                presenter.view.showErrorWithReasonCode(error.description);
            }
        }

        @Override
        public void onResponse(final PaymentCardsStepUp response) {
            presenter.view.hideProgress();
            presenter.walletId = presenter.view.getViewModel().walletId;
            // A step-up URL counts as absent when it is null or the text "null".
            if (response.stepUpUrl != null && !"null".equalsIgnoreCase(response.stepUpUrl)) {
                presenter.selectedCard = response;
                presenter.view.navigateForStepUpAuthentication(response.stepUpUrl);
                return;
            }
            presenter.completeStepUp(response);
            presenter.view.navigateToCardSelection(response);
        }
    }
}
