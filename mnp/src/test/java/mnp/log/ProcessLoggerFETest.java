/*
 * Tests ProcessLoggerFE against the catalogue that TestEnv writes. The test object is itself the
 * LoggableFE, so the logger takes its log folder and process name from getLogInfo. Each test
 * builds a logger from a LogProcessFE that holds a process code, or null, writes some codes, and
 * then reads back today's file. The file is split on CRLF or matched whole against regular
 * expressions, with TIME standing for the timestamp.
 */
package mnp.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import mnp.TestEnv;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;

import org.junit.Test;

public class ProcessLoggerFETest implements LoggableFE {

	/**
	 * JUnit 4 creates one instance per test method, and nanoTime makes each folder new. Each test
	 * therefore reads only the lines it wrote itself.
	 */
	private final String logPath = TestEnv.dir("processlog-" + System.nanoTime());

	public LogInfoFE getLogInfo() {
		LogInfoFE info = new LogInfoFE();
		info.setLogPath(logPath);
		info.setProcess("mnp.prova.ProvaLog");
		return info;
	}

	private ProcessLoggerFE logger(String codice) throws Exception {
		LogProcessFE lp = new LogProcessFE();
		lp.setCodice(codice);
		lp.setProcess(this);
		return new ProcessLoggerFE(lp);
	}

	private String todaysLog() throws Exception {
		// The name is the last segment of the process name plus the day as yyyyMMdd, for example
		// "ProvaLog" followed by eight digits and ".log". If the file is missing, read gives "".
		return TestEnv.read(new File(logPath + "ProvaLog" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log"));
	}

	/**
	 * Only the shape of " dd/MM/yyyy HH:mm:ss " is checked, as digits with a space on each side,
	 * so the test passes at any time.
	 */
	private static final String TIME = " \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d ";

	@Test
	public void knownCodesAppendLinesToTodaysFile() throws Exception {
		ProcessLoggerFE log = logger("OA");
		log.write("0070", " file_1_dest");
		log.write("0001", "");
		String[] lines = todaysLog().split("\r\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("FNPOA0070 I ProvaLog" + TIME + "File inviato con esito positivo__ file_1_dest"));
		assertTrue(lines[1], lines[1].matches("FNPOA0001 I ProvaLog" + TIME + "Avvio del processo"));
	}

	@Test
	public void unknownCodeLogsAsCriticalZeroWithTheCodeAppended() throws Exception {
		// 4242 is not in the catalogue for PB, so the line falls back to code 0000 with severity
		// C. The entered code is appended after the message.
		logger("PB").write("4242", "msg");
		assertTrue(todaysLog(), todaysLog().matches("FNPPB0000 C ProvaLog" + TIME
				+ "DATI SUL FILE XML NON SUFFICIENTI PER LA SCRITTURA DEL LOG__msg \\(codice inserito:4242\\)\r\n"));
	}

	@Test
	public void codeLookedUpByProcessNameAndLogOffWritesNothing() throws Exception {
		// With a null code, the logger finds TT by the process name ProvaLog from the catalogue
		// entry that TestEnv added. Code 0002 there has LOG_ON 0, so nothing is written until
		// 0001.
		ProcessLoggerFE log = logger(null);
		log.write("0002", "spento");
		assertEquals("", todaysLog());
		log.write("0001", "");
		assertTrue(todaysLog(), todaysLog().matches("FNPTT0001 I ProvaLog" + TIME + "Acceso\r\n"));
	}
}
