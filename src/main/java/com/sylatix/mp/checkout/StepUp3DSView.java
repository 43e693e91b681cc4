package com.sylatix.mp.checkout;

/**
 * Outcome hooks for 3DS step-up. Success hands back the transaction id, the checkout resource URL
 * and the pairing transaction id.
 */
interface StepUp3DSView extends MvpView<ValueHolder> {

	void stepUpFailed();

	void stepUpSuccess(String transactionId, String checkoutResourceUrl, String pairingTransactionId);

}
