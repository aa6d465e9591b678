/*
 * Wraps one JNDI InitialContext and exposes typed lookups over it. The constructor builds the
 * context from the factory, provider URL and optional credentials that Resources supplies. Each
 * getter passes its name to the shared lookup and casts the result to the expected type, so a name
 * bound to another type fails with ClassCastException. closeAll releases the context, and finalize
 * calls it when the object is collected.
 */
package mnp.utility;

import java.net.URL;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

public class FEServiceLocator
{
	private InitialContext ic;


	/**
	 * A NamingException from building the context is rethrown as an unchecked RuntimeException;
	 * any other exception from getInitialContext propagates unchanged.
	 */
	public FEServiceLocator() throws Exception
	{
		try
		{
			ic = getInitialContext();
		}
		catch (NamingException ne)
		{
			throw new RuntimeException(ne);
		}
	}

	private Object lookup(String jndiName) throws NamingException
	{
		return ic.lookup(jndiName);
	}

	public EJBLocalHome getLocalHome(String jndiHomeName)
			throws NamingException
	{
		return (EJBLocalHome) lookup(jndiHomeName);
	}

	public EJBHome getRemoteHome(String jndiHomeName, Class className) throws NamingException
	{
		Object objref = lookup(jndiHomeName);
		// A remote home may come back as an IIOP stub, so it is narrowed to the requested class
		// rather than cast directly.
		return (EJBHome) PortableRemoteObject.narrow(objref, className);
	}

	public ConnectionFactory getConnectionFactory(String connFactoryName)
			throws NamingException
	{

		return (ConnectionFactory) lookup(connFactoryName);
	}

	public Destination getDestination(String destName) throws NamingException
	{
		return (Destination) lookup(destName);
	}

	public DataSource getDataSource(String dataSourceName)
			throws NamingException
	{
		return (DataSource) lookup(dataSourceName);
	}

	public Session getSession(String sessionName) throws NamingException
	{
		return (Session) lookup(sessionName);
	}

	public java.net.URL getUrl(String envName) throws NamingException
	{
		return (URL) lookup(envName);
	}

	public boolean getBoolean(String envName) throws NamingException
	{
		// The entry must be bound as a Boolean, or the cast throws ClassCastException.
		return ((Boolean) lookup(envName)).booleanValue();
	}

	public String getString(String envName) throws NamingException
	{
		return (String) lookup(envName);
	}

	protected void finalize() throws Throwable {
		super.finalize();
		closeAll();
	}

	public void closeAll()
	{
		// ic is still null if construction failed, and finalize can run on such an object.
		if (ic!= null) {
			try {
				ic.close();
			} catch (NamingException ex) {
				ex.printStackTrace();
			}
		}

	}

	private InitialContext getInitialContext() throws Exception {

		// user is declared outside the try so the catch block can print it.
		String user = "";
		String password = "";
		try {
			Properties properties = new Properties();

			properties.put(Context.INITIAL_CONTEXT_FACTORY, Resources.getFEWLServerContextFactory());
			System.out.println("Context.INITIAL_CONTEXT_FACTORY:  " + Resources.getFEWLServerContextFactory());

			properties.put(Context.PROVIDER_URL, Resources.getFEWLServerUrl());
			System.out.println("Context.PROVIDER_URL:  " + Resources.getFEWLServerUrl());

		   user = Resources.getFEWLServerUser();
		   password = Resources.getFEWLServerPwd();
		   // Credentials are set only for a non-empty user; a null password is then sent as an
		   // empty string.
		   if (user != null && !user.equals("")) {
			   properties.put(Context.SECURITY_PRINCIPAL,user);
			   properties.put(Context.SECURITY_CREDENTIALS,(password == null ? "":password));
		   }


			return new InitialContext(properties);
		} catch (Exception e) {
			// On any failure the settings are printed with the password masked, and the original
			// exception is rethrown.
			System.out.println("I parametri di configurazione del Context sono : \n");
			System.out.println("context.factory : [" + Resources.getFEWLServerContextFactory() + "]");
			System.out.println("url : [" + Resources.getFEWLServerUrl() + "]");
			System.out.println("user [" + user + "]");
			System.out.println("password [****]");

			throw e;
		}
	}


}
