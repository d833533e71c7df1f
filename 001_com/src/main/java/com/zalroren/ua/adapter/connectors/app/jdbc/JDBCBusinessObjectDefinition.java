package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.ibm.xml.parser.TXElement;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.base.xml.XMLGet;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObjectDefinition;
import com.zalroren.ua.adapter.framework.base.Method;

import java.io.Serializable;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Definition whose methods are read from XML Method elements of type datasource or procedure.
 */
public class JDBCBusinessObjectDefinition  extends BusinessObjectDefinition implements Serializable {

    private static final String PARAMETERS_ATTR = "parameters";
    private static final String PREPARE_ELEMENT = "Prepare";
    private static final String RESULT_ELEMENT = "Result";
    private static final String NAME_ATTR = "name";
    private static final String VERB_ATTR = "verb";
    private static final String COLUMN_ATTR = "column";
    private static final String SET_COLUMN_ELEMENT = "SetColumn";
    private static final String SET_COLUMN_NAME_ATTR = "name";
    private static final String VALUE_ATTR = "value";

    private static final String PROCEDURE_TYPE = "procedure";
    private static final String DATASOURCE_TYPE = "datasource";

    /**
     * Changing this breaks reading instances serialized with the current value.
     */
    private static final long serialVersionUID = 4953402835144059533L;

    /**
     * Constructor
     * @param name String
     * @throws BOException
     */
    public JDBCBusinessObjectDefinition(String name) throws BOException {
        super(name);
    }

    /**
     * Unmarshal a JDBC method.
     * @param el Element
     * @throws BOException
     * @return JDBCMethod
     */
    private static JDBCMethod unmarshallJDBCMethod(Element el) throws BOException {
        // Builds a datasource method; parameters, Method-Body and Result are each optional.
        String functionLog = "JDBCBusinessObjectDefinition::unmarshallJDBCMethod(..) - ";
        JDBCMethod method = new JDBCMethod();
        // DOM getAttribute gives an empty string for a missing attribute, which isNullOrEmpty also
        // rejects; parameters are comma-separated.
        String parameters = el.getAttribute(PARAMETERS_ATTR);
        if (!StringFunctions.isNullOrEmpty(parameters)) { //stored procedure call method
            method.setParameters(StringFunctions.asArrayOfStrings(parameters, ",", false));
        }
        if (XMLGet.hasElement(el, "Method-Body")) { //method body
            method.setMethodBody(XMLGet.getString(el, "Method-Body"));
        }
        //Parse result element;
        if (XMLGet.hasElement(el, RESULT_ELEMENT)) { //method result
            // The parser must produce TXElement nodes, otherwise this cast throws
            // ClassCastException.
            TXElement re = (TXElement) XMLGet.getNamedChild(el, RESULT_ELEMENT);
            String type = re.getAttribute("type");
            JDBCResult mr = ResultFactory.createResult(type);
            // An unknown result type aborts the whole definition with BOException 111.
            if (mr == null) { //unsupported data type
                ResSystem.getLog().note(functionLog + "result type defined in BO method field is not supported...");
                throw new BOException("BO unmarshalling error.", 111);
            }
            if (mr.isObjectResult()) {
                // Object results need a comma-separated returned-field list as the Result text;
                // blank text raises BOException 110.
                String rfList = re.getText();
                if (StringFunctions.isNullOrEmpty(rfList)) { //faild to locate returned field
                    ResSystem.getLog().note(functionLog + "couldn't find object result field in BO method field...");
                    throw new BOException("BO unmarshalling error.", 110);
                } else { //add returned field list
                    mr.setReturnedFields(StringFunctions.asArrayOfStrings(rfList, ",", false));
                }
            }
            //set result
            method.setResult(mr);
        }
        return method;
    }

    /**
     * Parse procedure method.
     * @param el Element
     * @throws BOException
     * @return Procedure
     */
    private static Procedure unmarshallProcedureMethod(Element el) throws BOException      {
        // Returns null when name or verb is blank, which leaves a null entry in the parseAction
        // array.
        String functionLog = "BusinessObjectDefinition::unmarshallPrecedureMethod(..) - ";

        Procedure mp = new Procedure();
        Prepare pre = null;
        TXElement preEle = null;
        String procname = el.getAttribute(NAME_ATTR);
        String verb = el.getAttribute(VERB_ATTR);


        if (StringFunctions.isNullOrEmpty(procname)) {
            return null;
        }
        if (StringFunctions.isNullOrEmpty(verb)) {
            return null;
        }
        mp.setName(procname);
        mp.setVerb(verb);

        // The Result element is only read inside this branch, so a procedure without Prepare gets
        // no end call.
        if (XMLGet.hasElement(el, PREPARE_ELEMENT)) { //procedure need to create
            preEle = (TXElement) XMLGet.getNamedChild(el, PREPARE_ELEMENT);
            // columnname is reused: below it is replaced by the Result element's column.
            String columnname = preEle.getAttribute(COLUMN_ATTR);
            pre = new Prepare(columnname);

            if (XMLGet.hasElement(preEle, SET_COLUMN_ELEMENT)) { //Setcolumn elements

                Enumeration en = XMLGet.getNamedChildren(preEle, SET_COLUMN_ELEMENT);
                SetColumn sc;
                TXElement coluneEle;
                while (en.hasMoreElements()) {
                    coluneEle = (TXElement) en.nextElement();
                    String colname = coluneEle.getAttribute(SET_COLUMN_NAME_ATTR);
                    String colvalue = coluneEle.getAttribute(VALUE_ATTR);
                    //check if the setcolumn Attr are valid; it not, it will not add this setcolumn
                    if (StringFunctions.isNullOrEmpty(colname) ||
                        StringFunctions.isNullOrEmpty(colvalue)) {
                        ResSystem.getLog().note(functionLog +
                                                "couldn't found child BO init attribute defined in BO defined file, this node will be gave up ...");
                    } else { // add this SetColumn
                        sc = new SetColumn(colname, colvalue);
                        pre.addInitItems(sc);
                    }
                }
            }
            mp.setPreCall(pre);

            //add Result
            TXElement resultEle = null;
            // Without a Result element the procedure keeps its pre-call and has no end call.
            if (XMLGet.hasElement(el, RESULT_ELEMENT)) {
                resultEle = (TXElement) XMLGet.getNamedChild(el, RESULT_ELEMENT);
                columnname = resultEle.getAttribute(COLUMN_ATTR);
            } else {
                return mp;
            }

            //parse result, if not set "Result" attr value, it will not create EndCall instance
            if (!StringFunctions.isNullOrEmpty(columnname)) {
                JDBCEndCall ec = new JDBCEndCall(columnname);
                //adds it
                mp.setResult(ec);
            }
        }
        return mp;
    }

    /**
     * This function builds a single Method definition object.
     * Satisfy both "datasource" type and "procedure" type .
     * @param mel the method XML element
     * @return the relating Method object created
     * @exception BOException is thrown if BO exception occurs
     *
     */
    private static Method unmarshallMethod(Element mel)throws BOException {
        String functionLog = "JDBCBusinessObjectDefinition::unmarshallMethod(..) - ";
        String type = mel.getAttribute("type");
        Method me = null;
        // Type matching ignores case; any other or missing type raises BOException 125.
        if (DATASOURCE_TYPE.equalsIgnoreCase(type)) {
            me = unmarshallJDBCMethod(mel);
        } else if (PROCEDURE_TYPE.equalsIgnoreCase(type)) {
            me = unmarshallProcedureMethod(mel);
        } else {
            ResSystem.getLog().note(functionLog + "type defined in BO method is not supported...");
            throw new BOException("BO unmarshalling error.", 125);
        }
        return me;
    }

    /**
     * This function parses the "Method" children of the given node and
     * builds and returns the relating array of method definition objects.
     * @param node the node holding the method definitions
     * @return the array of method definition objects created
     * @exception BOException if any errors occurred during building
     */
    public Method[] parseAction(Node node) throws BOException      {

        // Without Method children this returns null rather than an empty array.
        Method[] meths = null;

        //gets methods
        if (XMLGet.hasElement(node, "Method")) {
            // The array is sized from the count before enumerating, so both must see the same
            // children.
            int nrMethods = XMLGet.countNamedChildren(node, "Method");
            meths = new Method[nrMethods];
            Element el;
            Enumeration enu = XMLGet.getNamedChildren(node, "Method");
            //parses methods
            for (int i = 0; enu.hasMoreElements(); i++) {
                el = (TXElement) enu.nextElement();
                //unmarshalls and adds a method
                meths[i] = unmarshallMethod(el);
            }
        }
        return meths;
    }
}
