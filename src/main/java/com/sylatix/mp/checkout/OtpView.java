package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Defines a {@link MvpView} for the one time passcode.
 */
interface OtpView<T> extends MvpView<T> {

  /** Shows an input field style error. */
  void showInlineError();

  /** Update masked text view with masked data. */
  void updateMaskedTextView(String maskedData);

  /**
   * Determines if the user is adding a card.
   *
   * @return Whether adding a card.
   */
  boolean isAddCardFlow();

  /**
   * Determines if the user is in the add payment method flow.
   *
   * @return Whether adding a payment method.
   */
  boolean isAddPaymentFlow();

  /**
   * Navigates to add card.
   *
   * @param paymentCards a list of {@link PaymentCard}.
   * @param secureToken a {@link String} passed on to the next view.
   */
  void navigateToAddCard(List<PaymentCard> paymentCards, String secureToken);

  /**
   * Navigates to the card selector.
   *
   * @param cards a list of {@link PaymentCard} objects.
   * @param secureToken a {@link String} passed on to the next view.
   */
  void navigateToCardSelector(List<PaymentCard> cards, String secureToken);

  /**
   * Shows an error with a message and navigates to the sign in.
   *
   * @param message displays a message.
   */
  void showErrorAndNavigateToSignIn(String message);

  /** Switches back to receiving the OTP after a send attempt. */
  void switchOTPReceiver();

  /** On resend switches text view to display send status. **/
  void switchTextViews();
}
