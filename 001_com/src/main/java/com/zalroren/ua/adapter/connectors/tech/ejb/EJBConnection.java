/*
 * Locates an EJB home through JNDI and creates a bean instance from it. createEJBObject first runs
 * initialize, which builds a fresh InitialContext from the provider URL and factory, loads the
 * home class through the repository deployer's class loader, looks up the JNDI name, narrows the
 * reference to that class and closes the context; it then calls the home's no-argument create
 * reflectively. relese drops the held home and bean references.
 */
package com.zalroren.ua.adapter.connectors.tech.ejb;

import com.zalroren.base.comm.TransactionTracer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EJBConnection {	
	private String providerUrl; 
	private String contextFactory;
	private String jndiName;
    private String homeClassName;
	private EJBHome home = null;
	private EJBObject ejbObject = null;
	private Class homeClass;
	
	
	public EJBConnection(String pro_url, String contextfactory,String 
		jname,String hclassname){
		providerUrl = pro_url;
		contextFactory = contextfactory;
		jndiName = jname;
        homeClassName = hclassname;
	}
    
	public EJBObject createEJBObject()
	throws CreateException, RemoteException, NamingException {
		// Each call repeats the whole lookup, so a new home and home class are fetched every time
		// rather than kept from the last call.
		initialize();		
		try {
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("EJBConnection::createEJBObject(..)----------------------START.");
			}
            // A null parameter list means no parameters, so this finds create(); the home class
            // must declare it publicly.
            Method createMethod = homeClass.getMethod("create", null);
            // ejbObject is null on the first call and after relese.
            if (ejbObject == null) {
                TransactionTracer.getOnly().trace("EJBConnection - EjbObj is null because no invoke EJBHome "); 
            }
			ejbObject = (EJBObject)createMethod.invoke(home, null);
		} catch (Exception ce) {
			ResSystem.getLog().reportException(ce,
					"create EJBObject failed " + ce.getMessage());
			throw new CreateException(ce.getMessage());
		}
		TransactionTracer.getOnly().trace("EJBConnection - create an instance of EJB object: \n" +ejbObject.toString());
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("EJBConnection::createEJBObject(..)----------------------END.");

		}
		return ejbObject;
	}
    
    public void relese(){
		if (ejbObject != null ) {
            ejbObject = null;
        }
		if (home != null ) {
            home = null;
        }
    }
	private void initialize()
		throws RemoteException, NamingException {
		Context context = null;
		try {
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("EJBConnection::initialize(..)----------------------START.");
			}
            
			context = getInitialContext();
            
            ClassLoader itsLoader = RepositoryDeployer.getInstance().getClassLoader();
            homeClass = ResLoader.getClassForName(homeClassName, itsLoader);
			Object ref = context.lookup(jndiName);
			home = (EJBHome) PortableRemoteObject.narrow(ref, homeClass);
		} catch (javax.naming.NamingException ne) {
			ResSystem.getLog().reportException(ne,
					"JNDI NOt Bound  " + ne.getMessage());
			throw ne;
		} catch (Exception pe) {
			ResSystem.getLog().reportException(pe,
					"EJBHome narrow failed " + pe.getMessage());
			throw new RemoteException(pe.getMessage());
		} finally {
			// the home stays usable; the naming context is closed after each lookup
			if (context != null) {
				context.close();
			}
		}
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("EJBConnection::initialize(..)----------------------END.");

		}
	}

	private Context getInitialContext() throws NamingException {
        Context context = null;
        Object obj = null;

		try {
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("EJBConnection::getInitialContext(..)---------------------START.");
			}
			// Properties rejects null values, so a missing factory or URL fails on put and is
			// reported as a NamingException like any other setup error.
			Properties props = new Properties();
			props.put (Context.INITIAL_CONTEXT_FACTORY, contextFactory);
			props.put (Context.PROVIDER_URL, providerUrl);
			context = new InitialContext(props);
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("EJBConnection::getInitialContext(..)---------------------END.");
			}
			return context;
		} catch (Exception ex) {
			ResSystem.getLog().reportException(ex,
					"execute getInitialContext failed " + ex.getMessage());
			// The message is concatenated without a separator, so a cause "x" yields "EJB
			// Container Naming errorx".
			throw new NamingException("EJB Container Naming error" +
					ex.getMessage());
		}
	}
}
