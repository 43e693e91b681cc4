package com.sylatix.mp.checkout;

/**
 * Defines a model view presenter (MVP) view.
 */
interface MvpView<T> extends BaseView {

  /** Shows a network error prompt. */
  void showNetworkError();

  /**
   * Shows an error.
   *
   * @param message A message describing the error.
   */
  void showError(String message);

  /**
   * Navigates to the next step with the previous view's model.
   *
   * @param model The model to pass to the next step.
   */
  void navigateToNext(T model);

  /**
   * Gets the view model.
   *
   * @return The view model.
   */
  T getViewModel();
}
