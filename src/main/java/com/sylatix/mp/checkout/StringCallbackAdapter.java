/*
 * Passes each onSuccess string and each onError MasterpassError straight through to the wrapped
 * ResultCallback<String>; both paths are one-line forwards with nothing added.
 */
package com.sylatix.mp.checkout;

final class StringCallbackAdapter implements ResultCallback<String> {
    final ResultCallback<String> callback;
    final CheckoutApiClient client;

    StringCallbackAdapter(final CheckoutApiClient client, final ResultCallback<String> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onError(final MasterpassError error) {
        this.callback.onError(error);
    }

    @Override
    public final void onSuccess(final String result) {
        this.callback.onSuccess(result);
    }
}
