package mnp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Settings shared by every test in the JVM (Resources reads them once): the shipped settings and
 * catalogue, with the folders moved under target/test-run, and a test process TT added to the
 * catalogue (0001 on, 0002 off).
 */
public final class TestEnv {

	public static final File DIR = new File("target/test-run").getAbsoluteFile();

	static {
		try {
			Properties p = new Properties();
			FileInputStream in = new FileInputStream("config/mnpgw.properties");
			p.load(in);
			in.close();
			String catalogo = new String(Files.readAllBytes(new File("config/logprocessi.xml").toPath()),
					StandardCharsets.UTF_8).replace("</LISTA_LOG_PROCESSI_FE>",
					"<ANAGRAFICA_PROCESSO_FE><CODICE_PROCESSO>TT</CODICE_PROCESSO><NOME_PROCESSO>ProvaLog</NOME_PROCESSO>"
					+ "<ANAGRAFICA_LOG_FE><CODICE_LOG>0001</CODICE_LOG><DESCRIZIONE>Acceso</DESCRIZIONE><SEVERITA>I</SEVERITA><LOG_ON>1</LOG_ON></ANAGRAFICA_LOG_FE>"
					+ "<ANAGRAFICA_LOG_FE><CODICE_LOG>0002</CODICE_LOG><DESCRIZIONE>Spento</DESCRIZIONE><SEVERITA>I</SEVERITA><LOG_ON>0</LOG_ON></ANAGRAFICA_LOG_FE>"
					+ "</ANAGRAFICA_PROCESSO_FE></LISTA_LOG_PROCESSI_FE>");
			File xmlLog = new File(DIR, "logprocessi.xml");
			dir("log");
			Files.write(xmlLog.toPath(), catalogo.getBytes(StandardCharsets.UTF_8));
			p.setProperty("path_file_XMLLOG", xmlLog.getPath());
			p.setProperty("XML_SECURITY_LOG_PATH", new File("config/logsicurezza.xml").getAbsolutePath());
			p.setProperty("LOG_PATH", dir("log"));
			p.setProperty("tracciamento.dir", dir("log"));
			p.setProperty("path_file_rinvio", dir("rinvio"));
			p.setProperty("path_file_rinvio_warning", dir("rinvio_warning"));
			File settings = new File(DIR, "mnpgw.properties");
			FileOutputStream out = new FileOutputStream(settings);
			p.store(out, null);
			out.close();
			System.setProperty("mnpgw_path_properties", settings.getPath());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestEnv() {
	}

	/** A folder under target/test-run, made if missing, as a path that ends with a separator. */
	public static String dir(String name) {
		File d = new File(DIR, name);
		d.mkdirs();
		return d.getPath() + File.separator;
	}

	public static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}
}
