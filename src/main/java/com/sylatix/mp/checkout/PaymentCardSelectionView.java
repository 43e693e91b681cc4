/*
 * Declares what a card selection screen must offer besides step-up navigation, rendering its view
 * model and legal document updates: listing cards, dialogs for an empty wallet, expired, deleted
 * or unsupported cards, fingerprint enrollment and authentication, routes to sign-in, password
 * reset and forgotten password, reporting a completed checkout, and queries on the current flow
 * and selected card.
 */
package com.sylatix.mp.checkout;

import java.util.List;

/**
 * View for payment card selection.
 */
interface PaymentCardSelectionView extends StepUpNavigator, MvpView<CardSelectionViewModel>, UpdatedLegalDocsView {

    void restartFragment(final boolean showSnackbarMessage, final boolean clearUsername);

    void navigateToForgotPassword(String url);

    void navigateToSignIn(String email);

    void navigateToSignIn(final SignIn status);

    /**
     * Receives the transaction id, checkout resource URL and pairing transaction id when checkout
     * completes.
     */
    void checkoutCompleted(final String transactionId,
                           final String checkoutResourceUrl,
                           final String pairingTransactionId);

    void showNoCardsInWalletDialog();

    void showCardExpired(final String email, final List<PaymentCard> cards);

    void showCardDeleted(final String newEmail, final List<PaymentCard> cards);

    void showNoSupportedCardsDialog();

    void showDialogToEnrollFingerPrint();

    void showDialogToAuthWithFingerPrint();

    void showStepUpFailedError();

    void showResetPassword();

    void showUserIsNotFoundDialog(String message);

    boolean isFingerPrintAuthFlow();

    boolean isPaymentMethodFlow();

    boolean isDeviceReadyForFpAuthentication();

    PaymentCard getSelectedPaymentCard();

    void renderPaymentCards(List<PaymentCard> cards);
}
