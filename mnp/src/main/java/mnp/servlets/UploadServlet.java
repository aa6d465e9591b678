/*
 * Receives an uploaded XML file over HTTP, passes it to a remote frontend bean, and writes that
 * bean's XML acknowledgement back as the response. GET and POST both go to processRequest. It
 * rejects non-multipart requests, reads sender, file type and file name from the request
 * parameters, and fills any that are blank from multipart form fields. It takes the XML text from
 * the file part. The bean is found through a service locator, which is closed whenever it was
 * created. init must build the shared process logger before any request, because every step writes
 * to it.
 */
package mnp.servlets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;
import mnp.proxy.FromGW.FrontendProxyEJB;
import mnp.proxy.FromGW.FrontendProxyEJBHome;
import mnp.proxy.FromGW.OutWindowTimeException;
import mnp.utility.ApplicationCostants;
import mnp.utility.FEServiceLocator;
import mnp.utility.Resources;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

/**Servlet che gestisce l'upload dei file xml
 *
 */
public class UploadServlet extends HttpServlet implements LoggableFE {

    private static final String CONTENT_TYPE = "text/html";
    /**
     * Built once in init and shared by every request this servlet instance handles; if building it
     * fails, init throws and the container does not put the servlet in service.
     */
    private ProcessLoggerFE log;
    protected static final String versione = "1.0.0";
    /**
     * Process code given to the LogProcessFE that configures the logger in init.
     */
    protected static final String codiceProcesso = "PA";

    /**Inizializza il logger
     *
     * @throws ServletException
     */
    @Override
    public void init() throws ServletException {

        try {
            LogProcessFE logProcessFE = new LogProcessFE();
            logProcessFE.setCodice(codiceProcesso);
            // Registers this servlet as the logged process; getLogInfo, required by LoggableFE,
            // exposes its log path and class name.
            logProcessFE.setProcess(this);
            this.log = new ProcessLoggerFE(logProcessFE);
        } catch (Exception ex) {
            System.out.println("Errore nella creazione del ProcessLogger");
            ex.printStackTrace();
            // Rethrowing as ServletException makes initialisation fail, so no request can run with
            // a null logger.
            throw new ServletException("Errore nella creazione del ProcessLogger");
        }
    }

    /** Redirector per la risposta alla richiesta GET
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // GET is handled exactly like POST, so a plain GET without a multipart body is answered
        // with 400 by processRequest.
        processRequest(request, response);

    }

    /** Redirector per la risposta alla richiesta POST
     *
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        processRequest(request, response);

    }

    /**Gestione delle richieste
     *
     * @param request
     * @param response
     */
    private final void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String oloMittente = null;
        String tipoFile = null;
        String fileName = null;
        String content = null;
        FEServiceLocator feServiceLocator = null;
        InputStream is = null;
        String responseXML = null;

        try {

            // Code 0001 opens every request; 0002 is written only after the response body, and
            // 0003 on the bad-request and generic error paths.
            log.write("0001", versione);

            // la richiesta ricevuta è multipart?
            boolean isMultipart = ServletFileUpload.isMultipartContent(new ServletRequestContext(request));

            // The rejection is raised as UnsupportedOperationException so that the first catch
            // turns it into a 400 carrying this message.
            if (!isMultipart) {
                log.write("9999", "IL TIPO FILE RICEVUTO NON E' MULTIPART");
                throw new UnsupportedOperationException("tipo file ricevuto non multipart!!!");
            }

            log.write("9999", "RICEVUTA RICHIESTA MULTIPART");

            //acquisizione dei parametri relativi al nome del file
            //ossia : OloMittente, tipoFile e nomeFile
            oloMittente = request.getParameter(ApplicationCostants.REQUEST_OLO_MITTENTE);
            // Values taken from the URL take priority: the multipart loop below only fills a value
            // that is still null or whitespace-only.
            tipoFile = request.getParameter(ApplicationCostants.REQUEST_TIPO_FILE);
            fileName = request.getParameter(ApplicationCostants.REQUEST_FILE_NAME);
            log.write("9999", "PARAMETRI RICEVUTI NELL'URL : \n" + ApplicationCostants.REQUEST_OLO_MITTENTE + " = " + oloMittente + "\n" +
                    ApplicationCostants.REQUEST_TIPO_FILE + " = " + tipoFile + "\n" +
                    ApplicationCostants.REQUEST_FILE_NAME + " = " + fileName);


            //creo la fabbrica da cui estrarre dalla request
            //le parti multipart del file da archiviare
            FileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
            // A maximum of -1 tells commons-fileupload to put no limit on the total request size.
            servletFileUpload.setSizeMax(-1);
            // Parses the whole body into items in the order the parts appear, so a part can find
            // values already set by earlier parts.
            List items = servletFileUpload.parseRequest(request);
            log.write("9999", "IL PARSING DELLA REQUEST E' STATO ESEGUITO CORRETTAMENTE");

            Iterator iter = items.iterator();

            while (iter.hasNext()) {

                FileItem item = (FileItem) iter.next();
                // Form field names are matched case-insensitively against the three parameter
                // names; any other field is only logged.
                if (item.isFormField()) {
                    String name = item.getFieldName();
                    log.write("9999", "Parametro ricevuto in input: " + name);
                    // RICEVUTO  IL  PARAMETRO  NOME_FILE 
                    if (name.equalsIgnoreCase(ApplicationCostants.REQUEST_FILE_NAME)) {
                        // If the URL gave a file name "A", a multipart field "B" is ignored; only
                        // a null or blank name is replaced, and a later field of the same name no
                        // longer applies.
                        if (fileName == null || fileName.trim().length() == 0) {
                            fileName = item.getString();
                            log.write("9999", "RICEVUTO PARAMETRO IN MULTIPART NOME_FILE: " + fileName);
                        }
                        // RICEVUTO  IL  PARAMETRO  TIPO_FILE
                    } else if (name.equalsIgnoreCase(ApplicationCostants.REQUEST_TIPO_FILE)) {
                        if (tipoFile == null || tipoFile.trim().length() == 0) {
                            tipoFile = item.getString();
                            log.write("9999", "RICEVUTO PARAMETRO IM MULTIPART TIPO_FILE: " + tipoFile);
                        }
                        // RICEVUTO  IL  PARAMETRO  OLO_MITTENTE
                    } else if (name.equalsIgnoreCase(ApplicationCostants.REQUEST_OLO_MITTENTE)) {
                        if (oloMittente == null || oloMittente.trim().length() == 0) {
                            oloMittente = item.getString();
                            log.write("9999", "RICEVUTO PARAMETRO IN MULTIPART OLO_MITTENTE: " + oloMittente);
                        }
                    }
                } else {


                    // RICEVUTO FILE XML

                    // in assenza del nome file uso quello dell'upload
                    if (fileName == null || fileName.trim().length() == 0) {
                        // The upload's own name is URL-decoded as UTF-8, so "a%20b.xml" becomes "a
                        // b.xml". It is used only when no name came from the URL or from an
                        // earlier form field, and a later form field cannot override it.
                        fileName = URLDecoder.decode(item.getName(), "UTF-8");
                    }

                    //acquisisco lo stream contenente la codifica del file xml
                    is = item.getInputStream();
                    // Copies the part into memory one byte at a time; if several file parts are
                    // sent, each replaces content, so only the last one reaches the bean.
                    int b = 0;
                    // converto i byte in char
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    while ((b = is.read()) != -1) {
                        baos.write(b);
                    }
                    is.close();
                    // The bytes are turned into a String using the platform default charset.
                    content = new String(baos.toByteArray());
                    baos.close();

                    log.write("9999", "RICEVUTO TRACCIATO XML: " + content);
                }
            }

            // chiamo l'ejb del frontend che elabora il file ricevuto
            // e restituisce l'ack da inviare all'operatore mittente
            feServiceLocator = new FEServiceLocator();
            // The remote home is looked up by the JNDI name from Resources, and create() gives a
            // bean instance for this request.
            FrontendProxyEJBHome frontendProxyEJBHome = (FrontendProxyEJBHome) feServiceLocator.getRemoteHome(
                    Resources.getFEPROXYJndiName(),
                    FrontendProxyEJBHome.class);
            FrontendProxyEJB frontendProxyEJB = frontendProxyEJBHome.create();
            // The four values go to the bean as gathered, including null for any that neither the
            // URL nor the multipart body supplied; the returned XML is the whole response body.
            responseXML = frontendProxyEJB.handleFileIn(tipoFile, fileName, content, oloMittente);
            log.write("9999", "ACK CREATO DAL FE DA INVIARE ALL'OLO MITTENTE :\n");
            log.write("9999", "ACK: [" + responseXML + "]");
            // The writer is not closed here; the container commits and closes the response after
            // the servlet returns.
            response.setContentType("text/xml");
            PrintWriter out = response.getWriter();
            out.write(responseXML);
            //mando il responseXML pari pari nella risposta verso l'olo
            //mittente



            log.write("0002", oloMittente);

        } catch (UnsupportedOperationException e) {
            // Reached by the non-multipart rejection: the client gets a 400, then the values
            // gathered so far are logged for diagnosis.
            e.printStackTrace();
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            log.write("9999", "oloMittente:" + oloMittente);
            log.write("9999", "tipoFile:" + tipoFile);
            log.write("9999", "fileName:" + fileName);
            log.write("9999", "content:" + content);
            log.write("0003", "");
        } catch (Exception e) {
            // The out-of-window case is recognised through the exception's cause rather than its
            // own type; it gets a 503 and no 0003 entry, while every other failure gets a 500.
            if (e.getCause() instanceof OutWindowTimeException) {
                log.write("9999", "FILE RICEVUTO FUORI DALLE FINESTRE TEMPORALI :" + e.getCause().getMessage());
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage());
                log.write("9999", "RESITUITO A " + oloMittente + " UN ERRORE HTTP " + HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            } else {
                e.printStackTrace();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                log.write("0003", "");
            }
        } finally {
            // The locator exists only once the bean lookup has begun, so failures before that
            // point skip closeAll.
            if (feServiceLocator != null) {
                feServiceLocator.closeAll();
            }

        }

    }

    /**Distruzione del servlet
     *
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**override del metodo per avere informazioni circa la classe
     * @throws Exception
     * @return
     */
    @Override
    public LogInfoFE getLogInfo() throws Exception {
        // Supplies the logger with the configured log path and this class's fully qualified name
        // as the process.
        LogInfoFE logInfoFE = new LogInfoFE();
        logInfoFE.setLogPath(Resources.getLogPath());
        logInfoFE.setProcess(this.getClass().getName());
        return logInfoFE;
    }
}
