/*
 * Adapts dispatcher results to the merchant's CheckoutCallback. Success passes straight through;
 * an error is rewritten into a localized message naming the wallet app.
 */
package com.sylatix.mp.checkout;

import com.sylatix.mp.checkout.merchant.R;

final class CheckoutDispatcherCallback implements MerchantCheckoutDispatcher.ResultCallback {

	final CheckoutCallback callback;

	final String packageName;

	final CheckoutHandler handler;

	CheckoutDispatcherCallback(CheckoutHandler handler, CheckoutCallback callback, String packageName) {
		this.handler = handler;
		this.callback = callback;
		this.packageName = packageName;
	}

	@Override
	final public void onSuccess() {
		callback.onSuccess();
	}

	@Override
	final public void onError(MasterpassException mpe) {
		String errorMessage = TextCache.getInstance().getString(R.string.error_message_unable_to_checkout);
		// The format string gets the wallet's app label, looked up from packageName through the
		// merchant context. The original error code is kept, but the exception's own message is
		// replaced.
		String message = String.format(errorMessage,
				PackageUtils.getAppLabel(handler.host.merchantConfiguration.getContext(), packageName));
		callback.onError(new MasterpassError(mpe.getErrorCode(), message));
	}
}
