package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Holds the chosen wallet's name and package plus the list of wallet models. The list reference is
 * stored as given.
 */
final class WalletSelection
{
    WalletSelection( final String walletName, final String walletPackageName,
                     final List<WalletSelectionModel> walletList )
    {
        this.walletName = walletName;
        this.walletPackageName = walletPackageName;
        wallets = walletList;
    }

    final String walletName;


    final String walletPackageName;


    final List<WalletSelectionModel> wallets;

}
