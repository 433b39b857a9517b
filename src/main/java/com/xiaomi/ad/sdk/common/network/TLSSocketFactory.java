/*
 * Wraps the platform's TLS socket factory. Each createSocket overload delegates and then passes
 * the socket through enableProtocols, while the cipher suite queries delegate unchanged. Instances
 * come only from create, since the constructor is private.
 */
package com.xiaomi.ad.sdk.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's TLS sockets with every protocol version they support switched on, so servers
 * that accept only TLS 1.2 or later are reached on devices that leave those off by default.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate;

    private TLSSocketFactory(SSLSocketFactory delegate) {
        mDelegate = delegate;
    }

    /**
     * Null when the platform has no TLS context; the connection's default factory is then used.
     */
    public static TLSSocketFactory create() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null);
            return new TLSSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Non-TLS sockets pass through untouched. For a TLS socket the supported protocol list becomes
     * the enabled list: a socket that enables only TLS 1.0 but supports 1.0 to 1.2 ends up with
     * all three enabled.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return enableProtocols(mDelegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(mDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(mDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableProtocols(mDelegate.createSocket(address, port, localAddress, localPort));
    }
}
