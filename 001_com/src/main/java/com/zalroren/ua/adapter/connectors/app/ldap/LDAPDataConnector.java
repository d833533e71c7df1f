/*
 * Runs LDAP directory operations for a business object, choosing insert, delete, update, select,
 * select-list or transform from the operation named on the object's current method. execute is the
 * single entry point: it first builds the entry DN and attributes from templated method settings
 * and field values, checks that the entry exists (or, for insert, does not), then hands off to one
 * private helper per operation that calls LDAPConnector and fills the result. Connections come
 * from connect(), which reads the data source settings from ResSystem configuration. The decrypted
 * manager password is cached in a static field that all instances share. Every failure surfaces as
 * an LDAPException carrying an error code.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.DESEncryption;
import com.zalroren.base.util.ResLoader;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.connectors.app.Connection;
import com.zalroren.ua.adapter.connectors.app.IConnector;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.exceptions.TemplateException;
import com.zalroren.ua.adapter.exceptions.TransformException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectHome;
import com.zalroren.ua.adapter.framework.base.DataType;
import com.zalroren.ua.adapter.framework.base.Field;
import com.zalroren.ua.adapter.framework.base.FieldValueMap;
import com.zalroren.ua.adapter.framework.base.ResultInstance;
import com.zalroren.ua.adapter.framework.base.SimpleVariableTemplater;
import com.zalroren.ua.adapter.framework.base.Status;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

public class LDAPDataConnector implements IConnector,LDAPConstants
{
	/**
	 * Decrypted manager password, filled on the first call to getManagerPassword that finds an
	 * encrypted value and then reused by every instance; while it stays null the configuration is
	 * read again on each call.
	 */
	private static String managerPassword = null;
	
	/**
	 * Key for decrypting the stored manager password, read from the "Adapter Environment" section;
	 * when PasswdKey is not configured the literal default is used.
	 */
	protected String getPWDKey()
	{
		return ResSystem.getConfig().getProperty("Adapter Environment","PasswdKey","1111111111111111");
	}
	
	/**
	 * Looks up the data source name, reads that section's encrypted password and decrypts it with
	 * getPWDKey; returns null when no password is configured.
	 */
	private String getManagerPassword()
	{
		if (managerPassword == null)
		{
			String datasource = ResSystem.getConfig().getProperty(ADAPTER_ENVIRONMENT,DATA_SOURCE_NAME);
			String encryptedPassword = ResSystem.getConfig().getProperty(datasource,  ADAPTER_MANAGER_PASSWORD);
			if (encryptedPassword!=null)
				managerPassword = DESEncryption.unencrypt16(encryptedPassword, getPWDKey());
		}
		return  managerPassword;
	}
	
	/**
	 * The business object is not used; this delegates to connect(), so every call opens a new
	 * connection from configuration.
	 */
	public Connection connect (BusinessObject bo) throws DataException
	{
		Connection ldapc = connect();
		return ldapc;
	}
	
	/**
	 * The connection must be the LDAPConnection returned by connect; any other Connection type
	 * fails the cast.
	 */
	public void release (Connection connection) throws DataException
	{
		LDAPConnection ldapc = (LDAPConnection)connection;
		ldapc.release ();
	}
	
	/**
	 * Dispatches on the method's operation, compared case-insensitively, and returns a Status for
	 * insert, delete and update and a FieldValueMap for select, select-list and transform; an
	 * unknown operation throws BO_FORMAT_ERROR.
	 */
	public com.zalroren.ua.adapter.framework.base.ResultInstance execute (Connection conn,
			BusinessObject bo) throws DataException
	{
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::execute(..) -------------------- START");
		}

		ResultInstance result = null ;
		LDAPConnector ldap = new LDAPConnector();
		LDAPConnection ldapc = (LDAPConnection)conn;
		DirContext dcctx = ldapc.ctx;
		Attributes attributes = null;

		//get current method and mathod operation
		LDAPMethod lm = (LDAPMethod) bo.getCurrentMethod();
		
		if(lm == null) throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"bo definition format error,method expected");
		String operation = lm.getOperation(); 
		if(operation == null) throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"bo definition format error,operation or type attribute expected");
		
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current operation is : "+operation);
		}
		//get attributes
		if(INSERT.equalsIgnoreCase(operation) || UPDATE.equalsIgnoreCase(operation))
		{
			attributes = prepareAttributes(bo);
			if (DebuggingLog.willPrintDetailedInfo())
			{
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()--------current attributes is : "+attributes);
			}
		}
		
		if(INSERT.equalsIgnoreCase(operation))
		{
			Status status = new Status();
			String dn = prepareDn(bo);
			
			// An insert must not overwrite an entry, so an existing DN is rejected with DN_EXISTED
			// before the add is attempted.
			if(ldap.isDnExist(dcctx,dn)) throw new LDAPException(LDAPException.DN_EXISTED,"entry existed ,insert failed!");
				
	        result = doInsert(ldap, dcctx, dn, attributes,status);	
	        
		}
		else if(DELETE.equalsIgnoreCase(operation))
		{	
			Status status = new Status();
			String dn = prepareDn(bo);
			
			if(!ldap.isDnExist(dcctx,dn)) throw new LDAPException(LDAPException.DN_NOT_EXISTED,"entry not existed , delete failed!");
		
			result = doDelete(ldap, dcctx, dn, status);
		}
		else if(UPDATE.equalsIgnoreCase(operation))
		{
			Status status = new Status();

			// Update-Type is passed unchanged to doUpdateEntryAction, which decides how the
			// attributes are applied; it is checked here so a missing value fails before any
			// directory lookup.
			String type = lm.getUpdateType();
			if(type == null) throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
									"bo definition format error,Update-Type  expected in update method!");
			
			String dn = prepareDn( bo);
			
			if(!ldap.isDnExist(dcctx,dn)) throw new LDAPException(LDAPException.DN_NOT_EXISTED,
										"entry not exist,update failed!");
			
			result = doUpdate(ldap, dcctx, dn, attributes, type,status);
		}
		else if(SELECT.equalsIgnoreCase(operation))
		{
			FieldValueMap values = new FieldValueMap();
			String dn = prepareDn( bo);
			
			if(!ldap.isDnExist(dcctx,dn)) throw new LDAPException(LDAPException.DN_NOT_EXISTED,
										"entry not exist,select failed!");
			result = doSelect(ldap, bo, dcctx, dn, values );
		}
		else if(SELECT_LIST.equalsIgnoreCase(operation))
		{

			// The select-list filter is a template: SimpleVariableTemplater replaces its variables
			// with values from the business object, and a template failure is reported with code
			// 151.
			FieldValueMap values = new FieldValueMap();
			String condition = null;
			
			String filter = lm.getFilter();
			if (filter == null) 	throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
								"bo definition format error,Filter expected in selectList method!");
			
			try 
			{
				condition =  SimpleVariableTemplater.translate(filter,bo);
			} 
			catch (TemplateException e) 
			{
				throw new LDAPException(151,"Template translate wrong with filter: "+e.getMessage());
			}
			
			String searchBase 		= lm.getSearchBase();
			String searchObjectClass= lm.getSearchObjectclass();
			String searchScope 		= lm.getSearchScope();
			
			if (DebuggingLog.willPrintDetailedInfo())
			{
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current filter is : "+condition);
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current searchBase is : "+searchBase);
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current searchObject is : "+searchObjectClass);
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current searchScope is : "+searchScope);
			}
			
			// All three search settings are required; doSelectList reads them again from the
			// method rather than receiving them from here.
			if (searchBase == null || searchObjectClass == null || searchScope == null)
				throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
								"bo definition format error,Search-Objectclass、Search-Scope、Search-Base expected in selectList method!");
			
			// The search base has to exist as an entry, so a search under a missing base fails
			// with DN_NOT_EXISTED instead of returning an empty list.
			if(!ldap.isDnExist(dcctx,searchBase)) 
				throw new LDAPException(LDAPException.DN_NOT_EXISTED,"search base entry not exist , selectList failed!");
			
			result = doSelectList(ldap, bo, dcctx, condition, values );
		}
		else if(TRANSFORM.equalsIgnoreCase(operation))
		{
			if (DebuggingLog.willPrintDetailedInfo())
			{
				DebuggingLog.printDetailedInfo("LDAPDataConnector::execute()-----current Transform_name is : "+lm.getTransform_name());
			}
			if (lm.getTransform_name() == null) 
				throw new LDAPException(LDAPException.BO_FORMAT_ERROR,
									"bo definition format error,execute attribute expected in transform method!");
			// A transform runs business-object code only, with no directory call; an exception
			// from callTransform propagates unwrapped, and when the call returns the empty map is
			// marked successful.
			result = new FieldValueMap();
			bo.callTransform(lm.getTransform_name() );
			result.setSuccess ( true );
			
		}else
			throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"Bad operation or type attribute in method!");
		
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::execute(..) ----------------- END");
		}
		return (result);
	}

	/**
	 * Expands the method's DN template with the business object's values, for example a template
	 * such as uid=${id},ou=people would become uid=42,ou=people when the object holds 42; a
	 * missing DN or a template failure is raised as LDAPException.
	 */
	private static String prepareDn (BusinessObject bo) throws BOException,LDAPException
	{
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareDn(..) ----------------- START");
		}

		//get current method
		LDAPMethod lm = (LDAPMethod) bo.getCurrentMethod();
		
		String dn = lm.getDN();
		if(dn == null) throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"bo definition format error,dn expected");
		
		String dn1;
		try 
		{
			dn1= SimpleVariableTemplater.translate(dn , bo);			
		} 
		catch (TemplateException e) 
		{
			throw new LDAPException(151,"Template translate wrong with dn: "+e.getMessage());
		}
		
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareDn():dn is : "+dn1);
			DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareDn(..) ----------------- END");
		}
		
		return dn1;
	}
	
	/**
	 * Collects every entry matched by the search, then either maps them into value objects (no
	 * result variable) or stores the raw list in a business-object variable (result variable set);
	 * zero matches return success with nothing set.
	 */
	private ResultInstance doSelectList (LDAPConnector ldap, BusinessObject bo,
			DirContext dcctx, String searchCondition,ResultInstance result) throws BOException, LDAPException
	{
		SearchResult sResult = null;
		NamingEnumeration ne = null;
		Attributes attrs = null;
		ArrayList entries = new ArrayList();
		//get current method, attribute and result
		LDAPMethod lm = (LDAPMethod) bo.getCurrentMethod();
		String searchBase 		= lm.getSearchBase();
		String searchObjectClass= lm.getSearchObjectclass();
		String searchScope 		= lm.getSearchScope();
		
		try
		{
			// Any failure during the search or the iteration, including an LDAPException, is
			// rewrapped as SELECT_LIST_ERROR with the original message.
			ne = ldap.doSearchListAction(dcctx, searchBase, searchScope, searchCondition,searchObjectClass);

			while(ne.hasMore())
			{
				sResult = (SearchResult) ne.next();
				attrs = sResult.getAttributes();
				// Each list element is the entry's attribute enumeration, not a copy, so it can be
				// walked only once; processList consumes these enumerations.
				entries.add(attrs.getAll());
			}
		}
		catch(Exception e)
		{
			throw new LDAPException(LDAPException.SELECT_LIST_ERROR,e.getMessage());
		}
		finally
		{
			// A failure while closing the search enumeration is ignored so that it cannot hide the
			// search result or the original exception.
			try { if(ne != null) ne.close(); } catch(NamingException e) {}
		}
		
		if(entries.size() == 0) 
        {
        	if (DebuggingLog.willPrintDetailedInfo())
    		{
    			DebuggingLog.printDetailedInfo("NO ENTRY MATCH FILTER!");
    		}
        	result.setSuccess ( true );
			return result;
        }

		LDAPResult lsr = (LDAPResult) lm.getResult();
		String varName = lsr.getVariable();
		
		// Without a result variable, each entry becomes a value object of the result field's type
		// through processList.
		if(varName == null)
		{
			if (DebuggingLog.willPrintDetailedInfo())
    		{
    			DebuggingLog.printDetailedInfo("Select List without Transform!----------begin");
    		}
			result = processList ( bo, result, entries);
			
			if (DebuggingLog.willPrintDetailedInfo())
    		{
    			DebuggingLog.printDetailedInfo("Select List without Transform!----------end");
    		}
			result.setSuccess ( true );
			return result;
		}else
		{
			if (DebuggingLog.willPrintDetailedInfo())
    		{
    			DebuggingLog.printDetailedInfo("Select List with Transform!----------begin");
    		}
			
			if(bo.getVariable(varName) == null)
				throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"var in result is not a variable in bo definition!");
			
			if (DebuggingLog.willPrintDetailedInfo())
			{
			  DebuggingLog.printDetailedInfo("LDAPDataConnector::doSelectListAction()-----current var is : "+varName);
			}
			
			// The variable's class must be exactly java.util.ArrayList; a subclass or any other
			// type is rejected with SELECT_LIST_ERROR.
			if(java.util.ArrayList.class.equals(bo.getVariableClass(varName)))
			{
				((FieldValueMap)result).setValue(bo.getVariable(varName),entries);
				if (DebuggingLog.willPrintDetailedInfo())
	    		{
	    			DebuggingLog.printDetailedInfo("Select List with Transform!----------end");
	    		}
				result.setSuccess ( true );
				return result;
			}
			else throw new LDAPException(LDAPException.SELECT_LIST_ERROR,"java.util.ArrayList tye variable expected!");
		}

	}
	
	/**
	 * Reads one entry as a map from attribute name to a list of values and copies each attribute
	 * that has a mapping into its mapped business-object field; attributes without a mapping are
	 * skipped.
	 */
	private static ResultInstance doSelect (LDAPConnector ldap, BusinessObject bo,
			DirContext dcctx, String dn,ResultInstance result) throws LDAPException,TransformException
	{
		HashMap attrs = null;
		try
		{
			LDAPDataHandler ldh = new LDAPDataHandler();
			attrs = ldap.doSelectEntryAction(dcctx,dn);
			LDAPMethod lm = (LDAPMethod) bo.getCurrentMethod();
			HashMap hm = lm.getAttributeMap();
			ArrayList listAttr = null;
			int i = 0;
			
			// This and every other failure in the try block, LDAPException included, is rewrapped
			// by the generic catch below as SELECT_ERROR with a "SELECT_ERROR:" prefix.
			if(hm == null || hm.size() == 0) throw new LDAPException(LDAPException.ATTRIBUTE_FORMAT_ERROR,"no attribute mapping in bo definition!");

			for(Iterator iter = attrs.keySet().iterator(); iter.hasNext(); )
			{
				String attr = iter.next().toString();
				if(hm.containsKey(attr))
				{
					String col = (String)hm.get(attr);
					listAttr = (ArrayList) attrs.get(attr);
					Field f = bo.getField(col);
					if(f == null) throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"Wrong column name in bo: "+col);
					Class fieldClass = null;
					// The target element class comes from DataType for base types, is byte[] when
					// the type is "java.lang.bytes", and otherwise is loaded by name with the
					// repository deployer's class loader.
					if(f.isBaseType()) 
						fieldClass = DataType.getTypeClass(f.getType());
					else
					{
						if (f.getType().equalsIgnoreCase("java.lang.bytes"))
							fieldClass = byte[].class;
						else 
							fieldClass =  ResLoader.getClassForName(f.getType(),
											RepositoryDeployer.getInstance().getClassLoader());

					}

					// Every value of the attribute is converted into a typed array sized to the
					// value count, for example two mail values give a two-element array.
					Object tmp = Array.newInstance(fieldClass,listAttr.size());
					for(i=0; i<listAttr.size(); i++)
					{
						if (DebuggingLog.willPrintDetailedInfo())
						{
							DebuggingLog.printDetailedInfo("LDAPDataConnector::doSelectAction()-----transform column : "+col);
						}
						Object v = ldh.transform(listAttr.get(i),fieldClass);
						Array.set(tmp,i,v);
					}
					// List fields receive the whole array, other fields only the first element, so
					// extra values are dropped; an attribute with no values makes Array.get fail,
					// which ends as SELECT_ERROR.
					if(bo.getField(col).isList())
						((FieldValueMap)result).setValue(bo.getXmlschema().getField(col),tmp);
					else
						((FieldValueMap)result).setValue(bo.getXmlschema().getField(col),Array.get(tmp, 0));
				}
			}			
			result.setSuccess ( true );
			return result;
		} 
		catch (TransformException te) 
		{
			throw new LDAPException(LDAPException.SELECT_ERROR,
					"SELECT_TRANSFORM_DATA_FORMAT_ERROR:"+te.getMessage());
		} 
		catch( Exception e )
		{
			throw new LDAPException(LDAPException.SELECT_ERROR,
					"SELECT_ERROR:"+e.getMessage());
		}
		

		

	}
	
	/**
	 * The result must be a Status, since success code and message are written through a cast; any
	 * failure from the directory call becomes UPDATE_ERROR.
	 */
	private static ResultInstance doUpdate(LDAPConnector ldap, DirContext dcctx,
			String dn,Attributes attributes,String type,ResultInstance result) throws LDAPException
	{
		try
		{
			ldap.doUpdateEntryAction(dcctx,dn,attributes,type);
			result.setSuccess ( true );
			((Status)result).setReturnCode(SUCCESS_CODE);
			((Status)result).setReturnMessage(SUCCESS_MESSAGE);
			
			return result;
		} 
		catch(Exception e)
		{
			throw new LDAPException(LDAPException.UPDATE_ERROR,e.getMessage());
		}
	}
	
	/**
	 * As for update, the result must be a Status, and any failure from the delete call is
	 * rewrapped as DELETE_ERROR.
	 */
	private static ResultInstance doDelete(LDAPConnector ldap, DirContext dcctx,
			String dn,ResultInstance result) throws LDAPException
	{
		try
		{
			ldap.doDeleteEntryAction(dcctx,dn);
			result.setSuccess ( true );
			((Status)result).setReturnCode(SUCCESS_CODE);
			((Status)result).setReturnMessage(SUCCESS_MESSAGE);

			return result;
		} 
		catch(Exception e)
		{
			throw new LDAPException(LDAPException.DELETE_ERROR,
					"DELETE_ERROR:"+e.getMessage());
		}
	}
	
	/**
	 * Adds the entry with the prepared attributes; the result must be a Status, and any failure
	 * becomes INSERT_ERROR.
	 */
	private static ResultInstance doInsert(LDAPConnector ldap, DirContext dcctx,
			String dn,Attributes attributes,  ResultInstance result) throws LDAPException
	{
		try
		{
			ldap.doInsertEntryAction(dcctx,dn,attributes);
			result.setSuccess ( true );
			((Status)result).setReturnCode(SUCCESS_CODE);
			((Status)result).setReturnMessage(SUCCESS_MESSAGE);
	
			return result;
		} 
		catch(Exception e)
		{
			throw new LDAPException(LDAPException.INSERT_ERROR,"INSERT_ERROR:"+e.getMessage());
		}
	}
	
	/**
	 * Turns each search entry into a new instance of the result field's type, filling it through
	 * public set<column> methods found by reflection, and stores the array of instances in the
	 * result field.
	 */
	private ResultInstance processList(BusinessObject bo, ResultInstance result, 
            ArrayList lEntries) throws LDAPException
    {
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::processList(..) -------------------- START");		}
	   try
		{
			LDAPMethod lm = (LDAPMethod)bo.getCurrentMethod();
			LDAPDataHandler ldh = new LDAPDataHandler();

			// get result
			LDAPResult rs = (LDAPResult) lm.getResult();
			
			// The result must name a field of the business object; that field's type is both the
			// value-object class and the BO definition used to resolve each mapped column.
			if(rs==null) throw new  LDAPException(LDAPException.BO_FORMAT_ERROR,"no result in bo definition ");
			String col = rs.getResultField();
			if(col==null)
				throw new  LDAPException(LDAPException.BO_FORMAT_ERROR,"no result field in bo definition ");
			
		
			if (DebuggingLog.willPrintDetailedInfo())
			{
				DebuggingLog.printDetailedInfo("LDAPDataConnector::processList()-----current resultField is : "+col);
			}
			
			if (bo.getField(col)==null)
				throw new  LDAPException(LDAPException.BO_FORMAT_ERROR,"result field is not a column in bo definition");
			String javatype = bo.getField(col).getType();
			// get type mapping information
			HashMap hm = lm.getAttributeMap();
			if(hm == null || hm.size() == 0) 
				throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"no attribute maping in bo definition");
			
			// The value-object class needs a public no-argument constructor, because newInstance
			// creates one object per entry.
			Class clas = ResLoader.getClassForName( javatype ,
								RepositoryDeployer.getInstance().getClassLoader());
			
		    //build value object
		    
			Iterator itr = lEntries.iterator();
			// The array has one slot per entry, and each entry fills exactly one slot in order, so
			// three matches give a three-element array.
			Object resultList = Array.newInstance(clas,lEntries.size());
			int intindex=0;
			while(itr.hasNext())
			{
				Object vo =  clas.newInstance ();
				NamingEnumeration ne = (NamingEnumeration)itr.next();
				while(ne.hasMore())
				{
					Attribute attr = (Attribute)ne.next();
					String attrStr = attr.getID();
					// Only attributes listed in the attribute map are copied; the mapped column
					// must be a field of the value object's BO definition.
					if(hm.containsKey(attrStr))
		    		{
						String colInfo = (String)hm.get(attrStr);
						ArrayList colData = new ArrayList();
						Field cv = BusinessObjectHome.getBODefinition(javatype).getField(colInfo);
						if(cv==null)
							throw new LDAPException(LDAPException.BO_FORMAT_ERROR,"Attribute mapping error!");
						String cvJaveType = cv.getType();
						
						Class cvclass =  null;
						if((cv.isBaseType()))
							cvclass = DataType.getTypeClass(cvJaveType);
						else
							cvclass =  ResLoader.getClassForName(cvJaveType,
										RepositoryDeployer.getInstance().getClassLoader());

						// For a list column every attribute value is converted and collected, then
						// copied into an array whose element type is made primitive by
						// toPrimitiveType, so the setter must accept that array type.
						if(BusinessObjectHome.getBODefinition(javatype).getField(colInfo).isList())
						{
							for (int i=0 ;i< attr.size(); i++)
							{
								DebuggingLog.printDetailedInfo("LDAPDataConnector::processList()-----transform column : "+colInfo);
								Object obj = ldh.transform(attr.get(i),cvclass);
								colData.add(obj);
							}
							Class[] parameterTypes = new Class[1];
							Object[] argValues = new Object[1];

								parameterTypes[0] =  ResLoader.getClassForName ( 
										BusinessObjectHome.getBODefinition(javatype).getField(colInfo).getFieldClass().getName(),
										RepositoryDeployer.getInstance().getClassLoader());
							Class clasvo = 	ResLoader.getClassForName (javatype ,
											RepositoryDeployer.getInstance().getClassLoader());
							
							// The setter name is "set" plus the column name exactly as mapped, for
							// example column Age gives setAge with the field class as its
							// parameter type.
							Method dynamic_method = clasvo.getMethod("set"+colInfo,parameterTypes);
							Class cls = toPrimitiveType(cvclass);
							Object arr1 = Array.newInstance(cls,colData.size());
							for (int i = 0; i < colData.size(); i++) 
							{
								Array.set(arr1, i, colData.get(i));
							}
							
							argValues[0] = arr1;
							dynamic_method.invoke(vo,argValues);
						}
						else
						{
							Class cvclass2 = BusinessObjectHome.getBODefinition(javatype).getField(colInfo).getFieldClass();
							DebuggingLog.printDetailedInfo("LDAPDataConnector::processList()-----transform column : "+colInfo);
							// A single-valued column takes only the attribute's first value,
							// converted to the field class.
							Object obj = ldh.transform(attr.get(),cvclass2);
							Class[] parameterTypes = new Class[1];
							Object[] argValues = new Object[1];
							parameterTypes[0] = BusinessObjectHome.getBODefinition(javatype).getField(colInfo).getFieldClass();
							Class clasvo = ResLoader.getClassForName (
									javatype ,
									RepositoryDeployer.getInstance().getClassLoader());
							Method dynamic_method = clasvo.getMethod("set"+colInfo,parameterTypes);
							argValues[0] = obj;
							dynamic_method.invoke(vo,argValues);
						}

		    		}
				}
				Array.set(resultList,intindex++,vo);
				
			}

			((FieldValueMap)result).setValue(bo.getXmlschema().getField(col),resultList);
			

		} 
		catch (Exception e) 
		{
			// Any failure in building the value objects is reported to the system log first and
			// then rethrown as SELECT_LIST_ERROR.
			ResSystem.getLog ().reportException ( e,e.getLocalizedMessage() );
			throw new LDAPException(LDAPException.SELECT_LIST_ERROR,"error in processList "+e.getMessage());
		}
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::processList(..) -------------------- END");		}
		return result;
		
    }
	
	/**
	 * Maps six wrapper classes to their primitive types, for example Integer.class to int, so
	 * Array.newInstance builds int[] and Array.set unwraps each Integer; every other class, String
	 * included, is returned unchanged.
	 */
	private static Class toPrimitiveType(Class clas)
	{
		Class newClass = clas;
		if (clas.equals(Boolean.class))
			newClass = Boolean.TYPE;

		if (clas.equals(Integer.class))
			newClass = Integer.TYPE;

		if (clas.equals(Float.class))
			newClass = Float.TYPE;

		if (clas.equals(Double.class))
			newClass = Double.TYPE;

		if (clas.equals(Long.class))
			newClass = Long.TYPE;

		if (clas.equals(Short.class))
			newClass = Short.TYPE;

		return newClass;
	}
	
	/**
	 * Builds the directory attributes for insert and update from the attribute map, keyed by LDAP
	 * attribute name with the column name as value; columns whose value is null produce no
	 * attribute.
	 */
	private static Attributes prepareAttributes(BusinessObject bo) throws BOException,LDAPException
	{
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareAttributes(..) ------------ START");
		}
		
		//get current method, attribute and bo defintion
		LDAPMethod lm = (LDAPMethod) bo.getCurrentMethod();	
		LDAPDataHandler ldh = new LDAPDataHandler();
		Attributes attrs = new BasicAttributes();
		Attribute attr = null;
		HashMap attrMap = lm.getAttributeMap();
		
		if(attrMap == null || attrMap.size() == 0) throw new LDAPException(LDAPException.ATTRIBUTE_FORMAT_ERROR,"no attribute mapping in bo definition!");
		
		Object attrObj = null;
		
		for(Iterator iter = ((Set)attrMap.keySet()).iterator(); iter.hasNext();)
		{
			String attrStr = (String)iter.next();
			String col = (String)attrMap.get(attrStr);
			
			if(bo.getField(col) == null)
				throw new LDAPException(LDAPException.ATTRIBUTE_FORMAT_ERROR, "Bad  attribute mapping, "+col+" is not a column in bo definition!");
			
			if(bo.getField(col).isList()==false)
			{
				if(bo.getFieldValue(col)!=null)
				{
					attr = new BasicAttribute( attrStr );
					// Binary values go in as the raw byte array; any other value is converted to a
					// string by LDAPDataHandler, and a conversion failure becomes
					// ATTRIBUTE_FORMAT_ERROR.
					if(bo.getField(col).getFieldClass().equals(byte[].class))
						attr.add(bo.getFieldValue(col));
					else
					{
						try 
						{
							if (DebuggingLog.willPrintDetailedInfo())
							{
								DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareAttributes()-----transform column : "+col);
							}
							attr.add( ldh.transformToString(bo.getFieldValue(col)));
						} catch(Exception e)
						{
							throw new LDAPException(LDAPException.ATTRIBUTE_FORMAT_ERROR,"Bad  attribute "+col+" in method!"+e.getMessage());
						}
					}
					attrs.put(attr);
				}
			}
			else
			{
				if(bo.getFieldValue(col)!=null)
				{
					attr = new BasicAttribute( attrStr );
					try 
					{
						// For a list column each array element becomes one value of the same
						// multi-valued attribute; here the byte[] test uses the element type from
						// getFieldTypeClass instead of the field class.
						for (int i=0;i<Array.getLength(bo.getFieldValue( col ));i++)
						{
							if(bo.getField(col).getFieldTypeClass().equals(byte[].class))
								attr.add(Array.get(bo.getFieldValue( col ),i));
							else{
								if (DebuggingLog.willPrintDetailedInfo())
								{
									DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareAttributes()-----transform column : "+col);
								}
								attr.add(ldh.transformToString(Array.get(bo.getFieldValue( col ),i)));}
						}
					} catch(Exception e)
					{
						throw new LDAPException(LDAPException.ATTRIBUTE_FORMAT_ERROR,"Bad  attribute "+col+" in method!"+e.getMessage());
					}
					// An empty array adds no values, and such an attribute is left out rather than
					// sent with no values.
					if(attr.size()!=0) attrs.put(attr);
				}
			}
		}
	
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::prepareAttributes(..) ------------ END");
		}
		return attrs;
	}
	
	/**
	 * Reads the data source name from the adapter environment, then that source's URL, manager DN,
	 * authentication type and context factory. All settings, password included, must be set on the
	 * connection before getConnection opens it.
	 */
	public Connection connect ()
	throws DataException
	{
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::connect(..) --------------- START");
		}

		LDAPConnection ldapc = new LDAPConnection();

		String datasource = ResSystem.getConfig().getProperty(ADAPTER_ENVIRONMENT,DATA_SOURCE_NAME);
		String LDAP_URL = ResSystem.getConfig().getProperty(datasource,  ADAPTER_URL);
		String MANAGER_DN = ResSystem.getConfig().getProperty(datasource,   ADAPTER_MANAGER_DN);
		String AUTH_TYPE = ResSystem.getConfig().getProperty(datasource,  ADAPTER_AUTH_TYPE);
		String CONTEXT_FACTORY = ResSystem.getConfig().getProperty(datasource,  ADAPTER_CONTEXT_FACTORY);
		
		ldapc.setLDAP_URL(LDAP_URL);
		ldapc.setMANAGER_DN(MANAGER_DN);
		ldapc.setMANAGER_PASSWORD(getManagerPassword());
		ldapc.setAUTH_TYPE(AUTH_TYPE);
		ldapc.setCONTEXT_FACTORY( CONTEXT_FACTORY );
		ldapc.getConnection();
		
		if (DebuggingLog.willPrintDetailedInfo())
		{
			DebuggingLog.printDetailedInfo("LDAPDataConnector::connect(..) --------------- END");		}
		
		return ldapc;
	}
}
