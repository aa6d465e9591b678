/*
 * Wraps another SSLSocketFactory so that it can be used wherever an SSLSocketFactory is expected.
 * Every createSocket overload forwards its arguments unchanged and passes the result through
 * conTimeout. The cipher-suite queries are answered by the wrapped factory as is.
 */
package mnp.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Passa ogni chiamata alla factory SSL ricevuta e imposta su ogni socket creato
 * il timeout di lettura (in millisecondi).
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory factory;
	/**
	 * This is handed to Socket.setSoTimeout. Zero means a read waits forever, and a negative value
	 * makes setSoTimeout throw IllegalArgumentException, so every createSocket call would fail.
	 */
	private int timeout;

	public CustomSSLSocketFactory(SSLSocketFactory factory, int timeout) {
		this.factory = factory;
		this.timeout = timeout;
	}

	private Socket conTimeout(Socket socket) throws IOException {
		socket.setSoTimeout(timeout);
		return socket;
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	/**
	 * The socket returned here is not connected yet. The read timeout still holds once it
	 * connects, but it does not limit the connect itself.
	 */
	public Socket createSocket() throws IOException {
		return conTimeout(factory.createSocket());
	}

	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return conTimeout(factory.createSocket(s, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException {
		return conTimeout(factory.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return conTimeout(factory.createSocket(host, port, localHost, localPort));
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return conTimeout(factory.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return conTimeout(factory.createSocket(address, port, localAddress, localPort));
	}
}
