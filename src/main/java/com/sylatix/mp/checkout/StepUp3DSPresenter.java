/*
 * Presenter that holds the 3DS step-up view and a handled flag.
 */
package com.sylatix.mp.checkout;

final class StepUp3DSPresenter {

	final StepUp3DSView view;

	boolean handled;

	StepUp3DSPresenter(StepUp3DSView view) {
		this.view = view;
	}
}
