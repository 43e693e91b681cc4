/*
 * Decides whether fingerprint sign-in can be offered by asking DeviceFingerprintInfoProvider about
 * OS support, the sensor, a secure lock screen and enrolled fingerprints.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.sylatix.mc.utils.DeviceFingerprintInfoProvider;

final class FingerprintChecker {

    private DeviceFingerprintInfoProvider fingerprintInfoProvider;
    private Context context;

    FingerprintChecker(DeviceFingerprintInfoProvider fingerprintInfoProvider, Context context) {
        this.fingerprintInfoProvider = fingerprintInfoProvider;
        this.context = context;
    }

    /**
     * The checks run in that order and stop at the first false, so the later provider calls are
     * skipped. Callers may only invoke this on API 23 or higher.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    final boolean isFingerprintAvailable() {
        boolean available = false;
        if (this.fingerprintInfoProvider.isOSFingerprintCompatible()) {
            available = true;
            available = available && this.fingerprintInfoProvider.isFingerPrintHardwareSupported(context);
            available = available && this.fingerprintInfoProvider.isKeyguardSecure(context);
            available = available && this.fingerprintInfoProvider.isFingerPrintEnrolled(context);
        }
        return available;
    }
}
