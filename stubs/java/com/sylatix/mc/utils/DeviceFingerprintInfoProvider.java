package com.sylatix.mc.utils;

import android.content.Context;

/**
 * Stand-in for the maker's utilities: what the device says about fingerprint authentication.
 */
public interface DeviceFingerprintInfoProvider {
    boolean isOSFingerprintCompatible();

    boolean isFingerPrintHardwareSupported(Context context);

    boolean isKeyguardSecure(Context context);

    boolean isFingerPrintEnrolled(Context context);
}
