/*
 * Takes an XML file posted as filename, filexml and tipofile and relays it to the internal
 * receiver URL through XMLSender, but only while the StatoFrontEnd context flag is "y". init runs
 * first: it builds the process logger, sets the mnp_path_properties system property, and only then
 * reads paths, the URL, flags and host data from Resources. A missing field gets a 406 reply. A
 * failed relay saves the file under PATH_RINVIO for resending, and only a failed save gets a 500.
 * Every request that passes the flag check ends with a security log entry that is OK only after a
 * successful relay.
 */
package mnp.servlets;

import it.valueteam.logging.Azione;
import it.valueteam.logging.SessionInfo;
import it.valueteam.logging.Tracer;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mnp.exception.CriticalException;
import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.securityLog.ActionLogMapping;
import mnp.utility.Resources;

public class ReceiveServlet extends HttpServlet implements LoggableFE {

	private String internalReceiverURL;
	private ProcessLoggerFE log;

	protected String versione = "1.4.0.2";
	protected String codiceProcesso = "PA";

	private  String PATH_RINVIO;
	private  String PATH_WARNING;

	/**
	 * These are static, so every instance of this class shares the values from the latest init.
	 */
	private static boolean httpsFlag;
	private static boolean sslFlag;
	private static boolean proxyFlag;

	private String hName;
	private String hIP;

	// INIZIALIZZA LA SERVLET:
	// CREA IL LOGGER, SETTA LA PROPRIETA' DI SISTEMA mnp_path_properties
	// SETTA PATH_RINVIO E PATH_WARNING (FILE DI CONFIGURAZIONE)
	//DICHIARA INTERNALRECEIVERURL
	public void init() throws ServletException {

		//CREAZIONE LOG
		try {
			// The logger is built before anything else because each later failure in init writes
			// its codes through it; if it cannot be built, init aborts.
			LogProcessFE logProcessFE = new LogProcessFE();
			logProcessFE.setCodice(codiceProcesso);
			logProcessFE.setProcess(this);
			log = new ProcessLoggerFE(logProcessFE);
		} catch (Exception ex) {
			System.out.println("Errore nella creazione del ProcessLogger");
			throw new ServletException("Errore nella creazione del ProcessLogger", ex);
		}

		String mnp_path_properties = getInitParameter("mnp_path_properties");
		log.write("0001", " versione " + versione);
		if (mnp_path_properties == null) {
			log.write("8000","");
			log.write("0003","");
			throw new ServletException("Impossibile caricare 'mnp_path_properties'; " +
					"controllare le impostazioni della web-application");
		}
		// The property is set before any Resources call below; without the init parameter, init
		// stops after logging 8000 and 0003.
		System.setProperty("mnp_path_properties", mnp_path_properties);

		PATH_RINVIO = Resources.getPathFileRinvio();
		PATH_WARNING = Resources.getPathFileRinvioWarning();
		internalReceiverURL = Resources.getInternalReceiverURL();
		httpsFlag = Resources.getInternalHttpsFlag();
		sslFlag = Resources.getInternalSslFlag();
		proxyFlag = Resources.getInternalProxyFlag();
		try {
			hName = Resources.getHostName();
			hIP = Resources.getHostAddress();
		} catch (UnknownHostException e) {
			log.write("8000","");
			log.write("0003","");
			throw new ServletException("Impossibile impostare HOSTNAME e IP ADDRESS");
		}
		log.write("8001","");
	}//END INIT

	public String getServletInfo() {
		return "[ReceiveServlet]";
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		String filename = null;
		String filexml = null;
		String tipofile = null;
		String abilitazioneFE = null;

		//verifica abilitazione Front-End
		abilitazioneFE = (String)getServletContext().getAttribute("StatoFrontEnd");
		// Anything other than exactly "y", including a missing attribute, gets a 412 reply before
		// parameters are read, and no security entry is written.
		if(!"y".equals(abilitazioneFE)) {
			response.sendError(java.net.HttpURLConnection.HTTP_PRECON_FAILED, "FE disabilitato");
			return;
		}

		filename = request.getParameter("filename");
		filexml = request.getParameter("filexml");
		tipofile = request.getParameter("tipofile");

		// fileReceived is set only after sendXML returns, so every failure path logs KO.
		boolean fileReceived = false;
		try {
			// Null and empty count the same. CriticalException goes to the 406 branch, not the
			// save-for-resend branch.
			if ( (filename == null || filename.equals("")) 	||
				 (filexml == null || filexml.equals("")) 	||
				 (tipofile == null || tipofile.equals("")) ) {
				log.write("8002","");
				throw new CriticalException();
			}
			// 0073 is written before the relay and 0070 after it succeeds; 0071 in the catches
			// marks a failed attempt.
			log.write("0073"," " + filename + "_" + tipofile + "_" + "DBC");//comunicazione verso liquidatore
			System.out.println("internalReceiverURL "+internalReceiverURL);
			XMLSender.sendXML(filexml, tipofile, filename, internalReceiverURL, httpsFlag, sslFlag, proxyFlag, log);
			log.write("0070"," " + filename + "_" + tipofile + "_" + "DBC");//comunicazione verso liquidatore o risposta positiva
			fileReceived = true;

		}
		catch(CriticalException ce) {
			log.write("0071"," " + filename + "_" + tipofile + "_" + "DBC");//comunicazione verso liquidatore o risposta negativa
			response.sendError(java.net.HttpURLConnection.HTTP_NOT_ACCEPTABLE, "Il file non può essere accettato dal server; controllare sintassi e formato");
			return;
		}
		catch(Exception ex) {
			log.write("0071", " " + filename + "_" + tipofile + "_" + "DBC");//comunicazione verso liquidatore o risposta negativa
			try {
				// When the save succeeds, no error is sent to the caller, while the security entry
				// still records KO because the relay failed.
				new XMLSaver().salvaFile(filename, filexml, tipofile, PATH_RINVIO);
				log.write("8004", " " + filename + "_" + tipofile + "_" + PATH_RINVIO);
				//Il file è stato correttamente salvato per il rinvio
				return;
			} catch(Exception ext) {
				log.write("8003", " " + filename + "_" + tipofile + "_" + PATH_RINVIO);
				//Errore nel tentativo di salvare il file
				response.sendError(java.net.HttpURLConnection.HTTP_INTERNAL_ERROR, "Non è stato possibile acquisire il file, ritentare");
				return;
			}
		}
		finally
		{
			// Runs on every exit after the flag check, including the 406 and save branches, and
			// records the caller's remote host as the source.
			securityLog(filename, request.getRemoteHost(), fileReceived);
		}
	}//END doPost


	public void destroy() {
		super.destroy();
		log.write("0002","");
		System.out.println("Salve, sono ReceiveServlet e sono miseramente morta!!");
	}

	/**
	 * Returns the log path from Resources and this class's full name; init registered this
	 * instance with LogProcessFE as a LoggableFE.
	 */
	public LogInfoFE getLogInfo() throws Exception {
		LogInfoFE logInfoFE = new LogInfoFE();
		logInfoFE.setLogPath(Resources.getLogPath());
		logInfoFE.setProcess(this.getClass().getName());
		return logInfoFE;
	}

	/**
	 * Uses the host IP and name captured in init. Any tracer failure is printed and swallowed, so
	 * it never changes the HTTP response.
	 */
	private void securityLog(String fileName, String ipSorgente, boolean isOK) {
		int actionCode = ActionLogMapping.RicezioneFileXML;

		try
		{
			String descrRetCode = isOK ? ActionLogMapping.LOG_RESULT_CODE_OK : ActionLogMapping.LOG_RESULT_CODE_KO;
			int retCode = isOK ? ActionLogMapping.LOG_RESULT_CODE_DETAIL_OK : ActionLogMapping.LOG_RESULT_CODE_DETAIL_KO;
			SessionInfo sI =
				new SessionInfo(
					hIP,
					hName,
					null,
					null,
					null,
					null,
					null,
					"BEA",
					ipSorgente);
			Azione action =
				new Azione(
					actionCode,
					null,
					retCode,
					"NomeFile = "+fileName,
					descrRetCode);
			Tracer.log(sI,action);
		}
		catch (Exception ex)
		{
			System.err.println("Errore nell'operazione di scrittura su log sicurezza. Operazione = "+actionCode);
			ex.printStackTrace();
		}
	}
}
