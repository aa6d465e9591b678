/*
 * Sends a file to an operator endpoint as a multipart/form-data POST and returns the decoded
 * response body. sendFileMultipart puts the sender, file type and file name into the query string.
 * It then gets a connection from getHttpConnection and builds the whole multipart body in memory
 * before writing it. getHttpConnection picks the transport from flags loaded once in the static
 * block: an SSL context built from key and trust stores, a WebLogic HTTPS connection, or plain
 * WebLogic HTTP. Progress and errors go to a ProcessLoggerFE created in the constructor, with this
 * object as its LoggableFE.
 */
package mnp.utility;

import com.ibm.net.ssl.internal.www.protocol.https.Handler;
import com.ibm.net.ssl.internal.www.protocol.https.HttpsURLConnection;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import mnp.log.LoggableFE;
import mnp.log.ProcessLoggerFE;
import mnp.objects.LogInfoFE;
import mnp.objects.LogProcessFE;

public class OLOComunicationManager implements LoggableFE {
	/**
	 * These three are read once in the static block; if reading fails they keep false, false and
	 * 0, which selects the plain HTTP branch.
	 */
	private static boolean httpsFlag;
	private static boolean sslFlag;
	/**
	 * Each part starts after "--" plus this value, and the body ends with "--" plus this value
	 * plus "--".
	 */
	private static final String BOUNDARY = "--MNP_BOUNDARY_FOR_MULTIPART";
	private static int timeout = 0;
	
	
	/**
	 * versione is logged with code 0001 at the start of each send.
	 */
	protected String versione = "1.4.0.1";              
  protected String codiceProcesso = "PC";
  private ProcessLoggerFE log = null;
  

	static {
		try {
			httpsFlag = Resources.getExternalHttpsFlag();
			sslFlag = Resources.getExternalSslFlag();
			timeout = Resources.getHttpTimeOut();
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Impossibile inizializzare OLOComunicationManager.....Controllare propriet\u00e0!!!!!!!!!!!!!");
		}
	}
	
	 /**
   * Costruttore.
   *@throws Exception
   *@see mnp.objects.LogProcessFE
   *@see mnp.log.ProcessLoggerFE
   */
  public OLOComunicationManager() throws Exception {
 
    // If the process logger cannot be built, the object is not created, because every send writes
    // to log.
    try {
      LogProcessFE logProcessFE = new LogProcessFE();
      logProcessFE.setCodice(codiceProcesso);
      logProcessFE.setProcess(this);
      log = new ProcessLoggerFE(logProcessFE);
    } catch (Exception ex) {
      //gestione di un'eventuale eccezione avvenuta durante la creazione del
      //LogProcessFE, il quale se non e' creato comporta la non prosecuzione
      //del servizio. Quindi viene sollevata un'eccezine alla classe di livello
      //piu' alto.
      System.out.println(
          "Errore nella creazione del LogProcessFE");
      throw new Exception(
          "Errore nella creazione del LogProcessFE");
    }
  }
  
	
	/**
	 * Returns the response body URL-decoded as UTF-8. It throws IOException when the status
	 * message is not OK, and it reports timeouts as InterruptedIOException.
	 */
	public String sendFileMultipart(String filename,String tipofile,String codOlo,String content,String address) throws Exception {
		
		String response =null;
		OutputStreamWriter wout = null;
		HttpURLConnection connection= null;
		String responseMSG = null;
		InputStream win = null;
		
		ByteArrayOutputStream requestStream = new ByteArrayOutputStream();
		
		
		try {
			log.write("0001",versione);
			System.out.println("Parametri con cui costruire la REQUEST:\n");
			System.out.println(ApplicationCostants.REQUEST_TIPO_FILE + tipofile + ":\n");
			System.out.println(ApplicationCostants.REQUEST_OLO_MITTENTE + codOlo + ":\n");
			System.out.println(ApplicationCostants.REQUEST_FILE_NAME + filename + ":\n");
			// The same three values go into the query string here and into form fields below.
			connection = getHttpConnection(createAddresWithParameter(address,codOlo,tipofile,filename));
			connection.setRequestProperty("Content-type","multipart/form-data; boundary="+ BOUNDARY);
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.connect();
			
			
			// The opening boundary is written only here, because each writeParamValue ends with
			// the boundary that opens the next part.
			requestStream.write(("--" + BOUNDARY + "\r\n").getBytes());
		    
		    
		    writeParamValue(requestStream,ApplicationCostants.REQUEST_TIPO_FILE,tipofile);
		    writeParamValue(requestStream,ApplicationCostants.REQUEST_OLO_MITTENTE,codOlo);
		    writeParamValue(requestStream,ApplicationCostants.REQUEST_FILE_NAME,filename);
		    
		    // The file part must be last, because writeFileValue writes the closing boundary.
		    writeFileValue(requestStream,filename,content);
		    
		    System.out.println("La mia REQUEST multipart:\n" + requestStream.toString());
		    
		    // Both toString and this writer use the platform default charset, so the bytes sent
		    // depend on the JVM's encoding.
		    wout = new OutputStreamWriter(connection.getOutputStream());
			wout.write(requestStream.toString());
			wout.write("\r\n");
			wout.flush();
			// Reading the response message sends the request. The reply is accepted only if the
			// reason phrase is OK, in any letter case, so a 200 with another phrase is also
			// rejected.
			response = connection.getResponseMessage();
			
			if(response!=null && response.equalsIgnoreCase("OK"))
			{
			}
			else
			{
				throw new IOException("Errore sulla risposta da OLO,response: " + response);
			}
			
			win = connection.getInputStream();
			int b = 0 ;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads the reply one byte at a time until end of stream.
			while ((b = win.read()) != -1) {
				baos.write(b);
			}
			responseMSG = new String(baos.toByteArray());
			baos.close();
			// Decoding turns '+' into a space and each %xx sequence into its character.
			responseMSG = URLDecoder.decode(responseMSG, "UTF-8");
			log.write("0002","");
			System.out.println("responseMSG:" + responseMSG);
			
			
		} catch (InterruptedIOException tex) {
			tex.printStackTrace();
			log.write("9999","Timeout nella connessione con:" + codOlo);
			log.write("0003","");
			throw new InterruptedIOException("Timeout nella connessione: "+ tex.getMessage());
		} catch (java.io.IOException ex) {
			// la connessione manca se l'errore e' avvenuto nella sua apertura
			int responseCode = connection != null ? connection.getResponseCode() : -1;
			// responseCode is -1 when the failure came before a connection existed. HTTP 408 is
			// reported as a timeout; any other code rethrows the original exception.
			log.write("9999","responseCode:" + responseCode);
			log.write("0003","");
			if (responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
				throw new InterruptedIOException("Timeout nella connessione con OLO:" + codOlo);
			} else {
				throw ex;
			}

		
		} catch (Exception ex) {
			// Any other exception is logged with end code 0003 and rethrown unchanged.
			log.write("0003","");
			ex.printStackTrace();
			throw ex;	
		}catch (Throwable t) {
			log.write("9999","Problemi nell'invio del file all'OLO: " + t.getMessage());
			t.printStackTrace();
		}finally{
			
			// Each close sits in its own try, so a null reference or a failed close does not skip
			// the ones after it.
			try { 
				requestStream.close(); 
			} catch (Exception ex){
				//ignore
			}
			
			
			try {
				wout.close();
			} catch (Exception ex) {
				// ignore
			}

			try {
				win.close();
			} catch (Exception ex) {
				// ignore
			}

			try {
				connection.disconnect();
			} catch (Exception ex) {
				// ignore
			}

		}
		
		return responseMSG;
	}

     /**
      * Writes one form field: a Content-Disposition line, a blank line, the value, then the
      * boundary that opens the next part. For name TipoFile and value XML, it writes the header
      * naming TipoFile, an empty line, XML, and the separator. A null value throws
      * NullPointerException.
      */
     private static void writeParamValue(ByteArrayOutputStream out, String name,String value) throws IOException{
		
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes());
		out.write(value.getBytes());
		out.write("\r\n".getBytes());
		out.write(("--" + BOUNDARY + "\r\n").getBytes());
	}

     /**
      * Writes the file part under the fixed field name myprovafile, with the given name as
      * filename and type text/xml, and closes the whole body with the final boundary.
      */
     private static void writeFileValue(ByteArrayOutputStream out, String name,String content) throws IOException
	{
		out.write(("Content-Disposition: form-data; name=\"myprovafile\"; filename=\"" + name + "\"").getBytes());
		out.write("\r\nContent-Type: text/xml\r\n".getBytes());
		out.write(("\r\n" + content).getBytes());
		out.write(("\r\n--"+BOUNDARY+"--\r\n").getBytes());
	}

    private static String encode(String value)
	{

	         if(value == null || value.trim().length() == 0){
	                 return value;
	         }

	         StringBuffer newValue =
	                 new StringBuffer(value.length());

	         char[] chars = value.toCharArray();

	         for(int i=0; i<chars.length;i++){

	                 if(chars[i]=='\\'){
	                         newValue.append("\\\\");

	                         if(chars[i]=='\\'){
	                                 newValue.append("\\\\");
	                         }else{
	                                 newValue.append(chars[i]);
	                         }
	                 }
			}
			return newValue.toString();
		}

	/**
	 * Gives the logger the configured log path and this class's name as the process.
	 */
	public LogInfoFE getLogInfo() throws Exception {
		LogInfoFE logInfoFE = new LogInfoFE();
		logInfoFE.setLogPath(Resources.getLogPath());
		logInfoFE.setProcess(this.getClass().getName());
		return logInfoFE;
	}
	
	/**
	 * Returns an unconnected POST connection with input and output enabled. The caller must still
	 * set headers and call connect.
	 */
	private final HttpURLConnection getHttpConnection(String address)
			throws Exception {

		log.write("9999", "INDIRIZZO DELL'OLO DA CHIAMARE : " + address);
		System.out.println("URL dell'OLO da chiamare: " + address);
		java.net.URL wlsUrl = null;
		HttpURLConnection connection = null;
		log.write("9999", "address:" + address);
		try {
			// Building the URL with the IBM https Handler makes openConnection return an IBM
			// HttpsURLConnection, which the cast below requires.
			if (sslFlag) {
				try {
					wlsUrl = new java.net.URL(new java.net.URL(address), address, new Handler());

				} catch (java.net.MalformedURLException ex) {
					log.write("0081", " " + address);
					throw ex;
				}

				if (sslFlag) {
					FileInputStream fis = null;
					FileInputStream fist = null;
							
					try {
						log.write("9999", "Inizio caricamento certificati per SSL");
						String keystore = Resources.getKeyStore();
						String truststore = Resources.getTrustKeyStore();
						String keypwd = Resources.getPrivateKeyAliasPwd();

						String IBMJSSEProvider = "IBMJSSE2";
						
						String alg = KeyManagerFactory.getDefaultAlgorithm();
						KeyManagerFactory kmFact = KeyManagerFactory.getInstance(alg, IBMJSSEProvider);
						fis = new FileInputStream(keystore);
						KeyStore ks = KeyStore.getInstance("jks");
						// A store loaded with a null password skips the integrity check; the key
						// password is needed only to unlock private keys in kmFact.init.
						ks.load(fis, null);
						fis.close();

						kmFact.init(ks, keypwd.toCharArray());
						KeyManager[] kms = kmFact.getKeyManagers();


						String algt = TrustManagerFactory.getDefaultAlgorithm();
						TrustManagerFactory tmFact = TrustManagerFactory.getInstance(algt, IBMJSSEProvider);
						fist = new FileInputStream(truststore);
						KeyStore kst = KeyStore.getInstance("jks");
						kst.load(fist, null);
						fist.close();

						tmFact.init(kst);
						TrustManager[] tms = tmFact.getTrustManagers();

						// Asks the IBMJSSE2 provider for the SSL_TLS protocol; a null SecureRandom
						// lets the provider pick its default source.
						SSLContext sslContext = SSLContext.getInstance("SSL_TLS", IBMJSSEProvider);
						sslContext.init(kms, tms, null);



						connection = (HttpsURLConnection) wlsUrl.openConnection();
						SSLSocketFactory factory = sslContext.getSocketFactory();
						HttpsURLConnection appoConnection = (HttpsURLConnection) connection;
						// The wrapper carries the static timeout. It is set on this connection and
						// also made the default factory for later HttpsURLConnections of this
						// class in the JVM.
						CustomSSLSocketFactory csf = new CustomSSLSocketFactory(factory, timeout);
						appoConnection.setSSLSocketFactory(csf);
						HttpsURLConnection.setDefaultSSLSocketFactory(csf);

						log.write("9999", "Caricamento certificati per SSL completato");

					} catch (IOException ex) {
						// Only IOExceptions while loading the stores are logged with code 0082;
						// other failures, such as an unknown algorithm, reach the outer catch.
						log.write("0082", "");
						throw ex;
					} finally {
						try {
							if (fis != null)
								fis.close();
							if (fist != null)
								fist.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} else {

				try {
					wlsUrl = new java.net.URL(address);
				} catch (java.net.MalformedURLException ex) {
					log.write("0081", " " + address);
					throw ex;
				}

				log.write("9999", "wlsUrl " + wlsUrl);

				// This local copy, read fresh from Resources, hides the static timeout in this
				// branch.
				int timeout = Resources.getHttpTimeOut();
				if (httpsFlag) {
					// Registers the WebLogic protocol handlers for the whole JVM before creating
					// the WebLogic HTTPS connection.
					System.setProperty("java.protocol.handler.pkgs", "weblogic.net");
					connection = new weblogic.net.http.HttpsURLConnection(wlsUrl);
				} else {
					connection = new weblogic.net.http.HttpURLConnection(wlsUrl);
				}

				((weblogic.net.http.HttpURLConnection) connection).setTimeout(timeout);
			}

			// sendFileMultipart relies on these settings to write the body and read the reply.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			return connection;

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * For olo A, type B and file C this gives addr?Operatore=A&TipoFile=B&FileName=C, with the
	 * values appended exactly as passed.
	 */
	private String createAddresWithParameter(String addr,String olo,String tipoFile,String fileName) {
		
		StringBuffer buffer = new StringBuffer(addr + "?");
		buffer.append(ApplicationCostants.REQUEST_OLO_MITTENTE).append("=").append(olo).append("&");
		buffer.append(ApplicationCostants.REQUEST_TIPO_FILE).append("=").append(tipoFile).append("&");
		buffer.append(ApplicationCostants.REQUEST_FILE_NAME).append("=").append(fileName);	
		return buffer.toString();
	}
}
