/*
 * Stand-in for an EJB 2.x container reached through JNDI ([EJB Container] ContextFactory names this
 * class). A test or run deploys a bean class under a JNDI name with its home interface; lookup of
 * that name gives the home, whose create() makes a new bean and returns it as the remote interface
 * create() declares; each call on it runs the bean's public method of the same name and parameter
 * types. The provider URL is not read: the container is this JVM.
 */
package localejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class ContainerContextFactory implements InitialContextFactory {

	private static final Hashtable<String, Object> homes = new Hashtable<String, Object>();

	/**
	 * Binds a home for beanClass under jndiName.
	 */
	public static void deploy(String jndiName, final Class<?> homeInterface, final Class<?> beanClass) {
		homes.put(jndiName, proxy(homeInterface, new InvocationHandler() {
			public Object invoke(Object home, Method method, Object[] args) throws Throwable {
				if (!"create".equals(method.getName())) {
					throw new UnsupportedOperationException(method.getName());
				}
				final Object bean = beanClass.getDeclaredConstructor().newInstance();
				return proxy(method.getReturnType(), new InvocationHandler() {
					public Object invoke(Object remote, Method call, Object[] callArgs) throws Throwable {
						try {
							return beanClass.getMethod(call.getName(), call.getParameterTypes()).invoke(bean, callArgs);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
			}
		}));
	}

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) proxy(Context.class, new InvocationHandler() {
			public Object invoke(Object context, Method method, Object[] args) throws Throwable {
				if ("close".equals(method.getName())) {
					return null;
				}
				if (!"lookup".equals(method.getName())) {
					throw new OperationNotSupportedException(method.getName());
				}
				Object home = homes.get(String.valueOf(args[0]));
				if (home == null) {
					throw new NameNotFoundException(args[0] + " is not bound");
				}
				return home;
			}
		});
	}

	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(ContainerContextFactory.class.getClassLoader(), new Class[] {type}, handler);
	}
}
