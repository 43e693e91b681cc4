package com.sylatix.mp.checkout;

/**
 * Card-adding screen that can also step up and navigate between flows.
 */
interface AddCardView<T> extends StepUpNavigator, MvpView<T> {
    void navigateToCardSelection(PaymentCardsStepUp paymentCardsStepUp);
    void showErrorWithReasonCode(String reasonCombo);
    void showDuplicateCardErrorDialog();
    void showErrorAndNavigateToSignIn(String result);
    boolean isPaymentMethod();
}
