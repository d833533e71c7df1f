/*
 * Represents a Method element whose type attribute is transform, carrying only the name from its
 * execute attribute. construct ignores the business object and returns this same instance.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.ua.adapter.exceptions.BOException;
import com.zalroren.ua.adapter.framework.base.BusinessObject;
import com.zalroren.ua.adapter.framework.base.Method;

public class TransformMethod extends Method{
    
    private String executeMethod;

    public String getExecuteMethod() {
        return executeMethod;
    }

    public void setExecuteMethod(String executeMethod) {
        this.executeMethod = executeMethod;
    }

    
    public Method construct(BusinessObject bo) throws BOException {
        return this;
    }

}
