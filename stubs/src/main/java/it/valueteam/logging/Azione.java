/*
 * STAND-IN for the security-log library's Azione: one action to trace, with its code, its
 * parameters, its result code, a detail and the description of the result.
 */
package it.valueteam.logging;

import java.util.Map;

public class Azione {

	final int codice;
	final Map parametri;
	final int esito;
	final String dettaglio;
	final String descrizioneEsito;

	public Azione(int codice, Map parametri, int esito, String dettaglio, String descrizioneEsito) {
		this.codice = codice;
		this.parametri = parametri;
		this.esito = esito;
		this.dettaglio = dettaglio;
		this.descrizioneEsito = descrizioneEsito;
	}
}
