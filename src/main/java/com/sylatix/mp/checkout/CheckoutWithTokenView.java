/*
 * Screen contract for checkout with a token: on top of inherited step-up navigation and view-model
 * access, it declares the navigation, dialog and query calls a presenter uses.
 */
package com.sylatix.mp.checkout;

interface CheckoutWithTokenView extends StepUpNavigator, MvpView<CheckoutWithTokenViewModel> {

    void showSessionExpiredAndNavigateUserBack(String message);

    void navigateToAddCard();

    void showDialogToEnrollFingerPrint();

    void setCheckoutButtonClickable(boolean isButtonClickable);

    void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

    boolean isPaymentMethodFlow();

    void navigateToSignIn(SignIn signIn);

    void showResetPassword();

    void navigateToForgotPassword(String forgotPasswordUrl);

    boolean hasUserSelectedAuthenticationPreference();

    String getPublicKeyForBiometricOptIn();
}
