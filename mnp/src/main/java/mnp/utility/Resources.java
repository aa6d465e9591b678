/*
 * Loads one properties file when the class initializes and exposes its entries through static
 * getters that trim values and, for flags and the timeout, convert them. The file path comes from
 * the mnpgw_path_properties system property, or from mnp_path_properties when that one is unset.
 * The loaded set is passed through CryptoUtility.getCleanProperties, and a plain reload of the
 * same file is used if that call throws. Every settings getter shares the static props field and
 * calls init again while props is still null, so a failed load is retried on the next access.
 */
package mnp.utility;

import it.valueteam.securityutility.CryptoUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class Resources {
	/**
	 * Holds the active settings: null until init succeeds, then replaced as a whole by each
	 * successful init.
	 */
	private static Properties props = null;
	/**
	 * Set by init before the file is opened, so it keeps the resolved path even when loading that
	 * path fails.
	 */
	private static String propertiesPath = null;
	/**
	 * The host name and address are cached on the first call to getHostName or getHostAddress and
	 * never refreshed afterwards.
	 */
	private static String hName = null;
	private static String hIP = null;

	static {
		// Runs once when the class is first loaded, so getters normally find props already filled
		// and skip their own init call.
		init();
  }

	/**
	 * The private constructor allows no instances; all access goes through the static methods.
	 */
	private Resources() {}

	private static void init(){
		Properties appProps = new Properties();
		FileInputStream fInput = null;
		try {
		        // When both system properties are set, mnpgw_path_properties is the one used.
		        if ( System.getProperty("mnpgw_path_properties") != null )
                propertiesPath = System.getProperty("mnpgw_path_properties");
		        else
		                propertiesPath = System.getProperty("mnp_path_properties");
			System.out.println("Path delle Properties ottenuto: "+propertiesPath);
			fInput = new FileInputStream(propertiesPath);
			appProps.load(fInput);
			// Only a failure of getCleanProperties lands in the inner catch; a missing file or a
			// failed first load goes to the outer catch instead.
			try{
				props = CryptoUtility.getInstance().getCleanProperties(appProps);
			}catch(Exception ex1){
				System.out.println("ERRORE nella creazione del properties crifrato");
				ex1.printStackTrace();
				// The stream was already consumed by the first load, so it is closed and a fresh
				// stream is opened; only this one reaches finally.
				fInput.close();
				fInput = new FileInputStream(propertiesPath);
				props = new Properties();
				props.load(fInput);
			}
		}catch (Exception ex) {
			// Any failure, including a null path, leaves props null, so each getter that
			// dereferences props will throw NullPointerException until a reload succeeds; the
			// cause is printed here.
			System.out.println("ERRORE nella creazione del properties");
			ex.printStackTrace();
		}finally{
			// Closes whichever stream fInput points to last; an IOException from close is ignored
			// and leaves props as init already set it.
			if(fInput!=null){
				try{
					fInput.close();
				}catch(IOException ex1){
				
				}
			}
		}
	}

	public static String getKeyFile() {
		String ret;
		// Every settings getter in this class repeats this null check before reading, so each call
		// retries the whole load until it succeeds.
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_KEY_FILE"));
		return ret;
	}

	public static String getCertFile() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_CERT_FILE"));
		return ret;
	}

	public static String getCaCertFile() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_CACERT_FILE"));
		return ret;
	}

	public static String getKeyStore() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_KEYSTORE"));
		return ret;
	}

	public static String getTrustKeyStore() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_TRUSTKEYSTORE"));
		return ret;
	}

	public static String getPrivateKeyAlias() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("SSL_PRIVATEKEY_ALIAS"));
		return ret;
	}

	public static String getPrivateKeyAliasPwd() {
		String ret;
		if (props==null) init();
		// The lookup uses this key exactly as written, brace prefix included, on the set returned
		// by init.
		ret=Trim(props.getProperty("{3DES}SSL_PRIVATEKEY_ALIAS_PWD"));
	
		return ret;
	}
	
	/**
	 * A null value passes through unchanged, so an absent key makes a getter return null;
	 * otherwise surrounding whitespace is removed, for example " 8080 " becomes "8080".
	 */
	private final static String Trim(String valore) {
		if(valore != null) {
			return valore.trim();
		} else {
			return null;
		}
	}

	public static String getHOSTPROXY() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("HOSTPROXY"));
		return ret;
	}

	public static String getPORTPROXY() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("PORTPROXY"));
		return ret;
	}
	
	public static boolean withProxy() {
		String hasProxy;
	
		if (props==null) init();
		hasProxy=Trim(props.getProperty("EnableProxy"));
		// An absent key or "yes" in any letter case yields true, and any other value yields false;
		// for example "no" or "1" disables the proxy, while a missing EnableProxy enables it.
		// withSSL below follows the same rule.
		if (hasProxy != null && !hasProxy.equalsIgnoreCase("yes")) return false;
		else return true;
	}

	public static boolean withSSL() {
		String hasSSL;
	
		if (props==null) init();
		hasSSL=Trim(props.getProperty("EnableSSL"));
		if (hasSSL != null && !hasSSL.equalsIgnoreCase("yes")) return false;
		else return true;
	}

// opzioni interne / esterne
	public static boolean getInternalHttpsFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("INTERNAL_HTTPS_FLAG"));
		// Unlike withProxy, this flag and the five that follow are true only for "true" in any
		// letter case after trimming; an absent key, "yes" or "1" gives false.
		if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static boolean getInternalSslFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("INTERNAL_SSL_FLAG"));
			if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static boolean getInternalProxyFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("INTERNAL_PROXY_FLAG"));
			if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static boolean getExternalHttpsFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("EXTERNAL_HTTPS_FLAG"));
			if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static boolean getExternalSslFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("EXTERNAL_SSL_FLAG"));
			if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static boolean getExternalProxyFlag(){
		String s=null;
	
		if (props==null) init();
		s = Trim(props.getProperty("EXTERNAL_PROXY_FLAG"));
			if(s != null && s.equalsIgnoreCase("true")){
			return true;
		} else return false;
	}

	public static String getPathFileRinvio(){
		String sPathFileRinvio=null;
	
		if (props==null) init();
		sPathFileRinvio = Trim(props.getProperty("path_file_rinvio"));
		return sPathFileRinvio;
	}

	public static String getPathFileRinvioWarning(){
		String sPathFileRinvioW=null;
	
		if (props==null) init();
		sPathFileRinvioW = Trim(props.getProperty("path_file_rinvio_warning"));
		return sPathFileRinvioW;
	}

	public static String getInternalReceiverURL(){
		String sPathDest=null;
	
		if (props==null) init();
		sPathDest = Trim(props.getProperty("InternalReceiverURL"));
		return sPathDest;
	}

	public static String getTestMode(){
		String testMode=null;
	
		if (props==null) init();
		testMode = Trim(props.getProperty("test"));
		return testMode;
	}

	public static String getTestURL(){
		String testURL=null;
	
		if (props==null) init();
		testURL = Trim(props.getProperty("testURL"));
		return testURL;
	}

	public static String getOloURL(String codOlo){
		String sPathOlo=null;
	
		if (props==null) init();
		// The code is lowercased before the lookup, so "ABC" and "abc" both read the key "abc"; a
		// null codOlo throws NullPointerException before props is read.
		sPathOlo = Trim(props.getProperty(codOlo.toLowerCase()));
		return sPathOlo;
	}

	public static String getPathFileXMLLOG() {
		String pathFileXMLLOG = null;
		if (props == null) {
			init();
		}
		pathFileXMLLOG = Trim(props.getProperty("path_file_XMLLOG"));
		return pathFileXMLLOG;
	}	
	
	public static String getLogPath() {
		String logPath = null;
		if (props == null) {
			init();
		}
		logPath = Trim(props.getProperty("LOG_PATH"));
		return logPath;
	}
	
	public static int getHttpTimeOut() throws Exception {
		int ret=0;
		
		if (props==null) init();
		String app=Trim(props.getProperty("HTTP_TIMEOUT"));
		try {
			// An absent key passes null to parseInt, which throws NumberFormatException, as does a
			// non-numeric value. The number is read as minutes and converted to milliseconds, so
			// "2" gives 2*60*1000 = 120000. The product stays within int range only up to 35791
			// minutes.
			ret=Integer.parseInt(app);
			ret=ret*60*1000; // valore espresso in minuti
		} catch(Exception ex) {
			System.out.println("Proprieta' HTTP_TIMEOUT non presente");
			// The parse exception is printed and rethrown unchanged, so a caller never receives a
			// default timeout.
			throw ex;
		}
		return ret;
  }
	
	/**
	 * @return Returns the XMLSecurityLogPathFile.
	 */
	public static String getXMLSecurityLogPathFile() {
		if (props==null) init();
		return Trim(props.getProperty("XML_SECURITY_LOG_PATH"));
	}

	/**
	 * @return Returns the TRACCIAMENTO_DIR.
	 */
	public static String getTRACCIAMENTO_DIR() {
		if (props==null) init();
		return Trim(props.getProperty("tracciamento.dir"));
	}

	/**
	 * @return Returns the TRACCIAMENTO_FILENAME.
	 */
	public static String getTRACCIAMENTO_FILENAME() {
		if (props==null) init();
		return Trim(props.getProperty("tracciamento.filename"));
	}

	/**
	 * @return Returns the TRACCIAMENTO_PATTERN.
	 */
	public static String getTRACCIAMENTO_PATTERN() {
		if (props==null) init();
		return Trim(props.getProperty("tracciamento.pattern"));
	}

	/**
	 * @return Returns the LOGGER_LEVEL_AND_APPENDER_NAME.
	 */
	public static String getLOGGER_LEVEL_AND_APPENDER_NAME() {
		if (props==null) init();
		return Trim(props.getProperty("log4j.logger.org.apache"));
	}
	
	/**
	 * @return Returns the APPENDER.
	 */
	public static String getAPPENDER() {
		if (props==null) init();
		return Trim(props.getProperty("log4j.appender.stdout"));
	}
	
	/**
	 * @return Returns the LAYOUT.
	 */
	public static String getLAYOUT() {
		if (props==null) init();
		return Trim(props.getProperty("log4j.appender.stdout.layout"));
	}
	
	/**
	 * @return Returns the CONVERSION_PATTERN.
	 */
	public static String getCONVERSION_PATTERN() {
		if (props==null) init();
		return Trim(props.getProperty("log4j.appender.stdout.layout.ConversionPattern"));
	}
	
	public static String getFEWLServerContextFactory() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("FE.WLSERVER.CONTEXT.FACTORY"));
		return ret;
	}
	
	public static String getFEWLServerUrl() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("FE.WLSERVER.URL"));
		return ret;
	}
	
	public static String getFEWLServerUser() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("FE.WLSERVER.USER"));
		return ret;
	}
	
	public static String getFEWLServerPwd() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("{3DES}FE.WLSERVER.USER.PWD"));
	
		return ret;
	}
	
	public static String getFEPROXYJndiName() {
		String ret;
		if (props==null) init();
		ret=Trim(props.getProperty("FE.FEPROXY.JNDI_NAME"));
	
		return ret;
	}
  
  public static String getHostName() throws UnknownHostException {
    if(hName==null) {
      // The local host lookup runs only while the cache is null; a lookup that throws
      // UnknownHostException leaves it null, so the next call tries again.
      hName=InetAddress.getLocalHost().getHostName();
    }
    return hName;
  }
	
  public static String getHostAddress() throws UnknownHostException {
    if(hIP==null) {
      hIP=InetAddress.getLocalHost().getHostAddress();
    }
    return hIP;
  }
	
}
