package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Caches wallet configs and their payment cards, keyed by wallet id.
 */
interface ConfigStore {
    void saveWalletConfig(WalletConfig walletConfig);

    WalletConfig getWalletConfig(String walletId);

    void savePaymentCards(List<PaymentCard> paymentCards, String walletId);

    List<PaymentCard> getPaymentCards(String walletId);

    void removePaymentCard(String paymentCardId);

    void removeWalletConfig(String walletId);

    void clearCache();
}
