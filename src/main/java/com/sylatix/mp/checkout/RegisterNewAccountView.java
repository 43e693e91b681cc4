package com.sylatix.mp.checkout;

/**
 * Contract of the new account registration screen: where a registration can lead.
 */
interface RegisterNewAccountView extends StepUpNavigator {

    void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

    void navigateToAccountDetected(String message);
}
