/*
 * Starts the registration screen for a checkout by an unrecognized user, or passes any other API
 * name to the fallback strategy. It fills a MexRegistrationInfo from the session, the merchant
 * locale and either the payment method request or the global checkout request. It then puts that
 * info in the intent and launches the activity.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

/**
 * Handles the checkout flow for an unrecognized user.
 */
class UnrecognizedCheckoutHandler extends CheckoutStrategy {

  /** The Constant TAG. */
  private static final String TAG = UnrecognizedCheckoutHandler.class.getSimpleName();

  /** The session. */
  private CheckoutState session;

  /**
   * Instantiates a new unrecognised strategy.
   */
  UnrecognizedCheckoutHandler(CheckoutState session) {
    this.session = session;
  }

  @Override
  final void start(String mexApiName, CheckoutCallback checkoutCallback,
      Bundle bundle) {
    // Other names go to the fallback if one is set. With none, nothing happens and the callback is
    // not called.
    if ("MEX_UNRECOGNIZED_CHECKOUT".equals(mexApiName)) {
      MexRegistrationInfo.MexRegistrationInfoBuilder mexRegistrationInfoBuilder =
          new MexRegistrationInfo.MexRegistrationInfoBuilder();
      Locale locale = session.merchantConfiguration.getLocale();

      // send lightbox intent with added extras
      Intent lightboxIntent =
          new Intent(session.merchantConfiguration.getContext(), MexUnrecognizedActivity.class);

      // for payment method flow pass the session's checkout id
      if (bundle.getBoolean("paymentMethod")) {
        lightboxIntent.putExtra("paymentMethod", true);
        mexRegistrationInfoBuilder.checkoutId = session.paymentMethodRequest.getCheckoutId();
      } else {
        // Outside the payment method flow, the checkout id and merchant user id come from the
        // global SDK configuration. A missing paymentMethod key reads as false.
        MasterpassCheckoutRequest sdkConfigCheckoutRequest =
            MasterpassCheckout.getInstance().sdkConfig.checkoutRequest;
        mexRegistrationInfoBuilder.checkoutId = sdkConfigCheckoutRequest.getCheckoutId();
        mexRegistrationInfoBuilder.merchantUserId = sdkConfigCheckoutRequest.getMerchantUserId();
      }
      mexRegistrationInfoBuilder.maskToken = session.maskToken;
      // For a locale of en_US this gives language en, country code US and culture code en_US. The
      // subdivision repeats the country code.
      mexRegistrationInfoBuilder.language = locale.getLanguage();
      mexRegistrationInfoBuilder.countryCode = locale.getCountry();
      mexRegistrationInfoBuilder.cultureCode = locale.toString();
      mexRegistrationInfoBuilder.merchantName = session.merchantConfiguration.getMerchantName();
      mexRegistrationInfoBuilder.countrySubDivision = locale.getCountry();
      if (session.userSetup != null) {
        mexRegistrationInfoBuilder.userEmail = session.userSetup.email;
        mexRegistrationInfoBuilder.userPhone = session.userSetup.phoneNumber;
      }
      lightboxIntent.putExtra(
          "REGISTRATION_BUNDLE_EXTRA", mexRegistrationInfoBuilder.build());
      // NEW_TASK lets the activity start from a non-activity context such as the application.
      lightboxIntent
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      session.merchantConfiguration.getContext().startActivity(lightboxIntent);
      // Success is reported as soon as the activity is launched, not when registration ends.
      checkoutCallback.onSuccess();
    } else if (fallback != null) {
      fallback.start(mexApiName, checkoutCallback, bundle);
    }
  }
}
