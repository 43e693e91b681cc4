/*
 * SSLSocketFactory wrapper. It passes socket creation and cipher-suite queries to another factory
 * and wraps each SSLSocket it gets back in a TlsSocket, so every SSL socket it returns has TLSv1.1
 * and TLSv1.2 enabled. All five createSocket overloads go through enableTls.
 */
package com.sylatix.mp.checkout;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Sockets that are not SSLSockets are returned unchanged.
     */
    private static Socket enableTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            // The wrapper replaces whatever list it is given, so passing the socket's current
            // protocols only serves to trigger the switch to TLSv1.1 and TLSv1.2.
            socket = new TlsSocket((SSLSocket) socket);
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getEnabledProtocols());
        }
        return socket;
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers over an existing socket s. autoClose is passed through, so closing the result can
        // also close s.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port,
                                     InetAddress localAddress,
                                     int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

}
