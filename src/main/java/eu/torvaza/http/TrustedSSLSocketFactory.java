/*
 * SSL socket factory for the Apache HTTP client that creates its sockets from its own TLS context
 * rather than from the superclass. That context's only trust manager passes each server chain to
 * the platform's default trust manager, so the chain must lead to a certificate the platform
 * trusts. No client key is offered. Both createSocket overrides return sockets from this context.
 */
package eu.torvaza.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory that checks the server certificate against the platform's trusted certificates and its host name
 */
public class TrustedSSLSocketFactory extends SSLSocketFactory {

    /**
     * SSLContext.getInstance can throw NoSuchAlgorithmException in this field initializer, so the
     * constructor has to declare that exception.
     */
    private SSLContext mSslContext = SSLContext.getInstance("TLS");

    public TrustedSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trusted certificates.
        tmf.init((KeyStore) null);
        // Uses the first trust manager returned, cast to the X.509 type.
        final X509TrustManager platformTm = (X509TrustManager) tmf.getTrustManagers()[0];
        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The server chain is accepted only if the platform trust manager does not throw.
                platformTm.checkServerTrusted(chain, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        // Null key managers mean no client certificate is sent, and null randomness means the
        // default source is used.
        mSslContext.init(null, new TrustManager[] { tm }, null);
        setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Adds TLS on top of a socket that is already connected.
        return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return mSslContext.getSocketFactory().createSocket();
    }
}
