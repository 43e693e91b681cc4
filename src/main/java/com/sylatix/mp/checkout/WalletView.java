package com.sylatix.mp.checkout;

/**
 * Contract for wallet screens. A screen either moves on to account detection for a wallet or
 * reports a finished checkout.
 */
interface WalletView<T> extends BaseView, MvpView<T>, StepUpNavigator {
    void navigateToAccountDetected(String walletId);

    void checkoutCompleted(String checkoutId, String pairingDataType, String responseDataType);

    void showDialogToEnrollFingerPrint();

    boolean hasUserSelectedAuthenticationPreference();

    boolean isPaymentAdded();

    void setRegisterButtonClickable(boolean clickable);

    void updateCheckoutData(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

    void showStepUpFailedError();
}
