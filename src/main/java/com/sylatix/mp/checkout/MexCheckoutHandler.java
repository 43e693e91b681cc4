/*
 * Launches the recognized-shopper MEX screen for the MEX_RECOGNIZED_CHECKOUT flow and passes every
 * other flow type to the next strategy in the chain. It fills a MexRegistrationInfo from the
 * merchant configuration's locale and name, the stored instance id and the optional user setup.
 * The checkout id comes from either the SDK's checkout request or the session's payment-method
 * request. It then starts MexRecognizedActivity with the built info as the
 * REGISTRATION_BUNDLE_EXTRA extra.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

class MexCheckoutHandler extends CheckoutStrategy {
    private static final String TAG = MexCheckoutHandler.class.getSimpleName();
    private final CheckoutState session;


    MexCheckoutHandler(CheckoutState session) {
        this.session = session;
    }

    @Override
    final void start(String flowType, CheckoutCallback callback, Bundle bundle) {
        // Any other flow type goes to fallback; when fallback is null, nothing runs and callback
        // is never called.
        if ("MEX_RECOGNIZED_CHECKOUT".equals(flowType)) {
            MexRegistrationInfo.Builder registrationInfoBuilder = new MexRegistrationInfo.Builder();
            Locale locale = session.merchantConfiguration.getLocale();
            Intent intent = new Intent(session.merchantConfiguration.getContext(), MexRecognizedActivity.class);
            // Bundle.getBoolean returns false for an absent key, so a bundle without
            // "paymentMethod" takes the checkout-request path.
            if (!bundle.getBoolean("paymentMethod")) {
                MasterpassCheckoutRequest checkoutRequest = MasterpassCheckout.getInstance().sdkConfig.checkoutRequest;
                registrationInfoBuilder.checkoutId = checkoutRequest.getCheckoutId();
                registrationInfoBuilder.merchantUserId = checkoutRequest.getMerchantUserId();
            } else {
                intent.putExtra("paymentMethod", true);
                registrationInfoBuilder.checkoutId = session.paymentMethodRequest.getCheckoutId();
            }
            registrationInfoBuilder.instanceId = session.merchantAppInstanceId;
            registrationInfoBuilder.language = locale.getLanguage();
            registrationInfoBuilder.country = locale.getCountry();
            registrationInfoBuilder.locale = locale.toString();
            registrationInfoBuilder.merchantName = session.merchantConfiguration.getMerchantName();
            registrationInfoBuilder.countryCode = locale.getCountry();
            if(session.userSetup!=null){
                registrationInfoBuilder.email = session.userSetup.email;
                registrationInfoBuilder.phoneNumber = session.userSetup.phoneNumber;
            }

            // NEW_TASK lets the activity start from the merchant configuration's context even when
            // that context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("REGISTRATION_BUNDLE_EXTRA", registrationInfoBuilder.build());
            session.merchantConfiguration.getContext().startActivity(intent);
            // Success here means the screen was launched, not that checkout finished.
            callback.onSuccess();
        } else if (fallback != null) {
            fallback.start(flowType, callback, bundle);
        }
    }
}
