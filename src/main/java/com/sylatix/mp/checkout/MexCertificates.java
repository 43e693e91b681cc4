/*
 * Maps an environment name to the asset file name of its certificate and parses such an asset into
 * an X.509 certificate. The file name returned by getCertificateFileName fits the second argument
 * of loadCertificate; the private constructor keeps the class static-only.
 */
package com.sylatix.mp.checkout;

import android.content.Context;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Mex certificates.
 */
class MexCertificates {

    private static final String TAG = MexCertificates.class.getSimpleName();

    private MexCertificates() {
    }

    /**
     * Gets certificate file name.
     *
     * @param mpEnvironment current environment
     * @return the certificate file name
     */
    static String getCertificateFileName(String mpEnvironment) {
        // Matching is exact and case-sensitive: "STAGE2" and "ITF" give the stage file, while
        // "stage" or any unknown name reaches the default, also the stage file; a null name throws
        // NullPointerException.
        switch (mpEnvironment) {
            case "STAGE":
            case "STAGE1":
            case "STAGE2":
            case "STAGE3":
            case "ITF":
                return "mex_certificate_stage.cer";
            case "SANDBOX":
                return "mex_certificate_sbx.cer";
            case "PRODUCTION":
                return "mex_certificate_prod.cer";
            default:
                return "mex_certificate_stage.cer";
        }
    }

    /**
     * Loads an X.509 certificate from the app assets.
     */
    static X509Certificate loadCertificate(Context context, String certificateFileName) throws java.io.IOException {
        try {
            InputStream inputStream = context.getAssets().open(certificateFileName);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            return x509Certificate;
        } catch (Throwable t) {
            // An IOException from opening the asset or a CertificateException from parsing leaves
            // as the same throwable, not wrapped; sneakyThrow never returns, so this throw only
            // ends the method without a return value.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased type T is unchecked, so any throwable, checked or not, is thrown
        // here without a matching throws clause.
        throw (T) thrown;
    }
}
