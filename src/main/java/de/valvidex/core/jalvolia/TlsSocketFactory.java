/*
 * Wraps the platform's default TLS socket factory and passes every socket it creates through
 * enableTlsProtocols, so SSL sockets come back limited to TLS 1.1 and 1.2. Cipher suite queries go
 * straight to the delegate.
 */
package de.valvidex.core.jalvolia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

//Socket factory that enables TLS 1.1 and 1.2 on every socket it creates.
public class TlsSocketFactory extends SSLSocketFactory {

    public SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Passing nulls to init picks the default key managers, trust managers and random source.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    /**
     * The list replaces the enabled set rather than adding to it, so a socket enabling TLSv1 to
     * TLSv1.2 ends with only TLSv1.1 and TLSv1.2. A null or plain socket is returned unchanged,
     * and setEnabledProtocols throws IllegalArgumentException if the provider lacks either
     * protocol.
     */
    public final Socket enableTlsProtocols(Socket socket) {
        if(socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket gets the same protocol list, so a later connect uses it.
        // enableTlsProtocols returns the object it was given, so its result can be ignored.
        Socket socket = delegate.createSocket();
        enableTlsProtocols(socket);
        return socket;
    }
}
