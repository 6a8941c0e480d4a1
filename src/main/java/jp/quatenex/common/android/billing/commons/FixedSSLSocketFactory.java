/*
 * Provides a layered HTTPS socket factory for Apache HttpClient that forwards every call to the
 * default SSLSocketFactory. When layering TLS over an existing socket, it first writes the target
 * host name into that socket's remote InetAddress through reflection. Only createSocket(Socket,
 * ...) touches the address; the other calls pass straight through.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public class FixedSSLSocketFactory implements LayeredSocketFactory {

	/**
	 * Lazily created shared instance returned by getInstance; HttpClientHelper does not use it and
	 * builds its own instances with the public constructor.
	 */
	private static volatile FixedSSLSocketFactory instance =  null;
	
	protected final SSLSocketFactory delegate;
	
	public static FixedSSLSocketFactory getInstance() {
		if (instance == null) {
			instance = new FixedSSLSocketFactory();
		}
		
		return instance;
	}
	
	public FixedSSLSocketFactory() {
		delegate = SSLSocketFactory.getSocketFactory();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		return delegate.connectSocket(sock, host, port, localAddress, localPort, params);
	}

	@Override
	public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Runs before delegating so the address already carries the requested host name when the
		// delegate wraps the socket.
		injectHostname(socket, host);
		return delegate.createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		return delegate.isSecure(socket);
	}

	/**
	 * Overwrites the private hostName field of InetAddress on the socket's remote address; any
	 * exception, such as a missing field or a null address, is swallowed and the socket is left
	 * unchanged.
	 */
	protected void injectHostname(Socket socket, String host) {
		try {
			Field field = InetAddress.class.getDeclaredField("hostName");
			field.setAccessible(true);
			field.set(socket.getInetAddress(), host);
		} catch (Exception ignored) {
		} 
	}
 }
