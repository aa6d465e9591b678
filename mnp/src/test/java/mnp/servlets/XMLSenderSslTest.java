/*
 * Sends one file through XMLSender to an HTTPS endpoint in Jetty that demands a client
 * certificate, first with the https flag and then twice with the ssl flag. The static block sets
 * the JVM's javax.net.ssl properties before any SSL use, for the https flag. For the ssl flag,
 * send copies the chosen store over target/test-run/trust.jks, the file TestEnv's settings name as
 * SSL_TRUSTKEYSTORE. TestReceive's output, captured with TestEnv.stdout, shows whether the file
 * arrived.
 */
package mnp.servlets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.net.ssl.SSLException;

import mnp.TestEnv;
import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.Test;

/**
 * XMLSender over SSL (IBM handler, IBMJSSE2, CustomSSLSocketFactory, the stores of the
 * settings) and over HTTPS with the JVM's own SSL settings, to an endpoint that requires the
 * client's certificate.
 */
public class XMLSenderSslTest implements LoggableFE {

	static final String SSL = new File("src/test/resources/ssl").getAbsolutePath() + File.separator;
	static final String NOME = "MNP_TEST_FILE_0000000000010";

	static {
		// The JDK reads these properties when its default SSLContext is first built. They must be
		// set before any HTTPS call in the JVM, because later changes are not seen.
		System.setProperty("javax.net.ssl.keyStore", SSL + "client.jks");
		System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStore", SSL + "trust.jks");
	}

	public LogInfoFE getLogInfo() {
		LogInfoFE info = new LogInfoFE();
		info.setLogPath(TestEnv.dir("log"));
		info.setProcess("XMLSenderSslTest");
		return info;
	}

	private void send(String address, boolean httpsFlag, boolean sslFlag, String trustStore) throws Exception {
		// The copy replaces trust.jks on every call, so each send uses the store passed in.
		// Passing client.jks leaves the ssl path without trust in the server, and the handshake
		// fails with SSLException.
		Files.copy(new File(SSL + trustStore).toPath(), new File(TestEnv.DIR, "trust.jks").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		LogProcessFE lp = new LogProcessFE();
		lp.setCodice("PB");
		lp.setProcess(this);
		// The call passes XML, type "1", the name, the address and the two flags that choose the
		// path. The logger's code PB belongs to this test class, which gives the log folder and
		// process name.
		XMLSender.sendXML(WebAppTest.XML, "1", NOME, address, httpsFlag, sslFlag, false, new ProcessLoggerFE(lp));
	}

	@Test
	public void sslAndHttpsPathsReachAnEndpointThatWantsTheClientCertificate() throws Exception {
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(SSL + "server.jks");
		ssl.setKeyStorePassword("changeit");
		ssl.setTrustStorePath(SSL + "server.jks");
		ssl.setTrustStorePassword("changeit");
		// The handshake fails unless the client presents a certificate that server.jks trusts.
		// This proves that both paths send the client key.
		ssl.setNeedClientAuth(true);
		Server server = new Server();
		// No port is set, so Jetty takes a free one, which getLocalPort gives only after start.
		ServerConnector connector = new ServerConnector(server, ssl);
		server.addConnector(connector);
		server.setHandler(TestEnv.testReceive());
		server.start();
		try {
			final String address = "https://localhost:" + connector.getLocalPort() + "/mnp/TestReceive";
			String ricevuto = "RICEVO=" + WebAppTest.XML + "\n" + NOME + "\n1\n";
			// the JVM's SSL settings first: the SSL path then replaces the JVM's default factory
			String out = TestEnv.stdout(() -> send(address, true, false, "trust.jks"));
			assertTrue(out, out.contains(ricevuto));
			// The same trust store as before, now on the ssl path, must reach the server as well.
			out = TestEnv.stdout(() -> send(address, false, true, "trust.jks"));
			assertTrue(out, out.contains(ricevuto));
			out = TestEnv.stdout(() -> {
				try {
					send(address, false, true, "client.jks");
					fail("server not trusted, yet the file was sent");
				} catch (SSLException expected) {
				}
			});
			// A failed handshake must leave nothing printed by the receiver.
			assertFalse(out, out.contains(ricevuto));
		} finally {
			server.stop();
		}
	}
}
