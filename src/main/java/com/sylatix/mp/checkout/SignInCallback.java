/*
 * Handles the sign-in service reply for SignInPresenter, using the presenter's fragment, stores
 * and signInData. Every outcome first hides the progress indicator and records an analytics event.
 * A successful reply may stop at the legal documents dialog or the OTP screen. Otherwise it clears
 * stored fingerprint tokens and cards, saves the wallet config and the new cards, and moves on to
 * checkout. An error reply shows a reset-password prompt for a locked account, or else the first
 * error's description.
 */
package com.sylatix.mp.checkout;

import java.util.ArrayList;
import java.util.List;

final class SignInCallback implements NewServiceCallback<LoginResponse, ErrorResponse> {

	final SignInPresenter presenter;

	SignInCallback(SignInPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	final public void onFail(MasterpassError error) {
		presenter.fragment.hideProgress();

        AnalyticsTracker.getInstance().trackSignInService("Failure",error.message());
		// A transport failure shows a generic network error; the error's message goes only to
		// analytics.
		presenter.fragment.showNetworkError();
	}

	@Override
	final public void onResponse(LoginResponse response) {
		StepUp stepUp = response.stepUp;
        AnalyticsTracker.getInstance().trackSignInService("Success",null);

		presenter.fragment.hideProgress();

		// Updated legal documents take priority over step-up. Either one ends handling before any
		// stored state changes.
		if (response.legalDocs != null) {
			presenter.fragment.showUpdatedLegalDocDialog(response.legalDocs);
			return;
		}
		if (stepUp != null) {
			presenter.fragment.navigateToOtp(response);
			return;
		}

		// Old fingerprint tokens and cards are cleared before the new wallet's data is saved, so
		// they do not mix with it.
		presenter.sessionManager.clearFingerprintTokens();

		presenter.configStore.deleteAllCards();

		presenter.sessionManager.setMexStatus("ACTIVE");

		// Uses the signInData captured in submitLogin. The checkout URL comes from the response
		// when it carries endpoints, and from WalletUtils otherwise.
		WalletRegistrationDetails config = new WalletRegistrationDetails(
			presenter.signInData.walletId,
			presenter.signInData.walletName,
				presenter.signInData.serviceUrl,
				presenter.signInData.forgotPasswordUrl,
			presenter.signInData.walletLogoUrl,
			response.walletServerEndpoints != null ? response.walletServerEndpoints.checkoutUrl : WalletUtils.getCheckoutWithPasswordUrl());

        presenter.configStore.saveWalletConfig(config);

		List<PaymentCard> paymentCards = response.paymentCards;
		// A missing card list is saved as an empty one.
		if (paymentCards == null) {
			paymentCards = new ArrayList<>();
		}

        // The wallet id is stored first, and the next line reads it back as the key the cards are
        // saved under.
        presenter.sessionManager.setMexWallet(presenter.signInData.walletId);
        presenter.configStore.savePaymentCards(paymentCards, presenter.sessionManager.getMexWallet());
        presenter.fragment.navigateToCheckoutWithToken(response);
	}

	@Override
	final public void onErrorResponse(ErrorResponse errorResponse) {

		presenter.fragment.hideProgress();

        // Reads only the first entry of errors, so an error reply must carry at least one.
        AnalyticsTracker.getInstance().trackSignInService("Failure",errorResponse.errors.get(0).description);


		// The reason code match ignores case.
		if("AUTH_ACCOUNT_LOCKED".equalsIgnoreCase(errorResponse.errors.get(0).reasonCode)){
			presenter.fragment.showResetPassword();
		}else {
		    presenter.fragment.showError(errorResponse.errors.get(0).description);
        }

	}
}
