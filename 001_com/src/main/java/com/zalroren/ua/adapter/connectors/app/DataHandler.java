/*
 * Supplies the array form of transform for IDataHandler implementations, plus class-name
 * constants. Subclasses must still provide the single-object transform. The array form delegates
 * each element to that abstract method in order, so entry i of the returned list is the
 * transformed element i.
 */
package com.zalroren.ua.adapter.connectors.app;

import com.zalroren.ua.adapter.exceptions.TransformException;

import java.util.ArrayList;
import java.util.List;

public abstract class DataHandler implements IDataHandler {

  /**
   * Fully qualified names of standard library types, available to subclasses as string constants.
   */
  public static final String JAVA_LANG_STRING     = "java.lang.String";
  public static final String JAVA_LANG_CHARACTER  = "java.lang.Character";
  public static final String JAVA_LANG_SHORT      = "java.lang.Short";
  public static final String JAVA_LANG_INTEGER    = "java.lang.Integer";
  public static final String JAVA_LANG_LONG       = "java.lang.Long";
  public static final String JAVA_LANG_BYTE       = "java.lang.Byte";
  public static final String JAVA_LANG_BOOLEAN    = "java.lang.Boolean";
  public static final String JAVA_LANG_NUMBER     = "java.lang.Number";
  public static final String JAVA_LANG_FLOAT      = "java.lang.Float";
  public static final String JAVA_LANG_DOUBLE     = "java.lang.Double";
  public static final String JAVA_MATH_BIGDECIMAL = "java.math.BigDecimal";
  public static final String JAVA_MATH_BIGINTEGER = "java.math.BigInteger";
  public static final String JAVA_UTIL_DATE       = "java.util.Date";
  public static final String JAVA_UTIL_LIST       = "java.util.List";
  public static final String JAVA_UTIL_MAP        = "java.util.Map";
  public static final String JAVA_UTIL_ITERATOR   = "java.util.Iterator";
  public static final String JAVA_UTIL_SET        = "java.util.Set";
  public static final String JAVA_UTIL_COLLECTION = "java.util.Collection";

  public List transform(java.lang.Object[] obj, Class clazz)throws TransformException {
    // A null array gives null, while an empty array gives an empty list.
    if (obj == null) {
      return null;
    }
    ArrayList list = new ArrayList();
    for (int i = 0; i < obj.length; i++) {
      // Each element goes through the subclass's single-object transform. The first
      // TransformException stops the loop and propagates, and the partly filled list is lost. For
      // example, three input values give a three-element list in the same order.
      list.add(transform(obj[i], clazz));
    }
    return list;
  }
}
