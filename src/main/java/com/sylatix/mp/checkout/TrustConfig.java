/*
 * Carries connection settings, a timeout and certificates stored by key, filled in through
 * Builder.
 */
package com.sylatix.mp.checkout;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

final class TrustConfig {
    Map<String, Certificate> certificates;

    static final class Builder {
        int timeout;

        Map<String, Certificate> certificates = new HashMap<>();

        final Builder addCertificate(String key, Certificate certificate) {
            certificates.put(key, certificate);
            return this;
        }
    }

    TrustConfig(Builder builder) {
        this.timeout = builder.timeout;
        // The builder's map is taken by reference, so later addCertificate calls on the same
        // builder also change this config; timeout is 0 unless the builder sets it.
        this.certificates = builder.certificates;
    }

    int timeout;
}
