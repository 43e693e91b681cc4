package com.sylatix.mp.checkout;

/**
 * Contract for wallet screens. A screen either moves on to account detection or reports a
 * finished checkout.
 */
interface WalletView<T> extends BaseView, MvpView<T>, StepUpNavigator {
    void navigateToAccountDetected(String reasonCode);

    void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

    void showDialogToEnrollFingerPrint();

    boolean hasUserSelectedAuthenticationPreference();

    boolean isPaymentMethodFlow();

    void setRegisterButtonClickable(boolean clickable);

    void updateCheckoutData(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

    void showStepUpFailedError();
}
