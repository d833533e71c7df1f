/*
 * Supplies TLS sockets to the commons HttpClient from one SSLContext that is built on first use
 * and reused by every createSocket variant. Each variant gets the context from getSSLContext and
 * hands the work to its socket factory. The variant that takes HttpConnectionParams builds an
 * unconnected socket first, so that it can apply the connection timeout.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS socket factory that accepts any server certificate, self-signed ones included.
 * Use it only for servers the adapter is set up to trust.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
    /**
     * Null until the first socket request; the synchronized getter sets it once, so later calls
     * share one context.
     */
    private SSLContext sslContext = null;

    private synchronized SSLContext getSSLContext() throws IOException
    {
        if (sslContext == null)
        {
            try
            {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new X509TrustManager()
                {
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                    {
                    }

                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return new X509Certificate[0];
                    }
                } }, null);
                // Stored only after init succeeds, so a failed attempt leaves the field null and
                // the next call tries again.
                sslContext = context;
            }
            catch (GeneralSecurityException e)
            {
                // Wrapped because the createSocket signatures allow only IOException; the cause's
                // message is kept, but the cause itself is not.
                throw new IOException("SSL context error: " + e.getMessage());
            }
        }
        return sslContext;
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        return getSSLContext().getSocketFactory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException
    {
        // Null params give a timeout of 0, which Socket.connect treats as waiting with no limit.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        Socket socket = getSSLContext().getSocketFactory().createSocket();
        // Binding before connecting fixes the local end; a null address or port 0 lets the system
        // choose it. connect then waits up to the timeout, for example 5000 ms, and throws
        // SocketTimeoutException once it passes.
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return getSSLContext().getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException
    {
        // Layers TLS over a socket that is already connected; autoClose decides whether closing
        // the TLS socket also closes the one beneath it.
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
