package com.sylatix.mc.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Stand-in for the maker's utilities: reports what the device (or Robolectric's shadows of it)
 * reports about its OS version, fingerprint hardware, screen lock and enrolled fingerprints.
 */
public final class DeviceFingerprintInfoProviderImpl implements DeviceFingerprintInfoProvider {

    @Override
    public boolean isOSFingerprintCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean isFingerPrintHardwareSupported(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    @Override
    public boolean isKeyguardSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean isFingerPrintEnrolled(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }
}
