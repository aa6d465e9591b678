/*
 * Forwards a posted XML file to the operator named by the codOlo parameter, or to one test URL
 * when test mode is "yes", using XMLSender with the external HTTPS, SSL and proxy flags. init
 * builds the process logger, sets mnp_path_properties, and then loads test settings, flags and
 * host data from Resources. It checks neither the front-end flag nor empty parameters. A timeout
 * gets a 408 reply and any other failure a 500. Every request ends with a security log entry
 * holding the file name, the target address and whether the send finished.
 */
package mnp.servlets;

import it.valueteam.logging.Azione;
import it.valueteam.logging.SessionInfo;
import it.valueteam.logging.Tracer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.securityLog.ActionLogMapping;
import mnp.utility.Resources;

public class SendServlet extends HttpServlet implements LoggableFE {

	private ProcessLoggerFE log;

	protected String versione = "1.4.0.2";
	protected String codiceProcesso = "PB";

	private String testMode;
	private String testURL;

	private String hName;
	private String hIP;

	boolean sslEnabled;

	/**
	 * These are static, so every instance shares the flags from the latest init.
	 */
	private static boolean httpsFlag;
	private static boolean sslFlag;
	private static boolean proxyFlag;

    //INIZIALIZZA LA SERVLET
	public void init() throws ServletException  {

		//CREAZIONE LOG
		try {
			LogProcessFE logProcessFE = new LogProcessFE();
			logProcessFE.setCodice(codiceProcesso);
			logProcessFE.setProcess(this);
			log = new ProcessLoggerFE(logProcessFE);
		} catch (Exception ex) {
			System.out.println("Errore nella creazione del ProcessLogger");
			throw new ServletException("Errore nella creazione del ProcessLogger", ex);
		}

		log.write("0001"," versione " + versione);
		String mnp_path_properties = getInitParameter("mnp_path_properties");
		if (mnp_path_properties == null) {
			log.write("8100","");
			log.write("0003","");
			throw new ServletException("Impossibile caricare 'mnp_path_properties'; " +
					"controllare le impostazioni della web-application");
		}
		System.setProperty("mnp_path_properties", mnp_path_properties);
		testMode = Resources.getTestMode();
		testURL = Resources.getTestURL();
		sslEnabled = Resources.withSSL();
		httpsFlag = Resources.getExternalHttpsFlag();
		sslFlag = Resources.getExternalSslFlag();
		proxyFlag = Resources.getExternalProxyFlag();
		try {
			hName = Resources.getHostName();
			hIP = Resources.getHostAddress();
		} catch (UnknownHostException e) {
			log.write("8100","");
			log.write("0003","");
			throw new ServletException("Impossibile impostare HOSTNAME e IP ADDRESS");
		}
		log.write("8101","");
	}//END INIT

	//RITORNA L'URL DEL GESTORE OLO, TENENDO CONTO DELLA MODALITA' TEST
	private String getOloURL(String codOlo) throws Exception {
		String ret = null;
		// The match ignores case, so "YES" also picks testURL and codOlo is then ignored.
		if(testMode.equalsIgnoreCase("yes")) {
			ret = testURL;
		} else {
			ret = Resources.getOloURL(codOlo);
		}
		return ret;
	}

	public String getServletInfo() {
		return "[SendServlet]";
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse
			response) throws ServletException, IOException {

		String filename = null;
		String filexml = null;
		String tipofile = null;
		String codOlo = null;
		String address = null;

		filename = request.getParameter("filename");
		filexml = request.getParameter("filexml");
		tipofile = request.getParameter("tipofile");
		codOlo = request.getParameter("codOlo");

		// fileSent turns true only after sendXML returns without throwing.
		boolean fileSent=false;
		try {//TENTA DI DETERMINARE L'ADDRESS DEL GESTORE OLO VERSO CUI INVIARE IL FILE
			// If the lookup throws, address stays null, and the log lines and the security entry
			// show null.
			address = getOloURL(codOlo);
			System.out.println("address "+address);
			log.write("0073"," "+ filename + "_" + tipofile + "_" + address); //comunicazione verso operatore relay
			XMLSender.sendXML(filexml, tipofile, filename, address, httpsFlag, sslFlag, proxyFlag, log);
			log.write("0070"," "+filename + "_" + tipofile + "_" + address); //comunicazione verso operatore relay o risposta positiva
			fileSent=true;
		}

		catch(InterruptedIOException ex) {
			log.write("0071"," TIMEOUT NELLA CONNESSIONE CON AOM " +filename + "_" + tipofile + "_" + address);
			try {
				response.sendError(java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT, ex.getMessage());
			} catch(IOException ex1) {
				ex.printStackTrace();
			}
		}
		catch(Exception ex) {
			log.write("9999"," " + filename +" "+"ERRORE :"+ex.getMessage());
			log.write("0071"," " + filename + "_" + tipofile + "_" + address); //comunicazione verso operatore relay o risposta negativa
			response.sendError(java.net.HttpURLConnection.HTTP_INTERNAL_ERROR, ex.getMessage());
		}
		finally
		{
			// The address passed here is the target operator's URL, not the client's address.
			securityLog(filename, address, fileSent);
		}
	}//END doPost

	public void destroy() {
		super.destroy();
		log.write("0002","");
	}

	public LogInfoFE getLogInfo() throws Exception {
		LogInfoFE logInfoFE = new LogInfoFE();
		logInfoFE.setLogPath(Resources.getLogPath());
			logInfoFE.setProcess(this.getClass().getName());
		return logInfoFE;
	}

	/**
	 * The target address goes into the parameter map under "address", because the session's source
	 * address is null here.
	 */
	private void securityLog(String fileName, String address, boolean isOK) {
		int actionCode = ActionLogMapping.InvioFileXML;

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
					null);
			Map parametri = new HashMap();			
			parametri.put("address", address);
			Azione action =
				new Azione(
					actionCode,
					parametri,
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
