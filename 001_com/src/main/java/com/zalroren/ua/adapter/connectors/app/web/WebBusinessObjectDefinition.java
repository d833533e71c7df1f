/*
 * Turns the XML definition of an action into an ordered array of Method objects. parseAction walks
 * the Method elements and builds either a TransformMethod or a WebMethod. For a WebMethod it hands
 * the element to parseHTTPMethod, which passes Http or Https children to parseHTTPNode and Result
 * children to parseResultNode. Each helper changes the WebMethod passed in and returns that same
 * instance, so later elements overwrite or add to what earlier ones set. Unknown element names are
 * logged as warnings and skipped rather than stopping the parse.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObjectDefinition;
import com.zalroren.ua.adapter.framework.base.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebBusinessObjectDefinition extends BusinessObjectDefinition {

    private static final long serialVersionUID = -719913476671142160L;

    /**
     * Element and attribute names looked up in the action XML. Element names are matched
     * case-sensitively with equals, so an element named "method" is not taken as a Method element.
     */
    public static final String ACTION_DEFINITION_METHOD = "Method";

    /**
     * Compared with the type attribute after trimming and ignoring case, so " Transform " still
     * selects a TransformMethod.
     */
    public static final String ACTION_DEFINITION_METHOD_TRANSFORM = "transform";

    public static final String ACTION_DEFINITION_METHOD_TRANSFORM_EXECUTE = "execute";

    /**
     * Also stored as the WebMethod's protocol, exactly as written here, when an Http element is
     * parsed.
     */
    public static final String ACTION_DEFINITION_METHOD_HTTP = "Http";

    public static final String ACTION_DEFINITION_METHOD_HTTPS = "Https";

    public static final String ACTION_DEFINITION_METHOD_ID = "id";

    /**
     * The same attribute name "type" is read on Credential and Result elements through their own
     * constants.
     */
    public static final String ACTION_DEFINITION_METHOD_TYPE = "type";

    public static final String ACTION_DEFINITION_METHOD_SESSION = "session";

    public static final String ACTION_DEFINITION_METHOD_HTTP_METHOD = "method";

    public static final String ACTION_DEFINITION_METHOD_CHARSET = "charset";

    public static final String ACTION_DEFINITION_METHOD_URL = "URL";

    public static final String ACTION_DEFINITION_METHOD_CREDENTIAL = "Credential";

    public static final String ACTION_DEFINITION_METHOD_CREDENTIAL_TYPE = "type";

    public static final String ACTION_DEFINITION_METHOD_CREDENTIAL_USER = "User";

    public static final String ACTION_DEFINITION_METHOD_CREDENTIAL_PASSWORD = "Password";

    public static final String ACTION_DEFINITION_METHOD_HTTPPARAM = "Http-Param";

    public static final String ACTION_DEFINITION_METHOD_HTTPPARAM_NAME = "name";

    public static final String ACTION_DEFINITION_METHOD_HTTPHEADER = "Http-Header";

    public static final String ACTION_DEFINITION_METHOD_HTTPHEADER_NAME = "name";

    public static final String ACTION_DEFINITION_METHOD_HTTPPROXY = "Http-Proxy";

    public static final String ACTION_DEFINITION_METHOD_HTTPPROXY_HOSTNAME = "Hostname";

    public static final String ACTION_DEFINITION_METHOD_HTTPPROXY_PORT = "Port";

    public static final String ACTION_DEFINITION_METHOD_HTTPPROXY_USER = "User";

    public static final String ACTION_DEFINITION_METHOD_HTTPPROXY_PASSWORD = "Password";

    public static final String ACTION_DEFINITION_METHOD_RESULT = "Result";

    public static final String ACTION_DEFINITION_METHOD_RESULT_TYPE = "type";

    /**
     * Same text as ScreenScrapingItem.HTML_TO_TEXT, which parseResultNode assigns as each item's
     * convertor.
     */
    public static final String ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT = "Html-to-Text";

    public static final String ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_XPATH = "Xpath";

    public static final String ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_VARIABLE = "variable";

    public static final String ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_XPATH_EXPRESSION = "expression";

    /**
     * Constructor
     * 
     * @param name
     * @throws BOException
     */
    public WebBusinessObjectDefinition(String name) throws BOException {
        super(name);
    }

    /**
     * parses the Method children of an action node into transform or web methods
     */
    public Method[] parseAction(Node action) throws BOException {

        // Only direct children are examined, so Method elements nested deeper are not seen.
        NodeList children = action.getChildNodes();
        // Collects methods in document order, so the returned array keeps the order of the XML.
        ArrayList methodList = new ArrayList();
        
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Text, comment and other non-element nodes, such as whitespace between tags, are
            // skipped silently.
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (ACTION_DEFINITION_METHOD.equals(child.getNodeName())) {
                Method method;
                Node node;
                // A missing type attribute, or any value other than transform, falls through to
                // the WebMethod branch.
                if( (node = child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_TYPE)) != null && 
                    ACTION_DEFINITION_METHOD_TRANSFORM.equalsIgnoreCase(node.getNodeValue().trim()) ) {
                    method = new TransformMethod();
                    // The execute attribute is required here: getNamedItem returns null when it is
                    // absent, and the chained getNodeValue call then throws NullPointerException.
                    String executeMethod = child.getAttributes()
                            .getNamedItem(ACTION_DEFINITION_METHOD_TRANSFORM_EXECUTE).getNodeValue().trim();
                    ((TransformMethod)method).setExecuteMethod(executeMethod);
                } else {
                    // A web method needs an id attribute; a missing one fails the same way as a
                    // missing execute attribute.
                    method = new WebMethod();
                    ((WebMethod)method).setId(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_ID)
                            .getNodeValue().trim());
                    // parseHTTPMethod fills in and returns this same WebMethod instance.
                    method = parseHTTPMethod(child, (WebMethod)method);
                }
                methodList.add(method);
            } else {
                // Any other element is logged and skipped, and parsing goes on with the remaining
                // siblings.
                ResSystem.getLog().note("Warning: Not recognized elemnent \"" + child.getNodeName() + "\"");
            }
        }
        // Sized exactly, so toArray fills this array instead of allocating a new one. With no
        // Method elements the result is a zero-length array, not null.
        Method[] methods = new Method[methodList.size()];
        methodList.toArray(methods);
        
        return methods;
    }

    /**
     * parses the Http, Https and Result children of a Method node
     * 
     * @param methodNode
     * @param method
     * @return the filled method
     */
    protected WebMethod parseHTTPMethod(final Node methodNode, WebMethod method) {
        // Processes the Method element's children in order. If both Http and Https appear, the
        // later one's protocol, HTTP method and charset win, while URL, parameters and headers are
        // merged or replaced as parseHTTPNode does.
        NodeList children = methodNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (ACTION_DEFINITION_METHOD_HTTP.equals(child.getNodeName())) {
                method.setProtocol(ACTION_DEFINITION_METHOD_HTTP);
                // Both the method and charset attributes are required on Http, and a missing one
                // throws NullPointerException from the chained call. Values are trimmed but not
                // checked here.
                method.setHttpMethod(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_HTTP_METHOD)
                        .getNodeValue().trim());
                method.setCharset(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_CHARSET).getNodeValue().trim());
                method = parseHTTPNode(child, method);
            } else if (ACTION_DEFINITION_METHOD_HTTPS.equals(child.getNodeName())) {
                // Same handling as Http; only the protocol string recorded differs.
                method.setProtocol(ACTION_DEFINITION_METHOD_HTTPS);
                method.setHttpMethod(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_HTTP_METHOD)
                        .getNodeValue().trim());
                method.setCharset(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_CHARSET).getNodeValue().trim());
                method = parseHTTPNode(child, method);
            } else if (ACTION_DEFINITION_METHOD_RESULT.equals(child.getNodeName())) {
                method = parseResultNode(child, method);
            } else {
                ResSystem.getLog().note("Warning: Not recognized elemnent \"" + child.getNodeName() + "\"");
            }
        }
        return method;
    }

    /**
     * parses URL, credential, parameters, headers and proxy of an Http/Https node
     * 
     * @param httpNode
     * @param method
     * @return the filled method
     */
    protected WebMethod parseHTTPNode(final Node httpNode, WebMethod method) {

        NodeList children = httpNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (ACTION_DEFINITION_METHOD_URL.equals(child.getNodeName())) {
                // A later URL element overwrites an earlier one.
                method.setUrl(DOMUtility.unmarshallText(child));
            } else if (ACTION_DEFINITION_METHOD_CREDENTIAL.equals(child.getNodeName())) {

                Credential credential = new Credential();
                // The credential's type attribute is required. The User and Password children are
                // optional and stay null when absent.
                credential.setType(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_CREDENTIAL_TYPE)
                        .getNodeValue().trim());

                NodeList subChildren = child.getChildNodes();
                for (int j = 0; j < subChildren.getLength(); j++) {
                    Node subChild = subChildren.item(j);
                    if (subChild.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    // Unknown child elements of Credential are ignored without a warning, unlike
                    // unknown elements at the outer level.
                    if (ACTION_DEFINITION_METHOD_CREDENTIAL_USER.equals(subChild.getNodeName())) {
                        credential.setUser(DOMUtility.unmarshallText(subChild));
                    } else if (ACTION_DEFINITION_METHOD_CREDENTIAL_PASSWORD.equals(subChild.getNodeName())) {
                        credential.setPassword(DOMUtility.unmarshallText(subChild));
                    }
                }

                // A new Credential object replaces any that an earlier Credential element set.
                method.setCredential(credential);

            } else if (ACTION_DEFINITION_METHOD_HTTPPARAM.equals(child.getNodeName())) {
                // Starts from the map the method already returns, so parameters from several
                // Http-Param elements, even across the Http and Https elements of one Method,
                // build up in one map.
                Map httpParams = method.getHttpParams();
                if(httpParams == null){
                    httpParams = new HashMap();
                }
                // Keyed by the trimmed name attribute. A repeated name keeps only the later value:
                // two params named q with texts a and b leave q mapped to b.
                httpParams.put(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_HTTPPARAM_NAME)
                        .getNodeValue().trim(), DOMUtility.unmarshallText(child));
                // Setting the map back matters when it was created just above; otherwise it stores
                // the same map again.
                method.setHttpParams(httpParams);

            } else if (ACTION_DEFINITION_METHOD_HTTPHEADER.equals(child.getNodeName())) {
                // Headers follow the same build-up and overwrite rule as parameters, keyed by the
                // trimmed name attribute.
                Map httpHeaders = method.getHttpHeaders();
                if(httpHeaders == null){
                    httpHeaders = new HashMap();
                }
                httpHeaders.put(child.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_HTTPHEADER_NAME)
                        .getNodeValue().trim(), DOMUtility.unmarshallText(child));
                method.setHttpHeaders(httpHeaders);
            } else if (ACTION_DEFINITION_METHOD_HTTPPROXY.equals(child.getNodeName())) {

                // Each field stays null unless its child element is present.
                ProxyConfiguration proxy = new ProxyConfiguration();

                NodeList subChildren = child.getChildNodes();
                for (int j = 0; j < subChildren.getLength(); j++) {
                    Node subChild = subChildren.item(j);
                    if (subChild.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    // Unknown children are skipped silently, and a repeated child overwrites the
                    // earlier value.
                    if (ACTION_DEFINITION_METHOD_HTTPPROXY_USER.equals(subChild.getNodeName())) {
                        proxy.setUser(DOMUtility.unmarshallText(subChild));
                    } else if (ACTION_DEFINITION_METHOD_HTTPPROXY_PASSWORD.equals(subChild.getNodeName())) {
                        proxy.setPassword(DOMUtility.unmarshallText(subChild));
                    } else if (ACTION_DEFINITION_METHOD_HTTPPROXY_HOSTNAME.equals(subChild.getNodeName())) {
                        proxy.setHostname(DOMUtility.unmarshallText(subChild));
                    } else if (ACTION_DEFINITION_METHOD_HTTPPROXY_PORT.equals(subChild.getNodeName())) {
                        proxy.setPortNum(DOMUtility.unmarshallText(subChild));
                    }
                }

                method.setProxy(proxy);

            } else {
                ResSystem.getLog().note("Warning: Not recognized elemnent \"" + child.getNodeName() + "\"");
            }
        }

        // Returns the same instance it received, so callers that reassign the result still work on
        // one object.
        return method;
    }

    /**
     * parses the screen scraping items of a Result node into the method's result
     * 
     * @param resultNode
     * @param method
     * @return the filled method
     */
    protected WebMethod parseResultNode(final Node resultNode, WebMethod method) {
        // The type attribute is required on Result. It is trimmed and stored without checking its
        // value.
        WebResult result = new WebResult();
        result.setType(resultNode.getAttributes().getNamedItem(ACTION_DEFINITION_METHOD_RESULT_TYPE).getNodeValue()
                .trim());
        NodeList children = resultNode.getChildNodes();
        ArrayList list = new ArrayList();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Each Html-to-Text child yields one ScreenScrapingItem, in document order; other
            // element children are logged and skipped.
            if (ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT.equals(child.getNodeName())) {
                ScreenScrapingItem item = new ScreenScrapingItem();
                item.setConvertor(ScreenScrapingItem.HTML_TO_TEXT);
                // The variable attribute is required and is stored exactly as written, without
                // trimming.
                item.setVariable(child.getAttributes()
                        .getNamedItem(ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_VARIABLE).getNodeValue());
                NodeList subChildren = child.getChildNodes();
                for (int j = 0; j < subChildren.getLength(); j++) {
                    Node subChild = subChildren.item(j);
                    if (subChild.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    // Only the expression attribute of Xpath children is read. With several Xpath
                    // children the last one wins, and with none the expression stays null.
                    if (ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_XPATH.equals(subChild.getNodeName())) {
                        item.setXpathExpression(subChild.getAttributes()
                                .getNamedItem(ACTION_DEFINITION_METHOD_RESULT_HTMLTOTEXT_XPATH_EXPRESSION)
                                .getNodeValue().trim());
                    }
                }
                list.add(item);
            } else {
                ResSystem.getLog().note("Warning: Not recognized elemnent \"" + child.getNodeName() + "\"");
            }

        }
        
        // Sized exactly for toArray. A Result without Html-to-Text children yields an empty items
        // array.
        ScreenScrapingItem[] items = new ScreenScrapingItem[list.size()];
        list.toArray(items);
        result.setItems(items);
        // A fresh WebResult is built on each call, so attaching it here replaces any result that
        // an earlier Result element set.
        method.setResult(result);

        return method;
    }
}
