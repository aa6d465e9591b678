/*
 * Posts one XML message as a form-encoded body "filexml=...&filename=...&tipofile=..." to an
 * address. Any response whose HTTP reason phrase is not "OK" counts as failure. sendXML first
 * requires the three values to be non-empty and the file name to be exactly 27 characters, then
 * URL-encodes only the XML. With sslFlag it builds an SSL context from the keystore and truststore
 * named by Resources and connects through the IBM HTTPS handler. Otherwise it uses a WebLogic HTTP
 * or HTTPS connection, chosen by httpsFlag. A 406 becomes CriticalException; other errors are
 * logged and rethrown.
 */
package mnp.servlets;

import com.ibm.net.ssl.internal.www.protocol.https.Handler;
import com.ibm.net.ssl.internal.www.protocol.https.HttpsURLConnection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletResponse;

import mnp.exception.CriticalException;
import mnp.log.ProcessLoggerFE;
import mnp.utility.CustomSSLSocketFactory;
import mnp.utility.Resources;

import weblogic.net.http.HttpURLConnection;

/**Sender dei messaggi
 *
 */
public class XMLSender {

    protected String cacert_file;
    protected String cert_file;
    protected String key_file;

    /**Crea la connessione HTTP/HTTPS inviando i files xml
     *
     * @param filexml
     * @param tipofile
     * @param filename
     * @param address
     * @param httpsFlag
     * @param sslFlag
     * @param proxyFlag
     * @param log
     * @throws Exception
     */
    public static final void sendXML(String filexml,
            String tipofile,
            String filename,
            String address,
            boolean httpsFlag,
            boolean sslFlag,
            boolean proxyFlag,
            ProcessLoggerFE log) throws Exception {

        // Starts as "KO" and is replaced only by the server's reason phrase after a completed
        // exchange.
        String response = "KO";
        String query = null;
        try {

            //****Controllo sui campi obbligatori passati al processo
            if (filename == null || filename.equals("") ||
                    filexml == null || filexml.equals("") ||
                    tipofile == null || tipofile.equals("")) {
                // A missing or empty value is logged and raised as CriticalException; a name not
                // exactly 27 characters long raises the same exception without a log entry. Both
                // pass unchanged through the outer catch.
                log.write("0080", "");
                throw new CriticalException();
            }


            //lunghezza campo filename
            if (filename.length() != 27) {
                throw new CriticalException();
            }

            String test = "filexml=" + filexml + "&filename=" + filename + "&tipofile=" + tipofile;
            System.out.println("Ricevo: " + test);
            // Only filexml is URL-encoded, as UTF-8, so "<a b>" becomes "%3Ca+b%3E"; filename and
            // tipofile go into the body unencoded.
            filexml = URLEncoder.encode(filexml, "UTF-8");
            test = "filexml=" + filexml + "&filename=" + filename + "&tipofile=" + tipofile;
            System.out.println("Rimando: " + test);
            query = "filexml=" + filexml + "&filename=" + filename + "&tipofile=" + tipofile;

            URL wlsUrl = null;


            //****************************************
            if (sslFlag) {

                //********************************************
                //creazione URL con l'handler https IBM
                try {
                    // Passing the https Handler explicitly makes openConnection return that
                    // handler's HttpsURLConnection, which the cast below needs, whatever handler
                    // the JVM registers by default.
                    wlsUrl = new URL(new URL(address), address, new Handler());

                } catch (MalformedURLException ex) {

                    log.write("0081", " " + address);
                    throw ex;
                }

                System.out.println("wlsUrl " + wlsUrl);

                // The timeout is applied only to addresses other than the internal receiver: here
                // through the custom socket factory, on the other path through setTimeout.
                int timeout = Resources.getHttpTimeOut();
                HttpsURLConnection sconnection = (HttpsURLConnection) wlsUrl.openConnection();


                if (sslFlag) {
                    FileInputStream fis = null;
                    FileInputStream fist = null;
                    try {

                        System.out.println("Inizio caricamento certificati per SSL");
                        String keystore = Resources.getKeyStore();
                        String truststore = Resources.getTrustKeyStore();
                        String keypwd = Resources.getPrivateKeyAliasPwd();
                        String IBMJSSEProvider = "IBMJSSE2";


                        //caricamento chiavi
                        String alg = KeyManagerFactory.getDefaultAlgorithm();
                        KeyManagerFactory kmFact =
                                KeyManagerFactory.getInstance(alg, IBMJSSEProvider);

                        fis = new FileInputStream(keystore);
                        KeyStore ks = KeyStore.getInstance("jks");
                        // Loading with a null password reads the JKS store without an integrity
                        // check; only the key password from Resources is needed, to unlock private
                        // keys in kmFact.init.
                        ks.load(fis, null);
                        fis.close();
                    
                        kmFact.init(ks, keypwd.toCharArray());
                        KeyManager[] kms = kmFact.getKeyManagers();


                        //**********************************************************
                        //trust manager
                        String algt = TrustManagerFactory.getDefaultAlgorithm();
                        TrustManagerFactory tmFact =
                                TrustManagerFactory.getInstance(algt, IBMJSSEProvider);


                        fist = new FileInputStream(truststore);
                        KeyStore kst = KeyStore.getInstance("jks");
                        kst.load(fist, null);
                        fist.close();
                        tmFact.init(kst);
                        TrustManager[] tms = tmFact.getTrustManagers();


                        //***********************************************************
                        //ssl context
                        SSLContext sslContext =
                                SSLContext.getInstance
                                ("SSL_TLS", IBMJSSEProvider);
                        // A null SecureRandom lets the provider choose its default source of
                        // randomness.
                        sslContext.init(kms, tms, null);
                        // A fresh connection is opened after the SSL setup, and the socket factory
                        // is set on it before connect so the handshake uses these key and trust
                        // managers.
                        sconnection = (HttpsURLConnection) wlsUrl.openConnection();

                        SSLSocketFactory factory = sslContext.getSocketFactory();


                        // The address is compared case-insensitively with the internal receiver
                        // URL. In both branches the factory also becomes the JVM-wide default for
                        // HttpsURLConnection, so later HTTPS connections in the process use it as
                        // well.
                        if (!address.equalsIgnoreCase(Resources.getInternalReceiverURL())) {
                            CustomSSLSocketFactory csf = new CustomSSLSocketFactory(factory, timeout);
                            sconnection.setSSLSocketFactory(csf);
                            HttpsURLConnection.setDefaultSSLSocketFactory(csf);

                        } else {
                            sconnection.setSSLSocketFactory(factory);
                            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
                        }

                        System.out.println("Caricamento certificati per SSL completato");
                    } catch (IOException ex) {
                        // Only I/O failures, such as an unreadable store file, are logged here;
                        // security exceptions from the factories skip this log and reach the outer
                        // catch directly.
                        log.write("0082", "");
                        throw ex;
                    } finally {
                        // Closes the store streams if loading failed midway; on success they are
                        // already closed, and closing a FileInputStream again has no effect.
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                            if (fist != null) {
                                fist.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                

                //**********************************************************
                sconnection.setRequestMethod("POST");
                sconnection.setDoOutput(true);
                sconnection.setDoInput(true);

                OutputStreamWriter wout = null;

                try {
                    sconnection.connect();
                    wout = new OutputStreamWriter(sconnection.getOutputStream());
                    wout.write(query);
                    wout.flush();
                    // getResponseMessage returns the reason phrase of the status line, such as
                    // "OK" for a typical 200.
                    response = sconnection.getResponseMessage();

                } catch (InterruptedIOException ex) {
                    System.out.println("filexml:" + filexml + ", " + ex.getMessage());
                    throw ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // After a failed exchange the status code is read: 406 ends as
                    // CriticalException, and any other code is logged with the address and the
                    // original exception rethrown. InterruptedIOException, such as a timeout,
                    // bypasses this and is rethrown directly.
                    int responseCode = sconnection.getResponseCode();
                    switch (responseCode) {

                        case HttpServletResponse.SC_NOT_ACCEPTABLE:
                            throw new CriticalException();

                        default:
                            log.write("0083", " " + address);
                            throw ex;
                    }

                }
                // Success is judged by the reason phrase, case-insensitively, not by the status
                // code: a 200 with phrase "Ok" passes, a 202 "Accepted" fails.
                if (response == null || !response.equalsIgnoreCase("OK")) {
                    log.write("0072", " " + filename);
                    throw new Exception("Invio file fallito" + filename);
                }
                // Reached only after a successful exchange; on any failure above, the method
                // leaves by an exception first.
                sconnection.disconnect();
                wout.close();



            } else {

                try {
                    wlsUrl = new URL(address);

                } catch (MalformedURLException ex) {

                    log.write("0081", " " + address);
                    throw ex;
                }

                System.out.println("wlsUrl " + wlsUrl);

                int timeout = Resources.getHttpTimeOut();
                HttpURLConnection connection = null;

                if (httpsFlag) {
                    // Sets a JVM-wide system property that affects URL handler lookup for the
                    // whole process, not just this connection.
                    System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
                    // The WebLogic HTTPS connection is built straight from the URL; this path
                    // loads no keystore or truststore of its own.
                    connection = new weblogic.net.http.HttpsURLConnection(wlsUrl);
                } else {
                    connection = new HttpURLConnection(wlsUrl);
                }
                // Same rule as the SSL path: the internal receiver gets no timeout, every other
                // address gets the configured one.
                if (!address.equalsIgnoreCase(Resources.getInternalReceiverURL())) {
                    connection.setTimeout(timeout);
                }

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                OutputStreamWriter wout = null;

                try {
                    connection.connect();
                    wout = new OutputStreamWriter(connection.getOutputStream());
                    wout.write(query);
                    wout.flush();
                    response = connection.getResponseMessage();

                } catch (InterruptedIOException ex) {
                    System.out.println("filexml:" + filexml + ", " + ex.getMessage());
                    throw ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    int responseCode = connection.getResponseCode();
                    switch (responseCode) {

                        case HttpServletResponse.SC_NOT_ACCEPTABLE:
                            throw new CriticalException();

                        default:
                            log.write("0083", " " + address);
                            throw ex;
                    }

                }
                if (response == null || !response.equalsIgnoreCase("OK")) {
                    log.write("0072", " " + filename);
                    throw new Exception("Invio file fallito" + filename);
                }

                connection.disconnect();
                wout.close();

            }


        } catch (Exception ex) {
            // Every exception, including CriticalException, is printed and rethrown unchanged, so
            // the caller decides whether to retry or give up.
            ex.printStackTrace();
            throw ex;

        }
    }
}
