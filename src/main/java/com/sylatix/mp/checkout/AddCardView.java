/*
 * Add-card screen contract that adds card-selection or sign-in navigation, error dialogs and a
 * payment-method query to step-up navigation.
 */
package com.sylatix.mp.checkout;

interface AddCardView<T> extends StepUpNavigator, MvpView<T> {
    void navigateToCardSelection(PaymentCardsStepUp paymentCardsStepUp);
    void showErrorWithReasonCode(String message);
    void showDuplicateCardErrorDialog();
    void showErrorAndNavigateToSignIn(String message);
    boolean isPaymentMethod();
}
