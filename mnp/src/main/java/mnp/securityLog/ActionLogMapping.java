/*
 * Holds the action codes and the OK/KO result values that the servlets pass to the security
 * tracer; the private constructor stops anyone from creating an instance.
 */
package mnp.securityLog;

public class ActionLogMapping {

	private ActionLogMapping() { }

	public static final int InvioFileXML = 1001;
	public static final int RicezioneFileXML = 1002;
	public static final int AbilitazioneGateway = 1003;

	public static final String LOG_CLIENT_APP_NAME = "MNP-GW";
	public static final String LOG_RESULT_CODE_OK = "OK";
	public static final String LOG_RESULT_CODE_KO = "KO";
	public static final int LOG_RESULT_CODE_DETAIL_OK = 0;
	public static final int LOG_RESULT_CODE_DETAIL_KO = -1;

}
