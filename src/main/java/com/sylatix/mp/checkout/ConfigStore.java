/*
 * Storage contract for wallet registration details and payment cards, both keyed by wallet id,
 * with per-wallet and global card deletion.
 */
package com.sylatix.mp.checkout;

import java.util.List;

interface ConfigStore {
    void saveWalletConfig(WalletRegistrationDetails walletConfig);

    WalletRegistrationDetails getWallet(String walletId);

    void savePaymentCards(List<PaymentCard> paymentCards, String walletId);

    List<PaymentCard> getCardsByWallet(String walletId);

    void deleteCardsForWallet(String walletId);

    void deleteWallet(String walletId);

    void deleteAllCards();
}
