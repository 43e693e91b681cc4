package com.sylatix.mp.checkout;

/**
 * View model of the card selection screen (CheckoutWithPasswordFragment): what the shopper chose
 * and typed, read by CheckoutWithPasswordPresenter when it checks out.
 */
final class CardSelectionViewModel {
    /**
     * The MEX wallet id of the signed-in shopper.
     */
    final String walletId;
    /**
     * Null when the fingerprint replaces the password.
     */
    final String password;
    /**
     * Id of the selected card; null while no card is selected.
     */
    final String selectedCardId;
    final String preferredLanguage;
    final MexRegistrationInfo mexRegistrationInfo;
    final boolean termsAndConditionsAccepted;
    /**
     * The express checkout switch: pair the wallet with this merchant.
     */
    final boolean pairingRequested;
    final boolean enrollFingerprint;

    CardSelectionViewModel(String walletId, String password, String selectedCardId, String preferredLanguage,
                       MexRegistrationInfo mexRegistrationInfo, boolean termsAndConditionsAccepted,
                       boolean pairingRequested, boolean enrollFingerprint) {
        this.walletId = walletId;
        this.password = password;
        this.selectedCardId = selectedCardId;
        this.preferredLanguage = preferredLanguage;
        this.mexRegistrationInfo = mexRegistrationInfo;
        this.termsAndConditionsAccepted = termsAndConditionsAccepted;
        this.pairingRequested = pairingRequested;
        this.enrollFingerprint = enrollFingerprint;
    }
}
