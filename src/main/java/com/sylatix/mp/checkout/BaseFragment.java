package com.sylatix.mp.checkout;

/**
 * Base of the fragments that are their presenter's view.
 *
 * @param <T> the view model of the screen.
 */
abstract class BaseFragment<T> extends MvpFragment<T> implements MvpView<T> {
}
