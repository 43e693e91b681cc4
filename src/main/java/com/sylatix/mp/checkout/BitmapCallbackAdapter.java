/*
 * Adapts a ResultCallback<Bitmap> to a NewServiceCallback. On success the bitmap goes to
 * onResponse, and on error the MasterpassError goes to onFail, unchanged in both cases.
 */
package com.sylatix.mp.checkout;

import android.graphics.Bitmap;

final class BitmapCallbackAdapter implements ResultCallback<Bitmap> {
    final NewServiceCallback<Bitmap, ErrorResponse> callback;
    final CheckoutApiClient client;

    BitmapCallbackAdapter(CheckoutApiClient client, NewServiceCallback<Bitmap, ErrorResponse> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onError(MasterpassError error) {
        this.callback.onFail(error);
    }

    @Override
    public final void onSuccess(Bitmap bitmap) {
        this.callback.onResponse(bitmap);
    }
}
