/*
 * Drives the sign-in screen. submitLogin reads the fragment's view model, builds a LoginRequest
 * and sends it with a SignInCallback, which reports back through this presenter's fragment, stores
 * and signInData. forgotPassword records an analytics click and opens the view model's
 * forgot-password URL.
 */
package com.sylatix.mp.checkout;

final class SignInPresenter {

	final SignInFragment fragment;

	private final CheckoutApiService loginService;

	final ConfigStore configStore;

	final PreferencesManager sessionManager;

    /**
     * Set by submitLogin before the request is sent and read by SignInCallback when the reply
     * arrives. It is null until the first submit.
     */
    SignIn signInData;

	SignInPresenter(SignInFragment fragment, CheckoutApiService loginService, ConfigStore configStore, PreferencesManager sessionManager) {
		this.fragment = fragment;
		this.loginService = loginService;
		this.configStore = configStore;
		this.sessionManager = sessionManager;
	}

	final void submitLogin() {

		// Outside the add-card flow, the shared checkout session is reset for the current wallet
		// before signing in.
		if (!fragment.isAddCardFlow()) {
			MasterpassCheckout.getInstance().resetSession(sessionManager.getMexWallet());
		}
		fragment.showProgress();

        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.login.init", null);
        event.addValue("merchant.action.name", "Login Submit");
        event.addValue("merchant.action.type", "Sign-In");
        analyticsTracker.analyticsManager.track(event);

		// Captures the form so that the callback later sees the same values that were sent.
		signInData = fragment.getViewModel();
		LoginRequest request = new LoginRequest();
		UserCredentials credentials = new UserCredentials();
		// userIdType "phone" sends phone details. Any other value, null included, sends userId as
		// the email.
		if ("phone".equals(signInData.userIdType)) {
			// The phone code of the country is sent, as registration sends it.
			credentials.phoneDetails = new PhoneDetails(
					WalletUtils.getPhoneCountryCode(signInData.countryCode),
					signInData.userId);
		} else {
			credentials.email = signInData.userId;
		}
		credentials.password = signInData.password;
		request.userDetails = credentials;
		request.merchantCheckoutIdentifier = signInData.merchantCheckoutId;
		// The app instance id comes from the SDK configuration, not from the form.
		request.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
		request.preferredLanguage = signInData.preferredLanguage;
		request.walletId = signInData.walletId;
		request.termsAndConditionsAccepted = signInData.termsAccepted;

		// The request goes to the view model's serviceUrl. The callback holds this presenter so it
		// can update the fragment and the stores.
		loginService.login(request, fragment.getViewModel().serviceUrl, new SignInCallback(this));
	}

	final void forgotPassword() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
        event.addValue("merchant.action.name", "Forgot Password");
        event.addValue("merchant.action.type", "Sign-In");
        analyticsTracker.analyticsManager.track(event);
		fragment.navigateToForgotPassword(fragment.getViewModel().forgotPasswordUrl);
	}
}
