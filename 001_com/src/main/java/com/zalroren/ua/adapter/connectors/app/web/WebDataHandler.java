/*
 * Converts scraped text into typed Java values. The instance method accepts only String input and
 * hands it to the static dispatcher, which picks a conversion by the exact target class, treating
 * each primitive class like its wrapper. Each conversion is an overload selected by the
 * compile-time type of a null second argument. Numeric parse failures and unparseable dates become
 * TransformException code 102, an unsupported source class 106, an unsupported target class 107.
 */
package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.core.ResSystem;
import com.zalroren.ua.adapter.connectors.app.DataHandler;
import com.zalroren.ua.adapter.exceptions.TransformException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebDataHandler extends DataHandler
{
	public WebDataHandler ()
	{
		
	}
	
	/**
	 * A null value passes through as null; input whose class is not exactly String is logged and
	 * rejected with code 106.
	 */
	public Object transform (Object obj, Class clazz) throws TransformException
	{
		if (obj == null)
			return null;
		
		Object retval = null;
		Class origClazz = obj.getClass ();		
		
		if (origClazz.equals (String.class))
			retval = transform ((String) obj, clazz);
		else
		{
			String msg = "Not supported metadata class type: " + origClazz;
			ResSystem.getLog ().note (msg);
			throw new TransformException (msg, 106);
		}		
		
		return retval;
	}
	
	/**
	 * Matches with equals, so a subclass such as java.sql.Date falls through to code 107. A
	 * String[] target yields a single String copy, not an array.
	 */
	public static Object transform (String origObj, Class retClazz) throws TransformException
	{
		Object retval = null;
		
		if (retClazz.equals (String.class))
			retval = transform (origObj, (String)null);
		else if (retClazz.equals (String[].class))
			retval = transform (origObj, (String[])null);
		else if (retClazz.equals (Short.class))
			retval = transform (origObj, (Short)null);
		else if (retClazz.equals (short.class))
			retval = transform (origObj, (Short)null);
		else if (retClazz.equals (Integer.class))
			retval = transform (origObj, (Integer)null);
		else if (retClazz.equals (int.class))
			retval = transform (origObj, (Integer)null);
		else if (retClazz.equals (Long.class))
			retval = transform (origObj, (Long)null);			
		else if (retClazz.equals (long.class))
			retval = transform (origObj, (Long)null);			
		else if (retClazz.equals (Float.class))
			retval = transform (origObj, (Float)null);
		else if (retClazz.equals (float.class))
			retval = transform (origObj, (Float)null);
		else if (retClazz.equals (Double.class))
			retval = transform (origObj, (Double)null);
		else if (retClazz.equals (double.class))
			retval = transform (origObj, (Double)null);
		else if (retClazz.equals (Boolean.class))
			retval = transform (origObj, (Boolean)null);
		else if (retClazz.equals (boolean.class))
			retval = transform (origObj, (Boolean)null);
		else if (retClazz.equals (Byte.class))
			retval = transform (origObj, (Byte)null);
		else if (retClazz.equals (byte.class))
			retval = transform (origObj, (Byte)null);
		else if (retClazz.equals (Character.class))
			retval = transform (origObj, (Character)null);
		else if (retClazz.equals (char.class))
			retval = transform (origObj, (Character)null);
		else if (retClazz.equals (Byte[].class))
			retval = transform (origObj, (Byte[])null);
		else if (retClazz.equals (Character[].class))
			retval = transform (origObj, (Character[])null);
		else if (retClazz.equals (BigDecimal.class))
			retval = transform (origObj, (BigDecimal)null);
		else if (retClazz.equals (BigInteger.class))
			retval = transform (origObj, (BigInteger)null);
		else if (retClazz.equals (Date.class))
			retval = transform (origObj, (Date)null);
		else
		{
			String msg = "Not supported transformation from java.lang.String to " +
				retClazz.getName ();
			ResSystem.getLog ().note (msg);
			throw new TransformException (msg, 107);
		}
		
		return retval;
	}
	
	public static String transform (String origObj, String dummy)
	{
		String obj = new String (origObj);
		return obj;
	}
	
	public static String transform (String origObj, String [] dummy)
	{
		return new String (origObj);
	}
	
	/**
	 * Follows the Short(String) constructor: a bare decimal within range, no surrounding spaces,
	 * so " 5" or "70000" fail with 102.
	 */
	public static Short transform (String origObj, Short dummy) throws TransformException
	{
		Short obj;
		
		try
		{
			obj = new Short (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;
	}

	/**
	 * As with Short, the text must be a bare decimal in int range; "1,000" or "12 " fail with 102.
	 */
	public static Integer transform (String origObj, Integer dummy) throws TransformException
	{
		Integer obj;
		
		try
		{
			obj = new Integer (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;
	}
	
	public static Long transform (String origObj, Long dummy) throws TransformException
	{
		Long obj;
		
		try
		{
			obj = new Long (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;		
	}
	
	/**
	 * Float and Double parsing trims surrounding whitespace and accepts forms such as "1e3" or
	 * "NaN", unlike the integer conversions.
	 */
	public static Float transform (String origObj, Float dummy) throws TransformException
	{
		Float obj;
		
		try
		{
			obj = new Float (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;		
	}
	
	public static Double transform (String origObj, Double dummy) throws TransformException
	{
		Double obj;
		
		try
		{
			obj = new Double (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;		
	}	
	
	/**
	 * Never throws: only "true" or "yes", in any case, give true, so "1", "on" or any other text
	 * become false.
	 */
	public static Boolean transform (String origObj, Boolean dummy)
	{
		Boolean retval;
		
		if (origObj.equalsIgnoreCase ("true") || origObj.equalsIgnoreCase ("yes"))
			retval = new Boolean (true);
		else
			retval = new Boolean (false);
		
		return retval;
	}		
	
	public static Byte transform (String origObj, Byte dummy) throws TransformException
	{
		Byte obj;
		
		try
		{
			obj = new Byte (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;
	}
	
	/**
	 * Takes the first char only; an empty string gives the char with code 0 rather than an error.
	 */
	public static Character transform (String origObj, Character dummy)
	{
		Character obj;
		try
		{
			obj = new Character (origObj.charAt (0));
		}
		catch (IndexOutOfBoundsException e)
		{
			obj = new Character ((char)0);
		}
		return obj;		
	}	
	
	/**
	 * Encodes with the platform default charset, so the array length for non-ASCII text depends on
	 * it; "é" is two bytes under UTF-8.
	 */
	public static Byte[] transform (String origObj, Byte [] dummy)
	{
		byte tempByte[] = origObj.getBytes ();
		
		Byte objs [] = new Byte [tempByte.length];
		for (int i = 0; i < objs.length; i++)
			objs [i] = new Byte (tempByte [i]);
						
		return objs;		
	}
	
	/**
	 * One element per UTF-16 char, so a character outside the Basic Multilingual Plane gives two
	 * elements.
	 */
	public static Character[] transform (String origObj, Character [] dummy)
	{
		Character objs [] = new Character [origObj.length ()];
		for (int i = 0; i < objs.length; i++)
			objs [i] = new Character (origObj.charAt (i));
						
		return objs;		
	}	
	
	/**
	 * Accepts plain or exponent notation such as "1.5E3", but not spaces or grouping commas.
	 */
	public static BigDecimal transform (String origObj, BigDecimal dummy) throws TransformException
	{
		BigDecimal obj;
		
		try
		{
			obj = new BigDecimal (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;		
	}	
	
	public static BigInteger transform (String origObj, BigInteger dummy) throws TransformException
	{
		BigInteger obj;
		
		try
		{
			obj = new BigInteger (origObj);
		}
		catch (NumberFormatException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;		
	}
	
	/**
	 * A new SimpleDateFormat uses the default locale's default pattern, so the text must match
	 * that pattern and the accepted form differs by locale. Each call has its own formatter, so
	 * none is shared between threads.
	 */
	public static Date transform (String origObj, Date dummy) throws TransformException
	{
		SimpleDateFormat sdf = new SimpleDateFormat ();
		Date obj;
		try
		{
			obj = sdf.parse (origObj);
		}
		catch (ParseException e)
		{
			throw new TransformException (e.getMessage (), 102);
		}
		
		return obj;
	}		
}
