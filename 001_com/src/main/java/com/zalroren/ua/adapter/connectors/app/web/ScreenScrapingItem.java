/*
 * Describes one value to pull out of a web response: a convertor name, an XPath expression and the
 * variable that receives the value. parseResultNode builds one per Html-to-Text element.
 */
package com.zalroren.ua.adapter.connectors.app.web;

public class ScreenScrapingItem {

    /**
     * The only convertor value parseResultNode assigns.
     */
    public static final String HTML_TO_TEXT = "Html-to-Text";

    private String convertor;

    private String xpathExpression;

    private String variable;
    
    public String getConvertor() {
        return convertor;
    }

    public void setConvertor(String convertor) {
        this.convertor = convertor;
    }

    public String getXpathExpression() {
        return xpathExpression;
    }

    public void setXpathExpression(String xpathExpression) {
        this.xpathExpression = xpathExpression;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }
}
