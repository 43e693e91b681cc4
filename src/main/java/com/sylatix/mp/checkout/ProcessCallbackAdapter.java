/*
 * Forwards a string result or a MasterpassError, unchanged, to another ResultCallback<String>,
 * carrying the CheckoutApiClient alongside; no value is transformed or filtered.
 */
package com.sylatix.mp.checkout;

final class ProcessCallbackAdapter implements ResultCallback<String> {
    final CheckoutApiClient client;
    final ResultCallback<String> callback;

    ProcessCallbackAdapter(final CheckoutApiClient client, final ResultCallback<String> callback) {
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
