/*
 * STAND-IN for the IBMJSSE2 security provider that the IBM JVM has built in: KeyManagerFactory
 * and TrustManagerFactory for the default algorithms and the SSLContext "SSL_TLS", each handing
 * on to the JDK's own.
 */
package com.ibm.net.ssl.internal.www.protocol.https;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;

public class IBMJSSE2Provider extends Provider {

	public static final String NAME = "IBMJSSE2";

	public IBMJSSE2Provider() {
		super(NAME, 1.0, "Stand-in of the IBMJSSE2 provider");
		// This stub registers only three services and keys the factories by the running JDK's
		// default algorithm names. The IBMJSSE2 provider offers other services as well, for
		// example the SSLContext "TLS", and names its key manager algorithm IbmX509.
		put("KeyManagerFactory." + KeyManagerFactory.getDefaultAlgorithm(), KeyManagers.class.getName());
		put("TrustManagerFactory." + TrustManagerFactory.getDefaultAlgorithm(), TrustManagers.class.getName());
		put("SSLContext.SSL_TLS", Context.class.getName());
	}

	public static class KeyManagers extends KeyManagerFactorySpi {
		private final KeyManagerFactory jdk;

		public KeyManagers() throws NoSuchAlgorithmException {
			jdk = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		}

		protected void engineInit(KeyStore ks, char[] password)
				throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
			jdk.init(ks, password);
		}

		protected void engineInit(ManagerFactoryParameters spec) throws java.security.InvalidAlgorithmParameterException {
			jdk.init(spec);
		}

		protected KeyManager[] engineGetKeyManagers() {
			return jdk.getKeyManagers();
		}
	}

	public static class TrustManagers extends TrustManagerFactorySpi {
		private final TrustManagerFactory jdk;

		public TrustManagers() throws NoSuchAlgorithmException {
			jdk = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		}

		protected void engineInit(KeyStore ks) throws KeyStoreException {
			jdk.init(ks);
		}

		protected void engineInit(ManagerFactoryParameters spec) throws java.security.InvalidAlgorithmParameterException {
			jdk.init(spec);
		}

		protected TrustManager[] engineGetTrustManagers() {
			return jdk.getTrustManagers();
		}
	}

	public static class Context extends SSLContextSpi {
		private final SSLContext jdk;

		public Context() throws NoSuchAlgorithmException {
			// Every SSL_TLS context in this stub is simply the JDK's own "TLS" context, so
			// protocols and handshakes are the JDK's.
			jdk = SSLContext.getInstance("TLS");
		}

		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
			jdk.init(km, tm, sr);
		}

		protected SSLSocketFactory engineGetSocketFactory() {
			return jdk.getSocketFactory();
		}

		protected SSLServerSocketFactory engineGetServerSocketFactory() {
			return jdk.getServerSocketFactory();
		}

		protected SSLEngine engineCreateSSLEngine() {
			return jdk.createSSLEngine();
		}

		protected SSLEngine engineCreateSSLEngine(String host, int port) {
			return jdk.createSSLEngine(host, port);
		}

		protected SSLSessionContext engineGetServerSessionContext() {
			return jdk.getServerSessionContext();
		}

		protected SSLSessionContext engineGetClientSessionContext() {
			return jdk.getClientSessionContext();
		}
	}
}
