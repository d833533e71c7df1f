/*
 * Stand-in for the JDK 1.4 ORB class com.sun.corba.se.internal.POA.POAORB, which the CORBA brokers
 * name in org.omg.CORBA.ORBClass: glassfish-corba's ORB under the old name.
 */
package com.sun.corba.se.internal.POA;

public class POAORB extends com.sun.corba.ee.impl.orb.ORBImpl {
}
