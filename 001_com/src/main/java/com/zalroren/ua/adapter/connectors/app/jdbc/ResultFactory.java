/*
 * Turns a result type string into a new JDBCResult and marks whether that result holds a list.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import com.zalroren.ua.adapter.exceptions.BOException;

public class ResultFactory {
	
    @SuppressWarnings({ "null", "unused" })
	public static JDBCResult createResult(String type) throws BOException {
        
    	JDBCResult ret = null;
    	ret = new JDBCResult();
        
    	// The type is set before isStatusResult is asked. A status type or "object" gives a single
    	// result, and "objects" gives a list in any letter case, so "OBJECTS" sets list true.
    	ret.setType(type);
        if (ret.isStatusResult()) {
        	ret.setList(false);
        } else if ("object".equalsIgnoreCase(type)) {
            ret.setList(false);
        } else if ("objects".equalsIgnoreCase(type)) {
        	ret.setList(true);
        } else {
            // Any other type ends here with code 111.
            throw new BOException("JDBC adpater result type is not supported!", 111);
        }
        return ret;
    }
}
