/*
 * Starts the web app once through TestEnv.webApp, which serves later test classes too. Each test
 * then posts the form fields the servlets read: filename, tipofile=1, the URL-encoded filexml and
 * an optional codOlo. It checks the status codes and what TestReceive prints. The gateway's
 * enabled state and whether the internal receiver is up are shared by the whole JVM. So each test
 * either sets them itself or, for the enabled state, restores them in a finally block.
 */
package mnp.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import mnp.TestEnv;

import org.junit.BeforeClass;
import org.junit.Test;

/** ManagementServlet, ReceiveServlet, SendServlet and TestReceive on the real web.xml. */
public class WebAppTest {

	static final String NOME = "MNP_TEST_FILE_0000000000001";
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LISTA_MNP_RECORD><TIPO_MESSAGGIO>1</TIPO_MESSAGGIO></LISTA_MNP_RECORD>";
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		base = TestEnv.webApp();
	}

	private static String form(String filename, String codOlo) throws Exception {
		// The XML holds '=', '"', spaces and '?'. Encoding keeps it one field, because a raw '='
		// or '&' would break the form apart.
		return "filename=" + filename + "&tipofile=1&filexml=" + URLEncoder.encode(XML, "UTF-8")
				+ (codOlo == null ? "" : "&codOlo=" + codOlo);
	}

	private static String stato() throws Exception {
		InputStream in = new URL(base + "ManagementServlet").openStream();
		// Only the first byte is read, as a char, and it is compared with "y" or "n".
		String s = String.valueOf((char) in.read());
		in.close();
		return s;
	}

	@Test
	public void disabledGatewayRefusesFilesAndTheChangeIsSecurityLogged() throws Exception {
		assertEquals(200, TestEnv.post(base + "ManagementServlet", "stato=n"));
		try {
			assertEquals("n", stato());
			// While the gateway is disabled, a well-formed file is refused with 412.
			assertEquals(412, TestEnv.post(base + "ReceiveServlet", form(NOME, null)));
			String securityLog = TestEnv.read(new File(TestEnv.dir("log"), "logsicurezza.log"));
			// This matches the line that Tracer writes: the action code and its description, then
			// the result code with its description and text, then the detail.
			assertTrue(securityLog, securityLog.contains(" 1003 Abilitazione gateway | 0 Operazione eseguita OK | abilitazione = n |"));
		} finally {
			// Re-enabling in finally keeps a failed assertion from leaving the gateway refusing
			// files for the tests that follow.
			TestEnv.post(base + "ManagementServlet", "stato=y");
		}
		assertEquals("y", stato());
	}

	@Test
	public void receivedFileIsForwardedToTheInternalReceiver() throws Exception {
		TestEnv.receiver(true);
		// A lambda cannot assign a local variable, so the status is passed out through a
		// one-element array.
		final int[] code = new int[1];
		String out = TestEnv.stdout(() -> code[0] = TestEnv.post(base + "ReceiveServlet", form(NOME, null)));
		assertEquals(200, code[0]);
		assertTrue(out, out.contains("RICEVO=" + XML + "\n" + NOME + "\n1\n"));
	}

	@Test
	public void emptyFieldAnswers406() throws Exception {
		// An empty filename field is rejected with 406 before anything is forwarded.
		assertEquals(406, TestEnv.post(base + "ReceiveServlet", form("", null)));
	}

	@Test
	public void fileIsSavedForResendWhenTheReceiverIsUnreachable() throws Exception {
		String nome = "MNP_TEST_FILE_0000000000002";
		File saved = new File(TestEnv.dir("rinvio"), nome + ".xml");
		saved.delete();
		// With the receiver stopped, the servlet still answers 200 but saves the file into rinvio.
		// The existence check proves the save, and the file is deleted before and after.
		TestEnv.receiver(false);
		assertEquals(200, TestEnv.post(base + "ReceiveServlet", form(nome, null)));
		assertTrue(saved.exists());
		saved.delete();
	}

	@Test
	public void sentFileReachesTheOloOfItsCodeAndAnUnknownCodeAnswers500() throws Exception {
		final int[] code = new int[2];
		String out = TestEnv.stdout(() -> {
			// OLOTEST resolves through the olotest setting to the web app's own TestReceive.
			// NESSUNO matches no setting, so the server answers 500 and that name is never
			// printed.
			code[0] = TestEnv.post(base + "SendServlet", form(NOME, "OLOTEST"));
			code[1] = TestEnv.post(base + "SendServlet", form("MNP_TEST_FILE_0000000000003", "NESSUNO"));
		});
		assertEquals(200, code[0]);
		assertTrue(out, out.contains("RICEVO=" + XML + "\n" + NOME + "\n1\n"));
		assertEquals(500, code[1]);
		assertFalse(out, out.contains("MNP_TEST_FILE_0000000000003\n1\n"));
	}
}
