package com.sylatix.mp.checkout;

import java.security.PublicKey;
import java.util.List;

/**
 * Mutable state for one checkout session. Only merchantConfiguration is fixed at construction.
 */
final class CheckoutState {
    MasterpassCheckoutRequest checkoutRequest;
    final MasterpassMerchantConfiguration merchantConfiguration;
    List<WalletAppInfo> walletApps;
    int checkoutMode;
    boolean isPaymentMethodSelected;
    GlobalConfig defaultCountry;
    List<String> installedWallets;
    PublicKey publicKey;
    PublicKey walletPublicKey;
    String merchantAppInstanceId;
    AddPaymentMethodRequest paymentMethodRequest;
    UserSetup userSetup;
    boolean mexDefaultCardApprovedStatus;
    List<CardBrandInfo> cardBrandBins;
    boolean walletFetchComplete;
    List<Country> countries;
    String selectedWalletId;
    // The switch config's initialize-pairing flag, which guards initializePairing.
    boolean pairingEnabled;
    String fingerprintEnrollmentData;
    boolean fingerprintEnrolled;
    boolean merchantInitiated;
    PairingResponse pairingResult;
    boolean pairingPending;
    List<String> eligibleWalletIds;
    List<String> authOptions;
    // -1 means no tenant is set.
    int tenantId;
    String pendingCardId;
    boolean addCardFlow;
    // Cleared when the shopper changes the account on the sign-in screen.
    boolean sessionActive;
    // The wallet a registration is for, set when the sign-in screen opens the registration.
    String clientId;
    // Values the MEX requests carry when set; nothing in the library sets them.
    String merchantDomainName;
    String serviceUrl;
    String pairingToken;
    String maskToken;

    CheckoutState(final MasterpassMerchantConfiguration merchantConfiguration) {
        this.merchantConfiguration = merchantConfiguration;
        // -1 means no checkout mode is set yet.
        this.checkoutMode = -1;
        this.tenantId = -1;
    }
}
