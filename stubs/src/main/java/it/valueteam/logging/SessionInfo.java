/*
 * STAND-IN for the security-log library's SessionInfo: the nine strings that describe who did
 * the action (addresses and names of server and client); a null one is not written.
 */
package it.valueteam.logging;

public class SessionInfo {

	private final String[] campi;

	public SessionInfo(String s1, String s2, String s3, String s4, String s5,
			String s6, String s7, String s8, String s9) {
		campi = new String[] { s1, s2, s3, s4, s5, s6, s7, s8, s9 };
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < campi.length; i++) {
			if (campi[i] != null) {
				sb.append(sb.length() == 0 ? "" : " ").append(campi[i]);
			}
		}
		return sb.toString();
	}
}
