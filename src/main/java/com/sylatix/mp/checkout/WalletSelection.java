package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Holds the looked-up account and its type plus the list of wallet models. The list reference is
 * stored as given.
 */
final class WalletSelection
{
    WalletSelection( final String account, final String accountType,
                     final List<WalletSelectionModel> walletList )
    {
        this.account = account;
        this.accountType = accountType;
        wallets = walletList;
    }

    final String account;


    final String accountType;


    final List<WalletSelectionModel> wallets;

}
