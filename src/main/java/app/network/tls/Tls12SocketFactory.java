/*
 * Wraps another SSLSocketFactory so that each socket it creates allows only TLS 1.2. Every
 * createSocket overload delegates and then passes the result through enableTls12, which sets the
 * protocols on SSLSocket results. Cipher-suite queries pass straight through.
 */
package app.network.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory
{
	/**
	 * setEnabledProtocols throws IllegalArgumentException if the platform does not support a
	 * listed protocol.
	 */
	public static final String[] ENABLED_PROTOCOLS = {"TLSv1.2"};
	public final SSLSocketFactory delegate;

	public Tls12SocketFactory (SSLSocketFactory delegate) {
		this.delegate = delegate;
	}

	public final Socket enableTls12(Socket socket)
	{
		// Sockets that are not SSLSocket are returned unchanged; the setting must be applied
		// before the handshake begins.
		if (socket instanceof SSLSocket) {
			((SSLSocket)socket).setEnabledProtocols(ENABLED_PROTOCOLS);
		}

		return socket;
	}

	@Override
	public Socket createSocket (Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		// Layers TLS over an already connected socket; with autoClose true, closing the new socket
		// also closes the underlying one.
		return enableTls12(delegate.createSocket(socket, host, port, autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		// Cipher suites are not narrowed; only the protocol list changes.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket (String host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return enableTls12(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket (InetAddress host, int port) throws IOException {
		return enableTls12(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket (InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
	}
}
