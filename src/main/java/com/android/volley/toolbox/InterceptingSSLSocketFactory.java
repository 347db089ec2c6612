/*
 * Wraps another SSLSocketFactory so that every socket it creates passes through a subclass hook
 * before reaching the caller. Cipher-suite queries and all five createSocket overloads forward to
 * the wrapped factory; each createSocket then calls onSocketCreated on the result and returns that
 * same socket. The forwarding methods are final, so subclasses can change behaviour only through
 * the hook.
 */
package com.android.volley.toolbox;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/** Simple delegating SSLSocketFactory which allows subclasses to intercept new sockets. */
abstract class InterceptingSSLSocketFactory extends SSLSocketFactory {
    /**
     * Factory that actually builds the sockets and answers cipher-suite queries; set once in the
     * constructor.
     */
    private final SSLSocketFactory mDelegate;

    InterceptingSSLSocketFactory(SSLSocketFactory delegate) {
        mDelegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // If the delegate throws, the hook is never called and the IOException reaches the caller
        // unchanged.
        final Socket socket = mDelegate.createSocket(s, host, port, autoClose);
        // The hook runs before the socket is returned, so whatever it configures is already in
        // place when the caller first uses the socket.
        onSocketCreated(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        final Socket socket = mDelegate.createSocket(host, port);
        onSocketCreated(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        final Socket socket = mDelegate.createSocket(address, port);
        onSocketCreated(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(
            InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        final Socket socket = mDelegate.createSocket(address, port, localAddress, localPort);
        onSocketCreated(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        final Socket socket = mDelegate.createSocket(host, port, localAddress, localPort);
        onSocketCreated(socket);
        return socket;
    }

    /** Called on the newly created {@link Socket} before returning it to the caller. */
    protected abstract void onSocketCreated(Socket socket);
}
