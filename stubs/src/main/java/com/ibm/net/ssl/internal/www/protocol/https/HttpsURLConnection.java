/*
 * STAND-IN for the IBM JVM's https connection: a javax.net.ssl.HttpsURLConnection that hands
 * every call on to the JDK's own connection for the same URL, its SSL socket factory included.
 */
package com.ibm.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Header and content getters are not handed on, so they read this unconnected object. The IBM
 * JVM's connection answers the headers of the reply.
 */
public class HttpsURLConnection extends javax.net.ssl.HttpsURLConnection {

	private final javax.net.ssl.HttpsURLConnection conn;

	protected HttpsURLConnection(URL url) throws IOException {
		super(url);
		conn = (javax.net.ssl.HttpsURLConnection) new URL(url.toExternalForm()).openConnection();
	}

	public void setSSLSocketFactory(SSLSocketFactory factory) {
		conn.setSSLSocketFactory(factory);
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

	public void connect() throws IOException {
		conn.connect();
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

	public String getCipherSuite() {
		return conn.getCipherSuite();
	}

	public Certificate[] getLocalCertificates() {
		return conn.getLocalCertificates();
	}

	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		return conn.getServerCertificates();
	}
}
