package com.sylatix.mp.checkout;

import java.security.PublicKey;
import java.util.List;

/**
 * Mutable state for one checkout session. Only merchantConfiguration is fixed at construction.
 */
final class CheckoutState {
    MasterpassCheckoutRequest checkoutRequest;
    final MasterpassMerchantConfiguration merchantConfiguration;
    List<WalletAppInfo> walletInfoList;
    int selectedIndex;
    boolean isPaymentMethodSelected;
    GlobalConfig globalConfig;
    List<String> installedPackages;
    PublicKey encPK;
    PublicKey signPK;
    String instanceId;
    AddPaymentMethodRequest addPaymentMethodRequest;
    UserSetup userSetup;
    boolean mexDefaultCardApprovedStatus;
    List<CardBrandInfo> cardList;
    boolean walletFetchComplete;
    List<Country> walletInfos;
    String selectedWalletId;

    CheckoutState(final MasterpassMerchantConfiguration merchantConfiguration) {
        this.merchantConfiguration = merchantConfiguration;
        // -1 means no item is selected yet.
        this.selectedIndex = -1;
    }
}
