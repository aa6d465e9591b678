/*
 * STAND-IN for the security library's CryptoUtility. No key is to be had here and no decoder is
 * written: getCleanProperties hands back the properties as they are.
 */
package it.valueteam.securityutility;

import java.util.Properties;

public class CryptoUtility {

	private static final CryptoUtility instance = new CryptoUtility();

	private CryptoUtility() {
	}

	public static CryptoUtility getInstance() {
		return instance;
	}

	public Properties getCleanProperties(Properties props) {
		return props;
	}
}
