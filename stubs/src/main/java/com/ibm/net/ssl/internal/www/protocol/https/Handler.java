/*
 * STAND-IN for the https URL handler that the IBM JVM has built in: its connections are
 * HttpsURLConnection of this package. Loading it adds the IBMJSSE2 provider stand-in, as the IBM
 * JVM has it from the start.
 */
package com.ibm.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.Security;

public class Handler extends URLStreamHandler {

	static {
		if (Security.getProvider(IBMJSSE2Provider.NAME) == null) {
			Security.addProvider(new IBMJSSE2Provider());
		}
	}

	protected URLConnection openConnection(URL url) throws IOException {
		return new HttpsURLConnection(url);
	}
}
