import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mnp.TestEnv;

import org.junit.Test;

/** TestCastor reads the security-log file at its fixed path, here a file of that name. */
public class TestCastorTest {

	@Test
	public void printsTheLoadedList() throws Exception {
		// TestCastor reads only this absolute path, so the shipped file is copied there for the
		// run and removed again in the finally block.
		File fixed = new File("C:\\mnpappgw\\properties\\logsicurezza.xml");
		Files.copy(new File("config/logsicurezza.xml").toPath(), fixed.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			String out = TestEnv.stdout(() -> TestCastor.main(new String[0]));
			// The list is printed by its default toString, which is the class name, @ and a hash,
			// so only that prefix is checked.
			assertTrue(out, out.contains("+++++++++++++ finito mnp.xml.logsicurezza.LISTA_LOG_SICUREZZA@"));
		} finally {
			fixed.delete();
		}
	}
}
