package com.zalroren.ua.adapter.framework.base;

import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.exceptions.BOException;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A field of a business object definition, or a variable of one of its actions:
 * &lt;Field name=".." type=".." list="true|false" class=".."/&gt; (the same attributes for Variable).
 * type is a base type (DataType) or a class name; class, when given, names the class of the
 * whole value instead of the one derived from type and list.
 */
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String type;

	private final boolean list;

	private final String className;

	public Field(String name, String type, boolean list, String className) {
		this.name = name;
		this.type = type;
		this.list = list;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isList() {
		return list;
	}

	public boolean isBaseType() {
		return DataType.isBaseType(type);
	}

	/**
	 * @return the class of one item: the base type's class, else the class named by type
	 */
	public Class getFieldTypeClass() throws BOException {
		Class cls = DataType.getTypeClass(type);
		return (cls != null) ? cls : load(type);
	}

	/**
	 * @return the class of the whole value, as its setter takes it: class if given, else an
	 * array of the item class for a list, else the item class
	 */
	public Class getFieldClass() throws BOException {
		if (className != null) {
			return load(className);
		}
		Class itemClass = getFieldTypeClass();
		return list ? Array.newInstance(itemClass, 0).getClass() : itemClass;
	}

	private Class load(String name) throws BOException {
		try {
			return ResLoader.getClassForName(name, RepositoryDeployer.getInstance().getClassLoader());
		} catch (Exception e) {
			throw new BOException("Class " + name + " of field " + this.name + " not found.", 105);
		}
	}

	public String toString() {
		return name;
	}
}
