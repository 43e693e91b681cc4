/*
 * Relays a WalletList result or a MasterpassError to the wrapped ResultCallback<WalletList>
 * without inspecting either, so it receives exactly what the caller delivered.
 */
package com.sylatix.mp.checkout;

final class WalletCallbackAdapter implements ResultCallback<WalletList> {
    final ResultCallback<WalletList> callback;
    final CheckoutApiClient client;

    WalletCallbackAdapter(final CheckoutApiClient client, final ResultCallback<WalletList> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onError(final MasterpassError error) {
        this.callback.onError(error);
    }

    @Override
    public final void onSuccess(final WalletList walletList) {
        this.callback.onSuccess(walletList);
    }
}
