/*
 * STAND-IN for WebLogic's weblogic.net.http.HttpURLConnection, which cannot be had here.
 * A real HTTP connection: every call is handed on to the JDK's own connection for the same URL.
 */
package weblogic.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * getHeaderField and other methods not overridden here answer from this unconnected object, unlike
 * WebLogic, whose own connection answers them.
 */
public class HttpURLConnection extends java.net.HttpURLConnection {

	private final java.net.HttpURLConnection conn;

	public HttpURLConnection(URL url) throws IOException {
		super(url);
		conn = (java.net.HttpURLConnection) url.openConnection();
	}

	/** Read timeout of the connection, in milliseconds. */
	public void setTimeout(int ms) {
		conn.setReadTimeout(ms);
	}

	public void connect() throws IOException {
		conn.connect();
	}

	public void setRequestMethod(String method) throws java.net.ProtocolException {
		conn.setRequestMethod(method);
	}

	public void setDoOutput(boolean doOutput) {
		conn.setDoOutput(doOutput);
	}

	public void setDoInput(boolean doInput) {
		conn.setDoInput(doInput);
	}

	public void setRequestProperty(String key, String value) {
		conn.setRequestProperty(key, value);
	}

	public OutputStream getOutputStream() throws IOException {
		return conn.getOutputStream();
	}

	public InputStream getInputStream() throws IOException {
		return conn.getInputStream();
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	/** Reads the answer first, so an HTTP error answer throws as getInputStream does. */
	public String getResponseMessage() throws IOException {
		conn.getInputStream();
		return conn.getResponseMessage();
	}

	public void disconnect() {
		conn.disconnect();
	}

	public boolean usingProxy() {
		return conn.usingProxy();
	}
}
