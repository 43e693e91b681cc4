package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

/**
 * Context whose resources follow the locale of the merchant configuration the SDK was
 * initialized with.
 */
final class LocaleContextWrapper extends ContextWrapper {

    private LocaleContextWrapper(final Context base) {
        super(base);
    }

    /**
     * Wraps base in a context configured for the merchant's locale. The SDK must be initialized.
     */
    static ContextWrapper wrap(final Context base) {
        final Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale());
        return new LocaleContextWrapper(base.createConfigurationContext(configuration));
    }
}
