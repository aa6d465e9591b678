/*
 * EJB home interface: clients call create() to get a FrontendProxyEJB remote reference, and only
 * then call handleFileIn.
 */
package mnp.proxy.FromGW;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FrontendProxyEJBHome extends EJBHome
{

	public FrontendProxyEJB create() throws CreateException, RemoteException;

}
