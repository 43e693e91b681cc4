/*
 * Wire shape of a wallet list reply: the wallets array.
 */
package com.sylatix.mp.checkout;

import java.util.List;

class WalletList {

    @SerializedName(name = "wallets")
    List<WalletInfo> wallets;
}
