/*
 * Holds the settings of one LDAP operation: operation name, DN, update type, search objectclass,
 * scope, base and filter, a transform name, result fields, and an attribute-to-column map. Values
 * are filled through setters and read back through getters. construct ignores the business object
 * and returns this same instance, so the method is used exactly as configured.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Method;

import java.util.ArrayList;
import java.util.HashMap;

public class LDAPMethod extends Method{

	private String operation;
	private String dn;
	private String updateType;
	private String searchObjectclass;
	private String searchScope;
	private String searchBase;
	private String filter;
	private String transformName;
	
	private ArrayList resultField;
	private HashMap attributeMap;
	
	public LDAPMethod()
	{
		// Only the attribute map is created up front, so setAttributeMap works at once;
		// resultField stays null until setResultField is called.
		attributeMap = new HashMap();
	}

	public Method construct( BusinessObject bo ) throws BOException {
		return this;
	}
	
	public String getDN(){
		return dn;
	}
	public void setDN(String value){
		dn = value;
	}
	
	public String getOperation(){
		return operation;
	}
	public void setOperation(String value){
		operation = value;
	}

	public String getUpdateType() {
		return updateType;
	}
	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
	
	/**
	 * Returns the map itself, so changes made by a caller change this method's mapping.
	 */
	public HashMap getAttributeMap(){
		return attributeMap;
	}
	
	/**
	 * Adds one attribute-to-column pair; a repeated attribute name replaces its earlier column.
	 */
	public void setAttributeMap( String txtAttri, String columnName ){
		attributeMap.put(txtAttri, columnName);
	}

	public String getSearchObjectclass() {
		return searchObjectclass;
	}

	public void setSearchObjectclass(String searchObjectclass) {
		this.searchObjectclass = searchObjectclass;
	}

	public String getSearchScope() {
		return searchScope;
	}

	public void setSearchScope(String searchScope) {
		this.searchScope = searchScope;
	}

	public String getSearchBase() {
		return searchBase;
	}

	public void setSearchBase(String searchBase) {
		this.searchBase = searchBase;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getTransform_name() {
		return transformName;
	}

	public void setTransform_name(String transform_name) {
		this.transformName = transform_name;
	}

	public ArrayList getResultField() {
		return resultField;
	}

	/**
	 * Stores the list reference the caller passes in, without copying it.
	 */
	public void setResultField(ArrayList resultField) {
		this.resultField = resultField;
	}

}
