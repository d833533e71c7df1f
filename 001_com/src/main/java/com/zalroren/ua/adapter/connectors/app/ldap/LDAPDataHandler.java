/*
 * Converts values read as String or byte[] into requested Java types. The instance method
 * transform(Object, Class) returns null for a null source and picks the String or byte[] path by
 * the source's exact runtime class. The static dispatchers then choose a typed overload by passing
 * a null cast to the wanted type, so the cast's static type alone picks the converter. Parse
 * failures become TransformException code 102, and unsupported source or target pairs are logged
 * and raised with code 107. The class declares no fields, and its static converters expect a
 * non-null source.
 */
package com.zalroren.ua.adapter.connectors.app.ldap;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.ua.adapter.connectors.app.DataHandler;
import com.zalroren.ua.adapter.exceptions.TransformException;

import java.text.ParseException;

public class LDAPDataHandler extends DataHandler {
    /**
     * Accepts the Object "source" as source data and "target" as target type.
     * Returns the "source" object converted to the "target" type.
     */
    public Object transform( Object source, Class target ) throws TransformException {
	
        // A null source yields null rather than an exception; the static overloads below have no
        // such guard and fail on null.
        if( source == null ) return null;
        Object returnValue = null;
        // getClass gives the exact runtime class, so equals matches only String or byte[] itself;
        // any other source, such as an Integer, falls to the exception branch.
        Class type = source.getClass();
        DebuggingLog.printDetailedInfo( "LDAPDataHandler::transform()-----transform from "+type+" to "+target );
        if( type.equals( String.class ) ) {
            returnValue = transform( (String) source, target );
        } else if( type.equals( byte[].class ) ) {
            returnValue = transform( (byte[]) source, target );
        } else {
            // Unsupported pairs are both logged and thrown, with code 107, the same code the
            // static dispatchers use for unknown targets.
            ResSystem.getLog().note( "Not supported transformation from" + type
                            + " to " + target.getName() );
            throw new TransformException(
                            "Not supported transformation from" + type + " to "
                                            + target.getName(),
                            107 );
        }
        return returnValue;
    }

    /**
     * Returns the src object as a string.
    */
    public String transformToString(Object src ) throws TransformException {

          if( src == null ) return null;
          // Any non-null object is rendered by its own toString, so a byte[] gives the array's
          // identity text such as "[B@1b6d3586", not its decoded characters.
          Class type = src.getClass();
          DebuggingLog.printDetailedInfo(
                          "LDAPDataHandler::transform()-----transform from " + type
                                          + " to String" );
          String result = null;
          result = src.toString();
          return result;
      }
	
	/**
	 * Only String and byte[] targets are accepted here.
	 */
	public static Object transform(byte[] source, Class target)throws TransformException {
        Object returnValue = null;
        if( target.equals( String.class ) ) {
            // The String cast selects transform(byte[], String), which decodes with the platform
            // default charset.
            returnValue = transform( source, (String)null );
        } else if( target.equals( byte[].class ) ) {
            // The same array instance is returned, not a copy, so later changes by the caller show
            // through.
            returnValue = source;
        } else {
            ResSystem.getLog().note( "Not supported transformation from byte[] to " + target.getName() );
            throw new TransformException( "Not supported transformation from byte[] to " + target.getName(), 107 );
        }
        return returnValue;
    }
	
	/**
	 * A branch passes a typed null only to pick the overload at compile time. Primitive targets
	 * such as Integer.TYPE get the same boxed result as their wrapper class.
	 */
	public static Object transform(String source, Class target)   throws TransformException {
        // Targets are compared with equals in a fixed chain and the first match wins. Example:
        // source "12x" with target Long.class reaches the Long branch, new Long throws
        // NumberFormatException, and the caller gets TransformException code 102.
        Object returnValue = null;
        if( target.equals( String.class ) ) {
            returnValue = transform( source, (String)null );
        } else if( target.equals( String[].class ) ) {
            returnValue = transform( source, (String[])null );
        } else if( target.equals( java.lang.Short.class ) ) {
            returnValue = transform( source, (java.lang.Short)null );
        } else if( target.equals( Short.TYPE ) ) {
            returnValue = transform( source, (java.lang.Short)null );
        } else if( target.equals( java.lang.Integer.class ) ) {
            returnValue = transform( source, (java.lang.Integer)null );
        } else if( target.equals( Integer.TYPE ) ) {
            returnValue = transform( source, (java.lang.Integer)null );
        } else if( target.equals( Long.TYPE ) ) {
            returnValue = transform( source, (java.lang.Long)null );
        } else if( target.equals( java.lang.Long.class ) ) {
            returnValue = transform( source, (java.lang.Long)null );
        } else if( target.equals( Float.TYPE ) ) {
            returnValue = transform( source, (java.lang.Float)null );
        } else if( target.equals( Float.class ) ) {
            returnValue = transform( source, (java.lang.Float)null );
        } else if( target.equals( Double.class ) ) {
            returnValue = transform( source, (java.lang.Double)null );
        } else if( target.equals( Double.TYPE ) ) {
            returnValue = transform( source, (java.lang.Double)null );
        } else if( target.equals( Boolean.TYPE ) ) {
            returnValue = transform( source, (java.lang.Boolean)null );
        } else if( target.equals( Boolean.class ) ) {
            returnValue = transform( source, (java.lang.Boolean)null );
        } else if( target.equals( Byte.TYPE ) ) {
            returnValue = transform( source, (java.lang.Byte)null );
        } else if( target.equals( java.lang.Character.class ) ) {
            returnValue = transform( source, (java.lang.Character)null );
        } else if( target.equals( byte[].class ) ) {
            // byte[] targets are encoded directly with the platform default charset instead of
            // going through an overload.
            returnValue = source.getBytes();
        } else if( target.equals( Character[].class ) ) {
            returnValue = transform( source, (java.lang.Character[])null );
        } else if( target.equals( java.math.BigDecimal.class ) ) {
            returnValue = transform( source, (java.math.BigDecimal)null );
        } else if( target.equals( java.math.BigInteger.class ) ) {
            returnValue = transform( source, (java.math.BigInteger)null );
        } else if( target.equals( java.util.Date.class ) ) {
            returnValue = transform( source, (java.util.Date)null );
        } else if( target.equals( org.exolab.castor.types.Date.class ) ) {
            returnValue = transform( source, (org.exolab.castor.types.Date)null );
        } else if( target.equals( org.exolab.castor.types.Time.class ) ) {
            returnValue = transform( source, (org.exolab.castor.types.Time)null );
        } else {
            // Any target not matched above ends here and is logged before the exception is thrown.
            ResSystem.getLog()
                            .note( "Not supported transformation from java.lang.String to "
                                            + target.getName() );
            throw new TransformException(
                            "Not supported transformation from java.lang.String to "
                                            + target.getName(), 107 );
        }
        return returnValue;
      }
    
	/**
	 * Decodes with the platform default charset, so the same bytes can give different text on
	 * hosts with different defaults.
	 */
	public static String transform(byte[] source, String hint) { return new String( source ); }
	/**
	 * Returns the text as one new String; callers that asked the dispatcher for String[] receive
	 * this String object.
	 */
	public static String transform(String source, String[] hint) {
		return new String(source);
	}
	public static String transform(String source, String hint) {
		
		return new String(source);
	}
    /**
     * The Short(String) constructor parses signed decimal text; out-of-range text such as "40000"
     * throws NumberFormatException and becomes code 102.
     */
    public static java.lang.Short transform(String source, java.lang.Short hint) throws TransformException {
        java.lang.Short target = null;
        try {
            target = new java.lang.Short( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Short", 102 );
        }
        return target;
    }
    /**
     * Primitive variant parsed with Integer.parseInt; the dispatcher picks the Integer overload
     * instead, since it passes an Integer-typed hint.
     */
    public static int transform(String source, int hint) throws TransformException {
        int target;
        try {
            target = Integer.parseInt(source);
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to " + "int", 102 );
        }
        return target;
    }
    /**
     * Parses signed decimal text, so "42" gives 42 while "" or "4.2" become code 102.
     */
    public static java.lang.Integer transform(String source, java.lang.Integer hint) throws TransformException {
        java.lang.Integer target = null;
        try {
            target = new java.lang.Integer( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Integer", 102 );
        }
        return target;
    }

    /**
     * Same parsing rule as the Integer overload, with the wider long range.
     */
    public static java.lang.Long transform(String source, java.lang.Long hint) throws TransformException {
        java.lang.Long target = null;
        try {
            target = new java.lang.Long( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Long", 102);
        }
        return target;
    }

    /**
     * Float(String) also accepts forms such as "1e3" and "NaN"; only text it cannot parse raises
     * code 102.
     */
    public static java.lang.Float transform(String source, java.lang.Float hint) throws TransformException {
        java.lang.Float target = null;
        try {
            target = new java.lang.Float( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Float", 102 );
        }
        return target;
    }

    /**
     * Parsed like the Float overload but kept at double precision.
     */
    public static java.lang.Double transform(String source, java.lang.Double hint) throws TransformException {
        java.lang.Double target = null;
        try {
            target = new java.lang.Double( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Double", 102 );
        }
        return target;
    }

    public static java.lang.Boolean transform(String source, java.lang.Boolean hint) {
        java.lang.Boolean target = null;
        // Only "true" or "yes", in any case, give true. Every other text, including "1" or "",
        // gives false, so this overload never throws for non-null input.
        if( source.equalsIgnoreCase( "true" ) || source.equalsIgnoreCase( "yes" ) ) {
            target = new java.lang.Boolean( true );
        } else {
            target = new java.lang.Boolean( false );
        }
        return target;
    }

    /**
     * Byte allows only -128 to 127, so "200" throws NumberFormatException and becomes code 102.
     */
    public static java.lang.Byte transform(String source, java.lang.Byte hint) throws TransformException {
        java.lang.Byte target = null;
        try {
            target = new java.lang.Byte( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \"" + source + "\" to Byte", 102 );
        }
        return target;
    }

    public static java.lang.Character transform(String source, java.lang.Character hint) {
        java.lang.Character target = null;
        try {
            // Keeps only the first character: "abc" gives 'a'. An empty string makes charAt throw
            // StringIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, and the
            // result is '\0'.
            target = new java.lang.Character( source.charAt( 0 ) );
        } catch( IndexOutOfBoundsException iobe ) {
            target = new java.lang.Character( '\0' );
        }
        return target;
    }

    public static java.lang.Byte[] transform(String source, java.lang.Byte[] hint) {
        // The array length is the encoded byte count in the platform default charset, which can
        // exceed source.length() for non-ASCII text.
        byte bytes[] = source.getBytes();
        java.lang.Byte target[] = new java.lang.Byte[bytes.length];
        for( int i = 0; i < target.length; i++ ) {
            target[i] = new java.lang.Byte( bytes[i] );
        }
        return target;
    }

    public static java.lang.Character[] transform(String source, java.lang.Character[] hint ) {
        // One element per UTF-16 char, so the length equals source.length() and a surrogate pair
        // takes two elements.
        java.lang.Character target[] = new java.lang.Character[source.length()];
        for( int i = 0; i < target.length; i++ ) {
            target[i] = new java.lang.Character( source.charAt( i ) );
        }
        return target;
    }

    public static java.math.BigDecimal transform(String source, java.math.BigDecimal hint) throws TransformException {
        java.math.BigDecimal target = null;
        try {
            // BigDecimal keeps the written scale, so "1.50" has scale 2 and is not equal to "1.5"
            // under equals.
            target = new java.math.BigDecimal( source );
        } catch( NumberFormatException nfe ) {
            throw new TransformException( " something wrong when transform String \""+ source +"\"" +" to BigDecimal", 102 );
        }
        return target;
    }

    public static java.math.BigInteger transform(String source, java.math.BigInteger hint)
                    throws TransformException {
        java.math.BigInteger target = null;
        try {
            // Only integer text is accepted, so "1.5" becomes code 102.
            target = new java.math.BigInteger( source );
        } catch( NumberFormatException nfe ) {

            throw new TransformException( " something wrong when transform String \"" + source + "\" to BigInteger",
                            102 );
        }
        return target;
    }

    public static java.util.Date transform(String source, java.util.Date hint ) throws TransformException {
        java.util.Date target = null;
        try {
            // Date(String) parses through Date.parse, which throws IllegalArgumentException on
            // unrecognised text; catching Exception turns any failure into code 102.
            target = new java.util.Date( source );
        } catch( Exception ee ) {

            throw new TransformException( " something wrong when transform String \"" + source + "\" to Date", 102 );
        }
        return target;
    }

    public static org.exolab.castor.types.Date transform(String source, org.exolab.castor.types.Date hint) throws TransformException {

        // target starts as the hint, but success replaces it with the parsed value and every
        // failure throws, so the hint value never reaches the caller.
        org.exolab.castor.types.Date target = hint;

    	try {
    		target = new org.exolab.castor.types.Date(source);
    	} catch (NumberFormatException nfe) {

    		throw new TransformException( " something wrong when transform String \"" + source + "\" to BigInteger",
                        102 );
    	} catch (ParseException e) {
    		throw new TransformException( " something wrong when transform String \"" + source + "\" to Date", 102 );
    	}

        return target;

    }

    public static org.exolab.castor.types.Time transform(String source, org.exolab.castor.types.Time hint)
                    throws TransformException {
        org.exolab.castor.types.Time target = null;
        try {
            // A ParseException from the Castor Time constructor becomes code 102.
            target = new org.exolab.castor.types.Time( source );
        } catch( ParseException nfe ) {

            throw new TransformException( " something wrong when transform String \"" + source + "\" to Date", 102 );
        }
        return target;
    }
}
