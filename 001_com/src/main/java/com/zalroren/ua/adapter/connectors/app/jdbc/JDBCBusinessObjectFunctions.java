package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResLoader;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.ua.adapter.common.BOConstants;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.exceptions.DataException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.BusinessObjectDefinition;
import com.zalroren.ua.adapter.framework.base.DataType;
import com.zalroren.ua.adapter.framework.base.DataTypeConstants;
import com.zalroren.ua.adapter.framework.base.Field;

import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class contains common operations for both JDBCBusinessObject
 * and JDBCDataHandler, such as guessing parameter types, getting/setting
 * BO object and data handler objects.
 */
public class JDBCBusinessObjectFunctions implements BOConstants, DataTypeConstants {

    /**
     * Create a BO instance according to the class name defined in a BO defined file.
     * @param businessObjectDefinition BusinessObjectDefinition
     * @throws BOException
     * @return Object
     */
    public static Object InstanceBusinessObject(JDBCBusinessObjectDefinition businessObjectDefinition) throws BOException {
        // The class is loaded through the repository deployer's class loader and must have an
        // accessible no-argument constructor. On failure the message names the loaded class if it
        // was found, else the configured name, and BOException 104 is thrown.
        Object o = null;
        Class cls = null;
        try {
            cls = ResLoader.getClassForName(businessObjectDefinition.getClassName(),
                                            RepositoryDeployer.getInstance().getClassLoader());
            o = cls.newInstance();
        } catch (Exception f) {
            String errMsg = "Create business object failed. BO name:"
                + (cls != null ? cls.getName() : businessObjectDefinition.getClassName());
            ResSystem.getLog().reportException(f, errMsg);
            throw new BOException(errMsg, 104);
        }
        return o;
    }

    /**
     * Sets the data handler's object into the given fields of the BO object,
     * either as a single value or added to a list field.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param fields String
     * @param obj Object
     * @param handler JDBCDataHandler
     * @throws BOException
     */
    public static void setObjectValue(JDBCBusinessObjectDefinition businessObjectDefinition,
                                      String fields, Object obj, JDBCDataHandler handler)
        throws BOException {

        // Does nothing if the object, definition or fields is null; otherwise handler must be
        // non-null. Whether to set or add is decided once from the whole fields string.
        if (obj != null && businessObjectDefinition != null && fields != null) {
            try {
                if (isList(businessObjectDefinition, fields)) {
                    setFieldValueToList(businessObjectDefinition, fields,
                                        obj, handler.getObject());
                } else {
                    setFieldValue(businessObjectDefinition, fields, obj, handler.getObject());
                }
            } catch (DataException ex) {
                // Keeps the DataException's message and error code.
                throw new BOException(ex.getMessage(), ex.getErrorCode());
            }
        }
    }

    /**
     * Converts a date value to the SQL date type defined for the field.
     * @param originalObject Object
     * @param bo BusinessObject
     * @param param String
     * @throws BOException
     * @return Object
     */
    public static Object guessTypeAndTransform(Object originalObject,
                                             BusinessObject bo, String param)
        throws BOException {
        // Only Date values, including its java.sql subclasses, are converted, keeping the same
        // milliseconds; for example a Date for a field typed "timestamp" becomes a Timestamp. Type
        // names match ignoring case, and any other type leaves the value unchanged. An undefined
        // param raises BOException 107.
        if (originalObject instanceof Date) { //can be Date, Time, Timestamp type parameter
            String type = getFieldType(bo.getXmlschema(), param);
            if (type.equalsIgnoreCase("date")) {
                originalObject = new java.sql.Date(((Date) originalObject).getTime());
            } else if (type.equalsIgnoreCase("time")) {
                originalObject = new Time(((Date) originalObject).getTime());
            } else if (type.equalsIgnoreCase("timestamp")) {
                originalObject = new Timestamp(((Date) originalObject).getTime());
            }
        }
        return originalObject;
    }

    /**
     * Sets value into an input or output field or iterates through all.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param key String
     * @param obj Object
     * @param boObject Object
     * @throws BOException
     */
    public static void setFieldValue(JDBCBusinessObjectDefinition businessObjectDefinition,
                                     String key,
                                     Object obj,
                                     Object boObject)
        throws BOException {
        // Keys are split on "|" and trimmed; keys not defined in the schema are skipped without
        // error.
        String[] allKeys = getFieldList(key);
        String whichKey = null;
        //loops through all keys
        for (int i = 0; i < allKeys.length; i++) {
            // trim it, eliminate leading white spaces, to make the overriding config file user friendly.
            whichKey = StringFunctions.trimLeading(allKeys[i], ' ');
            whichKey = whichKey.trim(); //delete before and tail spaces
            if (isValidField(businessObjectDefinition, whichKey)) { //validates keys
                setSingleFieldValue(businessObjectDefinition, obj, whichKey, boObject);
            }
        }
    }

    /**
     * Set List field values.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param key String
     * @param obj Object
     * @param boObject Object
     * @throws BOException
     */
    public static void setFieldValueToList(JDBCBusinessObjectDefinition
                                           businessObjectDefinition,
                                           String key,
                                           Object obj,
                                           Object boObject)
        throws BOException {
        String[] allKeys = getFieldList(key);
        String whichKey = null;
        //loops through all keys
        for (int i = 0; i < allKeys.length; i++) {
            whichKey = allKeys[i];
            whichKey = StringFunctions.trimLeading(whichKey, ' ');
            whichKey = whichKey.trim();
            //validates keys
            if (isValidField(businessObjectDefinition, whichKey)) {
                addListFieldValue(businessObjectDefinition, obj, whichKey, boObject);
            }
        }
    }

    /**
     * Adds a value to a list field; keys containing a dot are skipped.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param obj Object
     * @param key String
     * @param boObject Object
     * @throws BOException
     */
    private static void addListFieldValue(JDBCBusinessObjectDefinition
                                          businessObjectDefinition,
                                          Object obj, String key,
                                          Object boObject)
        throws BOException {
        // Dotted keys such as a.b are skipped; others call add<key> with the field's declared
        // class.
        String className = businessObjectDefinition.getClassName();
        int ndx = key.indexOf(".");
        if (ndx == -1) {
            Class classType = getFieldClass(businessObjectDefinition, key);
            addValue(obj, className, key, classType, boObject);
        }
    }

    /**
     * Returns null if the variable is unset or not a List. A List value must be an ArrayList, and
     * index must be within it, or this throws.
     */
    public static Object getVariable(BusinessObject businessObject,
                                     String varname, int index)
        throws BOException {
        Object result = null;
        result = businessObject.getVariableValue(varname);
        //no variable value set
        if (result == null) {
            return result;
        }
        if (result instanceof List) { //variable value set
            ArrayList rs = (ArrayList) result;
            result = rs.get(index);
        } else {
            result = null;
        }
        return result;
    }

    public static void setVariables(BusinessObject businessObject,
                                    String varname,
                                    JDBCDataHandler handler)
        throws BOException {
        // The variable map and each per-name list are created on first use, so repeated calls for
        // one name append handler objects in call order.
        if (businessObject.getVariables() == null) {
            //init variables
            businessObject.setVariables(new Hashtable(2));
        }
        Map mapVar = null;
        mapVar = businessObject.getVariables();
        if (mapVar.get(varname) == null) {
            // A Hashtable rejects null keys, so varname must not be null.
            mapVar.put(varname, new ArrayList(2));
        }
        ArrayList var = (ArrayList) mapVar.get(varname);

        try {
            // Only the handler's object is stored; a DataException keeps its message and code as
            // BOException.
            var.add(handler.getObject());
        } catch (DataException ex) {
            throw new BOException(ex.getMessage(), ex.getErrorCode());
        }
        mapVar.put(varname, var);
        businessObject.setVariables(mapVar);
    }

    /**
     * Sets a single field value; keys containing a dot are skipped.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param obj Object
     * @param key String
     * @param boObject Object
     * @throws BOException
     */
    private static void setSingleFieldValue(JDBCBusinessObjectDefinition
                                            businessObjectDefinition,
                                            Object obj, String key,
                                            Object boObject)
        throws BOException {

        // Dotted keys are skipped; others call set<key> with the field's declared class as
        // parameter type.
        String className = businessObjectDefinition.getClassName();
        int ndx = key.indexOf(".");
        if (ndx == -1) {
            Class classType = getFieldClass(businessObjectDefinition, key);
            setValue(obj, className, key, classType, boObject);
        }
    }

    /**
     * Add value using Java reflection.
     * @param obj Object
     * @param className String
     * @param methodName String
     * @param classType Class
     * @param requestObj Object
     * @throws BOException
     */
    public static void addValue(Object obj, String className,
                                String methodName, Class classType,
                                Object requestObj) throws BOException {
        Method addMethod = null;
        try {
            // get class using class name
            Class cls = ResLoader.getClassForName(className,
                                                  RepositoryDeployer.getInstance().
                                                  getClassLoader());
            // getMethod needs an exact public match, so the add method's parameter must be exactly
            // classType. For example methodName "Item" looks up addItem. Any failure, including
            // one thrown by the invoked method, becomes BOException 108.
            Class[] classTypes = new Class[1];
            classTypes[0] = classType;
            // add prefix
            methodName = "add" + methodName;
            // retrieve the specify method
            addMethod = cls.getMethod(methodName, classTypes);
            Object[] objs = new Object[1];
            objs[0] = requestObj;
            // invoke the specify method which retrieve the data.
            addMethod.invoke(obj, objs);
        } catch (Exception ex) {
            ResSystem.getLog().
                reportException(ex,
                                "Bussiness object initialize failed, maybe not found xml shcema cls or invoke xml schema method fail!");
            throw new BOException("Bussiness object initialize failed.",
                                  108);
        }
    }

    /**
     * Set value using Java reflection.
     * @param obj Object
     * @param className String
     * @param methodName String
     * @param classType Class
     * @param requestObj Object
     * @throws BOException
     */
    public static void setValue(Object obj, String className,
                                String methodName, Class classType,
                                Object requestObj) throws BOException {
        Method setMethod = null;
        try {
            // get class using class name
            Class cls = ResLoader.getClassForName(className,
                                                  RepositoryDeployer.getInstance().
                                                  getClassLoader());
            // Same lookup as addValue with the set prefix: "Name" resolves to setName(classType);
            // failures become BOException 108.
            Class[] classTypes = new Class[1];
            classTypes[0] = classType;
            // add prefix
            methodName = "set" + methodName;
            // retrieve the specify method
            setMethod = cls.getMethod(methodName, classTypes);
            Object[] objs = new Object[1];
            objs[0] = requestObj;
            // invoke the specify method which retrieve the data.
            setMethod.invoke(obj, objs);
        } catch (Exception ex) {
            ResSystem.getLog().
                reportException(ex,
                                "Bussiness object initialize failed, maybe not found xml shcema cls or invoke xml schema method fail!");
            throw new BOException("Bussiness object initialize failed.",
                                  108);
        }
    }

    /**
     * Detects if a BO member variable is of ListField type.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param fieldName String
     * @throws BOException
     * @return boolean
     */
    public static boolean isList(JDBCBusinessObjectDefinition
                                 businessObjectDefinition, String fieldName)
        throws BOException {
        // An undefined field raises BOException 107 rather than returning false.
        if (!isValidField(businessObjectDefinition, fieldName)) {
            ResSystem.getLog().note("Bussiness object operate failed, maybe not found match field defined!");
            throw new BOException("Bussiness object operate failed.",
                                  107);
        }
        Field field = getFieldDefinition(businessObjectDefinition, fieldName);
        return field.isList();
    }

    /**
     * Retrieve the class type of the field.
     * @param businessObjectDefinition JDBCBusinessObjectDefinition
     * @param fieldName String
     * @throws BOException
     * @return Class
     */
    private static Class getFieldClass(JDBCBusinessObjectDefinition
                                       businessObjectDefinition, String fieldName)
        throws BOException {

        String type = getFieldType(businessObjectDefinition, fieldName);
        Class returnClass = null;
        // The field's schema type name is mapped to a Java class by DataType.
        returnClass = DataType.getTypeClass(type);
        return returnClass;
    }

    /**
     * Retrieve the datatype of the field.
     * @param businessObjectDefinition BusinessObjectDefinition
     * @param fieldName String
     * @throws BOException
     * @return String
     */
    public static String getFieldType(BusinessObjectDefinition
                                      businessObjectDefinition,
                                      String fieldName) throws BOException {
        String type;

        // Undefined fields raise BOException 107.
        if (!isValidField(businessObjectDefinition, fieldName)) {
            ResSystem.getLog().note("Bussiness object operate failed, maybe not found match field defined!");
            throw new BOException("Bussiness object operate failed.",
                                  107);
        }
        type = getFieldTypeName(businessObjectDefinition, fieldName);

        return type;
    }

    /**
     * Retrieve the field definition.
     * @param businessObjectDefinition BusinessObjectDefinition
     * @param fieldName String
     * @throws BOException
     * @return Field
     */
    private static Field getFieldDefinition(BusinessObjectDefinition
                                            businessObjectDefinition,
                                            String fieldName)
        throws BOException {
        Field field = null;
        field = businessObjectDefinition.getField(fieldName);
        return field;
    }

    /**
     * Retrieve the field type name.
     * @param businessObjectDefinition BusinessObjectDefinition
     * @param fieldName String
     * @throws BOException
     * @return String
     */
    private static String getFieldTypeName(BusinessObjectDefinition
                                           businessObjectDefinition,
                                           String fieldName)
        throws BOException {
        String type = null;
        // Dereferences getField's result directly; the only caller checks the field with
        // isValidField first.
        type = businessObjectDefinition.getField(fieldName).getType();

        return type;
    }

    /**
     * Retrieve the request parameter's value.
     * @param bo BusinessObject
     * @param param String
     * @throws BOException
     * @return Object
     */
    public static Object getParameterValue(BusinessObject bo, String param)
        throws BOException {
        Object result = null;
        // Reads the raw field value, then converts date values to the SQL type the schema
        // declares.
        result = getFieldValue(bo, param);
        result = guessTypeAndTransform(result, bo, param);
        return result;
    }

    /**
     * Get field value from the xml schema using java reflection.
     * @param businessObject BusinessObject
     * @param fieldName String
     * @throws BOException
     * @return Object
     */
    public static Object getFieldValue(BusinessObject businessObject,
                                       String fieldName)
        throws BOException {
        Object fieldValue = null;
        BusinessObjectDefinition xmlschema = businessObject.getXmlschema();
        Object requestObject = businessObject.getReqObject();

        // An undefined field yields null here, unlike getFieldType, which throws.
        if (!isValidField(xmlschema, fieldName)) {
            return null;
        }

        fieldValue = getBOFieldValue(businessObject.getXmlschema(), requestObject,
                                     fieldName);
        return fieldValue;
    }

    /**
     * Get the business field's value.
     * @param xmlschema BusinessObjectDefinition
     * @param requestObject Object
     * @param fieldName String
     * @throws BOException
     * @return Object
     */
    private static Object getBOFieldValue(BusinessObjectDefinition xmlschema,
                                          Object requestObject,
                                          String fieldName)
        throws BOException {
        Object fieldValue = null;
        fieldValue = invokeGetter(requestObject, xmlschema.getClassName(),
                                fieldName);

        return fieldValue;
    }

    /**
     * This function parses the fields list of "fld1|fld2|.. fldN" format.
     * @param inList String
     * @return String[]
     */
    public static String[] getFieldList(String inList) {
        // For example "a|b|c" gives three field names.
        return StringFunctions.asArrayOfStrings(inList, "|", false);
    }

    /**
     * Validate a class field name
     * @param businessObjectDefinition BusinessObjectDefinition
     * @param fieldName String
     * @return boolean
     */
    private static boolean isValidField(BusinessObjectDefinition
                                        businessObjectDefinition, String fieldName)
        throws BOException {

        return businessObjectDefinition.validateField(fieldName);
    }

    /**
     * Invoke the getter of the xml schema.
     * @param obj Object
     * @param className String
     * @param fieldName String
     * @throws BOException
     * @return Object
     */
    private static Object invokeGetter(Object obj, String className,
                                       String fieldName)
        throws BOException {

        Class cls = null;
        Method getMethod = null;
        Object rtnObj = null;
        try {
            // Uses the same class loader as business object creation.
            cls = ResLoader.getClassForName(className,
                                            RepositoryDeployer.getInstance().
                                            getClassLoader());
            // Passing null as the parameter types and arguments means a no-argument getter;
            // fieldName "Name" calls getName(). Failures raise BOException 107, not the 108 used
            // by the setters.
            getMethod = cls.getMethod("get" + fieldName, null);
            rtnObj = getMethod.invoke(obj, null);
        } catch (Exception ex) {
            ResSystem.getLog().
                reportException(ex,
                                "Bussiness object initialize failed, maybe not found xml shcema cls or invoke xml schema method fail!");
            throw new BOException("Bussiness object initialize failed.",
                                  107);
        }
        return rtnObj;
    }

}
