package com.zalroren.ua.adapter.framework.base;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.exceptions.BOException;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Creates business objects from their definitions, which it loads once and keeps. The
 * definition class is named by [&lt;DataSourceName&gt;] Adapter.Definition, where DataSourceName is
 * [Adapter Environment] DataSourceName.
 */
public class BusinessObjectHome {

	private static final Map<String, BusinessObjectDefinition> definitions =
		new Hashtable<String, BusinessObjectDefinition>();

	/**
	 * @return a new business object for that operation (an Action of the definition), its
	 * method cursor on the first method and no request object yet
	 */
	public static BusinessObject createBusinessObject(String operation, String boName) throws BOException {
		BusinessObjectDefinition definition = getBODefinition(boName);
		if (definition.getAction(operation) == null) {
			throw new BOException("Operation " + operation + " is not defined in BO " + boName + ".", 101);
		}
		return new BusinessObject(operation, definition);
	}

	public static BusinessObjectDefinition getBODefinition(String name) throws BOException {
		BusinessObjectDefinition definition = definitions.get(name);
		if (definition == null) {
			definition = createDefinition(name);
			definitions.put(name, definition);
		}
		return definition;
	}

	private static BusinessObjectDefinition createDefinition(String name) throws BOException {
		String dataSource = ResSystem.getConfig().getProperty("Adapter Environment", "DataSourceName");
		String definitionClass = ResSystem.getConfig().getProperty(dataSource, "Adapter.Definition");
		try {
			Class cls = ResLoader.getClassForName(definitionClass, RepositoryDeployer.getInstance().getClassLoader());
			return (BusinessObjectDefinition)cls.getConstructor(String.class).newInstance(name);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof BOException) {
				throw (BOException)e.getCause();
			}
			ResSystem.getLog().reportException(e.getCause(), "BusinessObjectHome: BO definition " + name);
			throw new BOException("BO definition " + name + " cannot be read.", 100);
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, "BusinessObjectHome: definition class " + definitionClass);
			throw new BOException("BO definition class " + definitionClass + " cannot be used.", 102);
		}
	}
}
