/*
 * Carries an LDAP failure as a DataException with a numeric code taken from the constants below
 * and the prefix "LDAP-" returned by getPrefix. main runs test, which builds one DN_EXISTED
 * exception and prints it.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.ua.adapter.exceptions.DataException;

public class LDAPException extends DataException
{
    private final static long serialVersionUID = 9217600080679152292L;

    public static final String LDAP_ERROR_PREFIX = "LDAP-";
    /**
     * Copy of the constructor's code, readable by subclasses and by this package.
     */
    protected int errCode;

    public static final int DN_EXISTED = 100;
    public static final int DN_NOT_EXISTED = 101;
    public static final int INSERT_ERROR = 102;
    public static final int DELETE_ERROR = 103;
    public static final int UPDATE_ERROR = 104;
    public static final int UPDATE_TYPE_ADD_ERROR = 105;
    public static final int UPDATE_TYPE_REMOVE_ERROR = 106;
    public static final int UPDATE_TYPE_REPLACE_ERROR = 107;
    public static final int SELECT_ERROR = 108;
    public static final int SELECT_LIST_ERROR = 109;
    public static final int SELECT_LIST_TYPE_OBJECT_ERROR = 110;
    public static final int SELECT_LIST_TYPE_ONELEVEL_ERROR = 111;
    public static final int SELECT_LIST_TYPE_SUBTREE_ERROR = 112;
    public static final int BO_FORMAT_ERROR = 150;
    public static final int ATTRIBUTE_FORMAT_ERROR = 151;
    public static final int LDAP_CONNECT_ERROR = 199;

	public String getPrefix() { return LDAP_ERROR_PREFIX; }

    public static void main( String[] args )
    {
        test();
    }

    public static void test()
    {
        LDAPException ldape = new LDAPException( LDAPException.DN_EXISTED, "test" );

        System.out.println( ldape.toString() );
    }

    public LDAPException( int err_no, String msg )
    {
        // The superclass takes the message first and then the code, the reverse of this
        // constructor's parameter order.
        super( msg, err_no );
        this.errCode = err_no;
    }

    @Override
    public String toString()
    {
        // Delegates unchanged, so the printed form is whatever DataException builds.
        return super.toString();
    }

}
