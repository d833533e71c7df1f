package com.zalroren.ua.adapter.connectors.app.web;

import com.zalroren.base.core.ResSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * implements a static connectionpool
 */
public class WebConnectionPool {
    
    public static String CONFIG_NAME = "MyWeb";

    /**
     * Read once at class load. DelayTime and Period are in seconds, giving defaults of 0 ms delay
     * and a 10000 ms period.
     */
    private static int minimumSize = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "Adapter.Minimum", 5);

    private static int delayTime = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "DelayTime", 0) * 1000;

    private static int period = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "Period", 10) * 1000;

    /**
     *holds the connection objects
     */
    private static Hashtable connectionPool = new Hashtable(minimumSize);

    /**
     * static initializer starts the scheduled cleanup
     */
    static {
        // Loading this class starts a Timer, so cleanup begins with the first use of the pool.
        scheduleCleanup();
    }

    /**
     * schedules a task that removes a pooled connection older than the cycle time and reschedules itself when the
     * configured delay or period changed
     */
    private static void scheduleCleanup() {
        final Timer cyclicTimer = new Timer();
        cyclicTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public final long scheduledExecutionTime() {
                return super.scheduledExecutionTime();
            }

            @Override
            public final void run() {

                // Read on every run, in seconds: the default 30 gives 30000 ms.
                final int cycleTime = ResSystem.getConfig().getIntegerProperty(
                        CONFIG_NAME, "CycleTime", 30) * 1000;

                final int newDelayTime = ResSystem.getConfig().getIntegerProperty(
                        CONFIG_NAME, "DelayTime", 0) * 1000;

                final int newPeriod = ResSystem.getConfig().getIntegerProperty(
                        CONFIG_NAME, "Period", 10) * 1000;

                for (final Enumeration e = connectionPool.keys(); e.hasMoreElements();) {

                    final String key = (String) e.nextElement();

                    WebConnection conn = (WebConnection) connectionPool.get(key);

                    // null when a caller checked the connection out after the keys were enumerated
                    if (conn != null && conn.isUsed()) {
                        //检查连接是否过期
                        if (System.currentTimeMillis() - conn.getLastModifyTime() > cycleTime) {
                            connectionPool.remove(key);
                            // At most one expired connection is removed per run, because the loop
                            // stops at the first removal.
                            break;
                        }
                    }
                }

                // 如果delay和period发生变化就重新进schedule 
                if (delayTime != newDelayTime || period != newPeriod) {
                	
                	// Storing the new values first keeps the next task from rescheduling again.
                	// Cancelling the Timer stops this task and its thread, and scheduleCleanup starts a
                	// new Timer with the new delay and period.
                	delayTime = newDelayTime;
                	period = newPeriod;                	
                	cyclicTimer.cancel();
                	scheduleCleanup();
                }

            }
            
            @Override
            public final boolean cancel() {
                return super.cancel();
            }
        }, delayTime, period);
    }

    /**
     * releases connection into connection pool
     * 
     * @param con
     */
    public static void releaseConnection(final WebConnection con) {
        putConnection(con);
    }

    /**
     * puts connection into the pool
     * 
     * @param con
     */
    private static void putConnection(final WebConnection con) {       
        // A null key is stored as the string "null", so only one keyless connection is held at a
        // time; getConnection(null) looks it up there. setUsed also refreshes its timestamp.
        connectionPool.put(String.valueOf(con.getKey()), con);
        con.setUsed(true);
    }

    /**
     * return connection without key from polled connections
     * 
     * @return WebConnection
     */
    public static WebConnection getConnection() {
        // Every stored entry is marked used. Returns and removes the keyless one; otherwise returns
        // a new keyless connection.
        for (Enumeration e = connectionPool.elements(); e.hasMoreElements();) {
            WebConnection con = (WebConnection) e.nextElement();
            if (con.getKey() == null) {
                connectionPool.remove(String.valueOf(con.getKey()));
                return con;
            }
        }
        return new WebConnection();
    }

    /**
     * returns connection associated with key from connectionpool
     * 
     * @param key
     * @return WebConnection
     */
    public static WebConnection getConnection(String key) {
        // strip a trailing "&&" from the key
        if (null != key && key.endsWith("&&")) {
            // For example, "a&&" looks up "a".
            key = key.substring(0, key.length() - 2);
        }
        Object wcon = connectionPool.get(String.valueOf(key));
        if (wcon != null) {
            WebConnection con = (WebConnection) wcon;
            // Removed on checkout, so the connection stays out of the pool until it is released
            // again.
            connectionPool.remove(String.valueOf(key));
            return con;
        }
        return new WebConnection(key);
    }

}
