package com.sylatix.mp.checkout;

/**
 * Holds the 3DS step-up view and a handled flag.
 */
final class StepUp3DSPresenter {

	final StepUp3DSView listener;

	boolean handled;

	StepUp3DSPresenter(StepUp3DSView listener) {
		this.listener = listener;
	}
}
