/*
 * Remote EJB interface with one business method, which takes a raw string, two codes and a message
 * ID and returns a string.
 */
package mnp.proxy.FromGW;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface FrontendProxyEJB extends EJBObject
{

	public String handleFileIn(String RawString, String OC_Code,
		String NC_Code, String messID) throws Exception, RemoteException;

}
