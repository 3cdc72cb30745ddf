/*
 * Wraps the HTTP library's default SSL socket factory to serve the https scheme for
 * ApacheHttpConnector, delegating socket creation, connection and security checks to it. Its
 * layered createSocket first writes the target host name into the socket's InetAddress through
 * reflection, then wraps the socket in TLS.
 */
package com.game.modifier.net;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * LayeredSslSocketFactory
 */
public final class LayeredSslSocketFactory implements LayeredSocketFactory {
    /* A tls socket factory */
    SSLSocketFactory sslSocketFactory;

    public LayeredSslSocketFactory() {
        sslSocketFactory = SSLSocketFactory.getSocketFactory();
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public final Socket connectSocket(Socket sock, String host, int port,
                                      java.net.InetAddress localAddress, int localPort,
                                      HttpParams params)
            throws IOException {

        return (sslSocketFactory.connectSocket(sock, host, port,
                localAddress, localPort,
                params));

    }

    @Override
    public final boolean isSecure(Socket sock)
            throws IllegalArgumentException {
        return sslSocketFactory.isSecure(sock);
    }

    /**
     * Sets the host name on the socket's address before layering TLS over it.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {

        // Reflection on a private JDK field; if the field is absent or inaccessible at runtime,
        // the empty catch swallows the error and TLS layering still goes ahead with the address
        // unchanged.
        try {
            Field name = InetAddress.class.getDeclaredField("hostName");
            name.setAccessible(true);
            name.set(socket.getInetAddress(), host);
        } catch (Exception e) {
        }
        return sslSocketFactory.createSocket(socket, host, port, autoClose);

    }

}
