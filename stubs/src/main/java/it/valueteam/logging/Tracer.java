/*
 * STAND-IN for the security-log library's Tracer. configure() takes the file settings
 * (tracciamento.dir, tracciamento.fileName, tracciamento.pattern for the time), the log4j
 * settings (not used here) and the tables of actions and result codes; log() appends one line
 * to the file. Before configure() log() throws.
 */
package it.valueteam.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class Tracer {

	private static File file;
	private static SimpleDateFormat formatoData;
	private static Hashtable azioni;
	private static Hashtable esiti;

	private Tracer() {
	}

	public static synchronized void configure(Properties tracciamento, Properties log4j,
			Hashtable mappaAzioni, Hashtable mappaEsiti) {
		file = new File(tracciamento.getProperty("tracciamento.dir"),
				tracciamento.getProperty("tracciamento.fileName"));
		formatoData = new SimpleDateFormat(tracciamento.getProperty("tracciamento.pattern"));
		azioni = mappaAzioni;
		esiti = mappaEsiti;
	}

	public static synchronized void log(SessionInfo sessione, Azione azione) throws IOException {
		if (file == null) {
			throw new IllegalStateException("Tracer non configurato");
		}
		String linea = formatoData.format(new Date())
				+ " " + azione.codice + " " + azioni.get(Integer.valueOf(azione.codice))
				+ " | " + azione.esito + " " + esiti.get(Integer.valueOf(azione.esito)) + " " + azione.descrizioneEsito
				+ " | " + azione.dettaglio
				+ " | " + (azione.parametri == null ? "" : azione.parametri.toString())
				+ " | " + sessione + System.getProperty("line.separator");
		FileWriter out = new FileWriter(file, true);
		try {
			out.write(linea);
		} finally {
			out.close();
		}
	}
}
