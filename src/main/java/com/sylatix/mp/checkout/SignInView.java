package com.sylatix.mp.checkout;

/**
 * Contract of the sign in screen: the steps a login can lead to, plus the updated legal documents
 * prompts.
 *
 * @param <T> the view model of the screen.
 */
interface SignInView<T> extends MvpView<T>, UpdatedLegalDocsView {

    void navigateToForgotPassword(String url);

    void navigateToOtp(LoginResponse response);

    void navigateToRegister();

    void showResetPassword();

    void navigateToCheckoutWithToken(LoginResponse response);
}
