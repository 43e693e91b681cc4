package com.sylatix.mp.checkout;

/**
 * Outcome hooks for 3DS step-up. Success hands back the token, cvv2 and cart id.
 */
interface StepUp3DSView extends MvpView<ValueHolder> {

	void stepUpFailed();

	void stepUpSuccess(String secureToken, String cvv2, String cartId);

}
