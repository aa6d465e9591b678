/*
 * Turns the front end on or off and reports its state through the servlet context attribute
 * StatoFrontEnd, which ReceiveServlet checks before it accepts files. init sets the flag to "y"
 * and sets up the security tracer. A POST stores the stato parameter and writes a security log
 * entry. A GET writes back the first character of the flag. Both the write and the read lock on
 * the servlet context.
 */
package mnp.servlets;

import it.valueteam.logging.Azione;
import it.valueteam.logging.SessionInfo;
import it.valueteam.logging.Tracer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mnp.securityLog.ActionLogMapping;
import mnp.utility.Functions;

public class ManagementServlet extends HttpServlet {

	public void init() {
		getServletContext().setAttribute("StatoFrontEnd", "y");
		Functions.initializeSecurityTracer();
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws
			IOException, ServletException {
		process(req,resp);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
			IOException, ServletException {
		returnStateFE(req,resp);
	}

	protected void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException,ServletException {
		// isDone stays false unless setAttribute returns normally, so the finally block logs KO
		// when storing fails.
		boolean isDone = false;
		String abilitazioneDaCrontabFE = req.getParameter("stato");
		try
		{
			synchronized(getServletConfig().getServletContext()) {
				// With no stato parameter this stores null, which removes the attribute; later
				// GETs then throw ServletException. Any value other than "y" makes ReceiveServlet
				// refuse files.
				getServletContext().setAttribute("StatoFrontEnd", abilitazioneDaCrontabFE);
				isDone = true;
			} // sinc
		}
		finally
		{
			securityLog(abilitazioneDaCrontabFE, req.getRemoteAddr(), isDone);
		}
	}

	protected void returnStateFE(HttpServletRequest req, HttpServletResponse resp)
			throws IOException,ServletException {
		synchronized(getServletConfig().getServletContext()) {
			String abilitazioneDaCrontabFE = (String)getServletContext().getAttribute("StatoFrontEnd");
			if(abilitazioneDaCrontabFE == null)
				throw new ServletException("APPLICAZIONE MNP NON ATTIVA");
			// Only one character is sent, so "yes" comes back as 'y'; an empty stored value makes
			// charAt throw.
			char stato = abilitazioneDaCrontabFE.charAt(0);
			OutputStreamWriter osw = new OutputStreamWriter(resp.getOutputStream());
			osw.write(stato);
			osw.flush();
			osw.close();
		} // sinc
	}



	/**
	 * Builds one entry with code AbilitazioneGateway, OK/0 or KO/-1, and the requested value in
	 * the description. Any failure is printed to stderr and swallowed, so logging never changes
	 * the request's outcome.
	 */
	private void securityLog(String abilitazione, String address, boolean isOK) {
		int actionCode = ActionLogMapping.AbilitazioneGateway;

		try
		{
			String descrRetCode = isOK ? ActionLogMapping.LOG_RESULT_CODE_OK : ActionLogMapping.LOG_RESULT_CODE_KO;
			int retCode = isOK ? ActionLogMapping.LOG_RESULT_CODE_DETAIL_OK : ActionLogMapping.LOG_RESULT_CODE_DETAIL_KO;
			SessionInfo sI =
				new SessionInfo(
						InetAddress.getLocalHost().getHostName(),
						InetAddress.getLocalHost().getHostName(),
						null,
						null,
						null,
						null,
						null,
						"BEA",
						address);
			Azione action =
				new Azione(
						actionCode,
						null,
						retCode,
						"abilitazione = " + abilitazione,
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
