package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Answer of the getcertificate request: Base64 X.509 certificates, the wallet's own first.
 */
final class CertificateChain {
    @SerializedName(name = "certificateChain")
    List<String> certificateChain;
}
