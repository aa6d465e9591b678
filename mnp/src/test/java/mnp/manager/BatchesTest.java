/*
 * Runs ReinvioManager and XMLSaver.main on the rinvio folder named in TestEnv's settings, which is
 * emptied before every test. Saved files hold a serialized FileInfo, the same form the
 * same-millisecond test writes by hand with ObjectOutputStream. Resending posts each file to the
 * internal receiver, whose TestReceive prints "RICEVO=", the XML, the name and the type, one per
 * line. The tests capture that output with TestEnv.stdout. A file whose name is not 27 characters
 * long is moved to rinvio_warning instead of being sent.
 */
package mnp.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import mnp.TestEnv;
import mnp.objects.FileInfo;
import mnp.servlets.XMLSaver;

import org.junit.Before;
import org.junit.Test;

/** ReinvioManager and XMLSaver.main on the folders of the settings. */
public class BatchesTest {

	/**
	 * The raw-file test expects type "3", and the only 3 in this text is the TIPO_MESSAGGIO
	 * content.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LISTA_MNP_RECORD><TIPO_MESSAGGIO>3</TIPO_MESSAGGIO></LISTA_MNP_RECORD>";
	private final String rinvio = TestEnv.dir("rinvio");

	@Before
	public void emptyResendFolder() {
		// TestEnv.dir creates the folder, so listFiles does not give null here. Emptying it
		// matters because a run resends every file present, and later assertions count what is
		// left.
		for (File f : new File(rinvio).listFiles()) {
			f.delete();
		}
	}

	@Test
	public void savedFileIsResentToTheReceiverAndDeleted() throws Exception {
		// "MNP_TEST_FILE_" is 14 characters and the 13 digits bring the name to 27, the length
		// that the warning test shows is required for sending.
		String nome = "MNP_TEST_FILE_0000000000007";
		new XMLSaver().salvaFile(nome, XML, "3", rinvio);
		TestEnv.receiver(true);
		String out = TestEnv.stdout(() -> new ReinvioManager().reinvioFileXml());
		// The receiver prints the XML, the name and the type on lines of their own, so this match
		// proves all three arrived.
		assertTrue(out, out.contains("RICEVO=" + XML + "\n" + nome + "\n3\n"));
		assertFalse(new File(rinvio, nome + ".xml").exists());
		String log = TestEnv.read(new File(TestEnv.dir("log"),
				"ReinvioManager" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"));
		// The text is the same as for code 0070 in the process-log test, followed by name, type
		// and receiver URL joined by underscores.
		assertTrue(log, log.contains("File inviato con esito positivo__ " + nome + "_3_" + TestEnv.RECEIVER_URL + "\r\n"));
	}

	@Test
	public void filesSavedInTheSameMillisecondAreAllResentInOneRun() throws Exception {
		// Both FileInfo objects are written directly with the same Date, which salvaFile would not
		// guarantee. The test then checks that neither is lost when getFileNames collects them
		// into a TreeSet.
		Date stessaData = new Date();
		for (String nome : new String[] { "MNP_TEST_FILE_0000000000001", "MNP_TEST_FILE_0000000000002" }) {
			FileInfo info = new FileInfo();
			info.setFilename(nome);
			info.setFilexml(XML);
			info.setTipofile("3");
			info.setData_ricezione(stessaData);
			// try-with-resources closes each stream, so the file is complete before ReinvioManager
			// reads it.
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(rinvio, nome + ".xml")))) {
				out.writeObject(info);
			}
		}
		TestEnv.receiver(true);
		String out = TestEnv.stdout(() -> new ReinvioManager().reinvioFileXml());
		assertTrue(out, out.contains("MNP_TEST_FILE_0000000000001\n") && out.contains("MNP_TEST_FILE_0000000000002\n"));
		assertEquals(0, new File(rinvio).list().length);
	}

	@Test
	public void fileWithANameNot27CharactersLongIsMovedToWarning() throws Exception {
		// Deleting first keeps a file left by an earlier run from making the final assertion pass.
		File warning = new File(TestEnv.dir("rinvio_warning"), "CORTO.xml");
		warning.delete();
		new XMLSaver().salvaFile("CORTO", XML, "3", rinvio);
		new ReinvioManager().reinvioFileXml();
		assertFalse(new File(rinvio, "CORTO.xml").exists());
		assertTrue(warning.exists());
	}

	@Test
	public void rawXmlFilesAreSavedForResendAndTheSourceDeleted() throws Exception {
		File sorgenti = new File(TestEnv.dir("sorgenti"));
		File raw = new File(sorgenti, "MNP_TEST_FILE_0000000000008.xml");
		Files.write(raw.toPath(), XML.getBytes("UTF-8"));
		XMLSaver.main(new String[] { sorgenti.getPath() });
		assertFalse(raw.exists());
		// getFileNames reads the saved files back as FileInfo objects in a raw TreeSet. Since the
		// folder was emptied, the single element is the one just saved.
		TreeSet files = new ReinvioManager().getFileNames(rinvio);
		assertEquals(1, files.size());
		FileInfo info = (FileInfo) files.first();
		assertEquals("MNP_TEST_FILE_0000000000008", info.getFilename());
		assertEquals("3", info.getTipofile());
		assertEquals(XML, info.getFilexml());
	}

	@Test
	public void rawXmlFileLargerThanTheReadBufferIsSavedWhole() throws Exception {
		// 6 × 1024 × 1024 gives 6,291,456 'A' characters, so the content can only match if
		// XMLSaver.main reads the source past any single buffer.
		char[] nota = new char[6 * 1024 * 1024];
		Arrays.fill(nota, 'A');
		String xml = XML.replace("</LISTA_MNP_RECORD>", "<NOTA>" + new String(nota) + "</NOTA></LISTA_MNP_RECORD>");
		File sorgenti = new File(TestEnv.dir("sorgenti"));
		Files.write(new File(sorgenti, "MNP_TEST_FILE_0000000000009.xml").toPath(), xml.getBytes("UTF-8"));
		XMLSaver.main(new String[] { sorgenti.getPath() });
		FileInfo info = (FileInfo) new ReinvioManager().getFileNames(rinvio).first();
		assertEquals(xml, info.getFilexml());
	}
}
