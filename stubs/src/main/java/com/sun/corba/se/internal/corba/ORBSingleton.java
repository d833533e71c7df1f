/*
 * Stand-in for the JDK 1.4 class com.sun.corba.se.internal.corba.ORBSingleton, which the CORBA
 * brokers name in org.omg.CORBA.ORBSingletonClass: glassfish-corba's singleton ORB under the old name.
 */
package com.sun.corba.se.internal.corba;

public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {
}
