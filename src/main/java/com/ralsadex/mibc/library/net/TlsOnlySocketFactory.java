/*
 * Wraps another SSLSocketFactory so each socket it makes allows only protocols whose names start
 * with "TLS" and, when asked, checks the server's host name during the handshake. Each
 * createSocket overload passes its arguments straight to the delegate and then runs the result
 * through tlsOnly; the cipher suite lists come from the delegate unchanged.
 */
package com.ralsadex.mibc.library.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Makes sockets through the delegate with only the TLS protocols enabled (no SSLv3), and with the
 * HTTPS host name check on the handshake when verifyHostname is set.
 */
public class TlsOnlySocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;
    private final boolean verifyHostname;

    public TlsOnlySocketFactory(SSLSocketFactory delegate, boolean verifyHostname) {
        this.delegate = delegate;
        this.verifyHostname = verifyHostname;
    }

    private Socket tlsOnly(Socket socket) {
        // A socket that is not an SSLSocket is returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : ssl.getSupportedProtocols()) {
                // Example: supported protocols SSLv3, TLSv1 and TLSv1.2 leave TLSv1 and TLSv1.2
                // enabled, in the order the socket listed them.
                if (protocol.startsWith("TLS")) {
                    protocols.add(protocol);
                }
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            if (verifyHostname) {
                SSLParameters parameters = ssl.getSSLParameters();
                // The HTTPS endpoint identification makes the handshake compare the server's
                // certificate with the host the socket was made for, so a certificate for another
                // name fails the handshake.
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(parameters);
            }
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an existing socket s already connected to host; autoClose
        // says whether closing the TLS socket also closes s.
        return tlsOnly(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return tlsOnly(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return tlsOnly(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return tlsOnly(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return tlsOnly(delegate.createSocket(address, port, localAddress, localPort));
    }
}
