/*
 * Holds an app package name with its wallet ID and tenant ID, each read from its serialized key.
 */
package com.sylatix.mp.checkout;

final class WalletAppInfo {
    @SerializedName(name = "packageName")
    String packageName;

    @SerializedName(name = "walletId")
    String walletId;

    @SerializedName(name = "tenantId")
    String tenantId;
}
