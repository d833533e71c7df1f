/*
 * Holds the fixed strings that the LDAP adapter classes compare against, covering XML element and
 * attribute names in method definitions, update types, search scopes and result values, so each
 * text value is spelled in one place.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

public interface LDAPConstants {

	public static String INSERT = "Insert";
	public static String DELETE = "Delete";
	public static String UPDATE = "Update";
	public static String SELECT = "Select";
	public static String SELECT_LIST = "SelectList";

	/**
	 * Matched case-insensitively in doUpdateEntryAction and mapped to ADD_ATTRIBUTE,
	 * REMOVE_ATTRIBUTE and REPLACE_ATTRIBUTE.
	 */
	public static String ADD_TYPE = "add";
	public static String REMOVE_TYPE = "remove";
	public static String REPLACE_TYPE = "replace";

	/**
	 * Matched case-insensitively in doSearchListAction; any other text there throws
	 * BO_FORMAT_ERROR.
	 */
	public static String OBJECT_SCOPE = "OBJECT";
	public static String ONELEVEL_SCOPE = "ONELEVEL";
	public static String SUBTREE_SCOPE = "SUBTREE";

	public static String SUCCESS_MESSAGE = "execute successful!";
	public static String SUCCESS_CODE = "0";

	public static String ADAPTER_ENVIRONMENT = "Adapter Environment";
	public static String DATA_SOURCE_NAME = "DataSourceName";

	public static String ADAPTER_URL = "Adapter.URL";
	public static String ADAPTER_MANAGER_DN = "Adapter.MANAGER_DN";
	public static String ADAPTER_MANAGER_PASSWORD = "Adapter.MANAGER_PASSWORD";
	public static String ADAPTER_CONTEXT_FACTORY = "Adapter.CONTEXT_FACTORY";
	public static String ADAPTER_AUTH_TYPE = "Adapter.AUTH_TYPE";

	/**
	 * METHOD names the child elements that parseAction counts and parses, one LDAPMethod for each.
	 */
	public static String METHOD = "Method";
	public static String TYPE = "type";
	public static String FILTER = "Filter";
	public static String RESULT = "Result";
	/**
	 * When a method's type equals this text, ignoring case, parseMethodNode skips the Dn,
	 * Update-Type, Attribute and search elements.
	 */
	public static String TRANSFORM = "transform";

	public static String PARAMETER = "Parameter";
	public static String VARIABLE = "variable";
	/**
	 * An Attribute element is mapped only if it carries this XML attribute, which names the column
	 * it maps to.
	 */
	public static String COLUMN = "column";
	public static String RDN = "Rdn";
	public static String DN = "Dn";
	public static String BASE_DN = "Base-Dn";
	public static String UPDATE_TYPE = "Update-Type";
	public static String ATTRIBUTE = "Attribute";
	public static String SEARCH_OBJECTCLASS = "Search-Objectclass";
	public static String SEARCH_SCOPE = "Search-Scope";
	public static String SEARCH_BASE = "Search-Base";
	public static String OPERATION = "operation";
	public static String AND = "AND";

	public static String EXECUTE = "execute";

}
