/*
 * STAND-IN for the front-end server, which cannot be had here. A JNDI InitialContextFactory
 * (the settings name it in FE.WLSERVER.CONTEXT.FACTORY) whose context serves, under JNDI_NAME
 * only, a FrontendProxyEJBHome. Its create() gives a FrontendProxyEJB whose handleFileIn takes
 * (type, file name, content, sender), in the order UploadServlet passes them, and returns an
 * ACKNOWLEDGE built from them.
 */
package stubs.frontend;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import mnp.proxy.FromGW.FrontendProxyEJB;
import mnp.proxy.FromGW.FrontendProxyEJBHome;

public class FrontendContextFactory implements InitialContextFactory {

	/** The name the front end binds its home under: FE.FEPROXY.JNDI_NAME must name it. */
	public static final String JNDI_NAME = "FrontendProxyEJB";

	private static final InvocationHandler FRONTEND = new InvocationHandler() {
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			if (method.getName().equals("create")) {
				return newProxy(FrontendProxyEJB.class);
			}
			if (method.getName().equals("handleFileIn")) {
				return acknowledge((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
			}
			throw new RemoteException("Operazione non disponibile: " + method.getName());
		}
	};

	public Context getInitialContext(Hashtable environment) throws NamingException {
		// A lazy InitialContext is never initialised itself: only lookup and close are served.
		return new InitialContext(true) {
			public Object lookup(String name) throws NamingException {
				if (!JNDI_NAME.equals(name)) {
					throw new NameNotFoundException(name);
				}
				return newProxy(FrontendProxyEJBHome.class);
			}
		};
	}

	private static Object newProxy(Class type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, FRONTEND);
	}

	static String acknowledge(String tipoFile, String nomeFile, String contenuto, String mittente) {
		String esito = (contenuto == null || contenuto.trim().length() == 0) ? "KO" : "OK";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ACKNOWLEDGE>"
				+ "<NOME_FILE>" + nomeFile + "</NOME_FILE>"
				+ "<TIPO_FILE>" + tipoFile + "</TIPO_FILE>"
				+ "<MITTENTE>" + mittente + "</MITTENTE>"
				+ "<ESITO>" + esito + "</ESITO></ACKNOWLEDGE>";
	}
}
