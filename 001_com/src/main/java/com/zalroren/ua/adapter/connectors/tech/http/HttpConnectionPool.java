/*
 * Keeps released HttpConnection objects in a static Hashtable keyed by String.valueOf of their
 * key, and hands them back by session key or, with no argument, the keyless one. Storing marks a
 * connection used and stamps its time. A Timer task started at class load reloads the
 * configuration on each run, evicts at most one stale used connection, and reschedules itself when
 * DelayTime or Period change. Each lookup removes the entry it returns.
 */
package com.zalroren.ua.adapter.connectors.tech.http;

import com.zalroren.base.core.ResSystem;

import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class HttpConnectionPool
{

    public static String CONFIG_NAME = "MyHttp";
    
    /**
     * This is only the table's initial capacity; nothing here keeps this many connections.
     */
    private static int minimumSize = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME,
            "Adapter.Minimum", 5);

    /**
     * DelayTime and Period are in seconds. With the defaults the first run is immediate and later
     * runs come every 10000 ms, and the task compares these fields with fresh values.
     */
    private static int delayTime = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME,
          "DelayTime", 0) * 1000;
          
    private static int period = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME,
          "Period", 10) * 1000;
    
    private static Hashtable connections = new Hashtable(minimumSize);

    private static Timer timer = new Timer();

    /**
     * This runs after the field initializers above, so the table and timer exist when the first
     * task is scheduled.
     */
    static
    {
        scheduleCleanupTimer();
    }

    private static void scheduleCleanupTimer()
    {
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public long scheduledExecutionTime()
            {
                return super.scheduledExecutionTime();
            }

            public void run()
            {
                try
                {
                    // Reloads the configuration so the values read below pick up edits. If the
                    // file is missing, the trace is printed and the current settings stay.
                    ResSystem.initializeFrom(System.getProperty(ResSystem.CONFIG_PROPERTY, ResSystem.DEFAULT_CONFIG_FILE));
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                
                // CycleTime is the idle limit in seconds. With 30, a connection stored at time t
                // is evicted by a run after t + 30000 ms.
                int cycle = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "CycleTime", 30) * 1000;
                int delay = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "DelayTime", 0) * 1000;
                int period = ResSystem.getConfig().getIntegerProperty(CONFIG_NAME, "Period", 10) * 1000;
                
                Enumeration e = connections.keys();
                HttpConnection conn;

                String name;
                while (e.hasMoreElements())
                {
                    name = (String) e.nextElement();
                    conn = (HttpConnection) connections.get(name);

                    if (conn != null && conn.isUsed())
                    {
                        if (System.currentTimeMillis() - conn.getLastModifyTime() > cycle)
                        {
                            connections.remove(name);
                            // only remove one at a time
                            break;
                        }
                    }
                }
                
                // Reschedule when the timing configuration has changed.
                if (delayTime != delay || HttpConnectionPool.period != period)
                {
                    delayTime = delay;
                    HttpConnectionPool.period = period;
                    // cancel stops only this task; the timer keeps running and takes the new task
                    // with the updated delay and period.
                    this.cancel();
                    scheduleCleanupTimer();
                }
                
            }

            public boolean cancel()
            {
                return super.cancel();
            }
        }, delayTime, period);
    }

    public static void releaseConnection(HttpConnection conn)
    {
        System.out.println("keep connection");

        storeConnection(conn);
    }

    private static void storeConnection(HttpConnection conn)
    {
        // put replaces any connection already stored under the same key.
        connections.put(String.valueOf(conn.getKey()), conn);
        conn.setUsed(true);
    }
    
    public static HttpConnection getConnection()
    {
        Enumeration e = connections.elements();
        HttpConnection conn = null;
        while (e.hasMoreElements())
        {
            conn = (HttpConnection) e.nextElement();
            // Every stored connection is marked used; the keyless one is handed back.
            if (conn.getKey() == null)
            {
                connections.remove(String.valueOf(conn.getKey()));
                return conn;
            }
        }

        // When no keyless connection is stored, a fresh one is made; it enters the table only once
        // released.
        return new HttpConnection();
    }
    
    public static HttpConnection getConnection(String sessionID)
    {
        
        if (sessionID != null
                && sessionID.endsWith("&&"))
        {
            // A trailing "&&" is stripped, so "abc&&" and "abc" find the same entry, and a new
            // connection gets key "abc".
            sessionID = sessionID.substring(0, sessionID.length() - 2);
        }
        
        // A keyless connection is stored under "null" (see storeConnection).
        Object connectionObject = connections.get(String.valueOf(sessionID));
        HttpConnection conn;
        if (connectionObject != null)
        {
            conn = (HttpConnection) connectionObject;
            connections.remove(String.valueOf(sessionID));
        }
        else
        {
            conn = new HttpConnection(sessionID);
        }
        return conn;
    }


}
