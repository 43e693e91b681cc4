/*
 * SSL socket wrapper whose setEnabledProtocols ignores its argument and always enables TLSv1.1 and
 * TLSv1.2.
 */
package com.sylatix.mp.checkout;

import javax.net.ssl.SSLSocket;

final class TlsSocket extends DelegatingSslSocket {

    TlsSocket(SSLSocket delegate) {
        super(delegate);
    }

    @Override
    public final void setEnabledProtocols(String[] protocols) {
        super.setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
    }

}
