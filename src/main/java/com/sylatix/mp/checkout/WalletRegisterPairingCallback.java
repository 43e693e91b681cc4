/*
 * Continues checkout on the given presenter after a pairing attempt. On success, it restarts
 * checkout with a model built from walletConfig whose preAuthToken is the pairing transaction id.
 * On failure, it proceeds with the unchanged model, so a pairing error never stops checkout.
 */
package com.sylatix.mp.checkout;

final class WalletRegisterPairingCallback implements ResultCallback<PairingResponse>
{
    final WalletRegisterPresenter controller;
    final WalletViewModel walletConfig;

    WalletRegisterPairingCallback( final WalletRegisterPresenter controller,
                                      final WalletViewModel walletConfig )
    {
        this.controller = controller;
        this.walletConfig = walletConfig;
    }

    @Override
    public void onError( final MasterpassError error )
    {
        controller.startCheckout( walletConfig );
    }

    @Override
    public void onSuccess( final PairingResponse pairingResponse )
    {
        final WalletViewModel.Builder walletConfigBuilder =
                new WalletViewModel.Builder( walletConfig );
        walletConfigBuilder.preAuthToken = pairingResponse.pairingTransactionId;
        controller.startCheckout( walletConfigBuilder.build() );
    }
}
