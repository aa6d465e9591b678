package mnp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import mnp.servlets.TestReceive;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Settings shared by every test in the JVM (Resources reads them once): the shipped settings and
 * catalogue, with the folders moved under target/test-run, and a test process TT added to the
 * catalogue (0001 on, 0002 off). The web app runs on its real web.xml in an embedded Jetty; the
 * internal receiver is a TestReceive on a server of its own, that a test can stop; testURL and
 * the OLO code OLOTEST point at the web app's own TestReceive.
 */
public final class TestEnv {

	/**
	 * Absolute, so the folders written into the settings do not depend on the working directory of
	 * whatever reads them.
	 */
	public static final File DIR = new File("target/test-run").getAbsoluteFile();
	public static final int PORT = freePort();
	public static final int RECEIVER_PORT = freePort();
	public static final String BASE = "http://localhost:" + PORT + "/mnp/";
	public static final String RECEIVER_URL = "http://localhost:" + RECEIVER_PORT + "/mnp/TestReceive";
	private static Server webApp;
	private static Server receiver;

	static {
		try {
			Properties p = new Properties();
			FileInputStream in = new FileInputStream("config/mnpgw.properties");
			p.load(in);
			in.close();
			// replace changes every closing list tag. The shipped catalogue has it once, at its
			// end, so TT becomes the last process.
			String catalogo = new String(Files.readAllBytes(new File("config/logprocessi.xml").toPath()),
					StandardCharsets.UTF_8).replace("</LISTA_LOG_PROCESSI_FE>",
					"<ANAGRAFICA_PROCESSO_FE><CODICE_PROCESSO>TT</CODICE_PROCESSO><NOME_PROCESSO>ProvaLog</NOME_PROCESSO>"
					+ "<ANAGRAFICA_LOG_FE><CODICE_LOG>0001</CODICE_LOG><DESCRIZIONE>Acceso</DESCRIZIONE><SEVERITA>I</SEVERITA><LOG_ON>1</LOG_ON></ANAGRAFICA_LOG_FE>"
					+ "<ANAGRAFICA_LOG_FE><CODICE_LOG>0002</CODICE_LOG><DESCRIZIONE>Spento</DESCRIZIONE><SEVERITA>I</SEVERITA><LOG_ON>0</LOG_ON></ANAGRAFICA_LOG_FE>"
					+ "</ANAGRAFICA_PROCESSO_FE></LISTA_LOG_PROCESSI_FE>");
			File xmlLog = new File(DIR, "logprocessi.xml");
			DIR.mkdirs();
			Files.write(xmlLog.toPath(), catalogo.getBytes(StandardCharsets.UTF_8));
			p.setProperty("path_file_XMLLOG", xmlLog.getPath());
			p.setProperty("XML_SECURITY_LOG_PATH", new File("config/logsicurezza.xml").getAbsolutePath());
			p.setProperty("LOG_PATH", dir("log"));
			p.setProperty("tracciamento.dir", dir("log"));
			p.setProperty("path_file_rinvio", dir("rinvio"));
			p.setProperty("path_file_rinvio_warning", dir("rinvio_warning"));
			p.setProperty("InternalReceiverURL", RECEIVER_URL);
			p.setProperty("testURL", BASE + "TestReceive");
			p.setProperty("olotest", BASE + "TestReceive");
			p.setProperty("SSL_KEYSTORE", new File("src/test/resources/ssl/client.jks").getAbsolutePath());
			// Only named here. XMLSenderSslTest copies the store it needs onto this file before
			// each send, which picks the servers trusted on the SSL path.
			p.setProperty("SSL_TRUSTKEYSTORE", new File(DIR, "trust.jks").getPath());
			p.setProperty("{3DES}SSL_PRIVATEKEY_ALIAS_PWD", "changeit");
			File settings = new File(DIR, "mnpgw.properties");
			FileOutputStream out = new FileOutputStream(settings);
			p.store(out, null);
			out.close();
			// Set last, once the file is complete, so whatever reads this property finds the
			// finished settings.
			System.setProperty("mnpgw_path_properties", settings.getPath());
		} catch (Exception e) {
			// A failure here fails class loading, and every later use of TestEnv in this JVM then
			// throws NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestEnv() {
	}

	/**
	 * Port 0 lets the system pick a free port. The socket is closed so that Jetty can bind the
	 * same number later.
	 */
	private static int freePort() {
		try {
			ServerSocket s = new ServerSocket(0);
			s.close();
			return s.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the web app once for the whole test run; answers its base URL. */
	public static synchronized String webApp() throws Exception {
		// Started at most once and never stopped, so every test class shares one web app until the
		// JVM ends.
		if (webApp == null) {
			WebAppContext ctx = new WebAppContext("src/main/webapp", "/mnp");
			// Parent-first loading makes classes found on both the test classpath and the web app
			// come from the test classpath.
			ctx.setParentLoaderPriority(true);
			webApp = new Server(PORT);
			webApp.setHandler(ctx);
			webApp.start();
		}
		return BASE;
	}

	/** TestReceive alone, at /mnp/TestReceive. */
	public static ServletContextHandler testReceive() {
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/mnp");
		ctx.addServlet(TestReceive.class, "/TestReceive");
		return ctx;
	}

	/** Starts or stops the internal receiver. */
	public static synchronized void receiver(boolean up) throws Exception {
		// Starting a running receiver or stopping a stopped one does nothing, so a test need not
		// know the state another test left.
		if (up && receiver == null) {
			receiver = new Server(RECEIVER_PORT);
			receiver.setHandler(testReceive());
			receiver.start();
		} else if (!up && receiver != null) {
			receiver.stop();
			receiver = null;
		}
	}

	/** POSTs the form fields; answers the status. */
	public static int post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		// getResponseCode sends the request. An error status comes back as the code rather than as
		// an exception.
		return c.getResponseCode();
	}

	public interface Step {
		void run() throws Exception;
	}

	/** What the step prints on standard output, from any thread. */
	public static String stdout(Step step) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			step.run();
		} finally {
			// Restored even when the step throws, so later output goes to the console again.
			System.setOut(old);
		}
		return buf.toString();
	}

	/** A folder under target/test-run, made if missing, as a path that ends with a separator. */
	public static String dir(String name) {
		File d = new File(DIR, name);
		d.mkdirs();
		// The trailing separator lets callers append a file name directly. For example, "log"
		// becomes ".../target/test-run/log/".
		return d.getPath() + File.separator;
	}

	public static String read(File f) throws Exception {
		// A missing file reads as empty, so a test can assert that nothing was written.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}
}
