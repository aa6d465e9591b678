/*
 * STAND-IN for WebLogic's weblogic.net.http.HttpsURLConnection: the same connection as
 * weblogic.net.http.HttpURLConnection on an https URL, with the JVM's own SSL settings.
 */
package weblogic.net.http;

import java.io.IOException;
import java.net.URL;

public class HttpsURLConnection extends HttpURLConnection {

	public HttpsURLConnection(URL url) throws IOException {
		super(url);
	}
}
