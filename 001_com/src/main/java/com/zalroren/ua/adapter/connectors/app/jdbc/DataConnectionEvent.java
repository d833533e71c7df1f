package com.zalroren.ua.adapter.connectors.app.jdbc;

import java.util.Date;

/**
 * Holds the creation time of a data connection and the class that created it.
 */

public class DataConnectionEvent {

    private Date connectionCreationTime; //time when connection was created

    private Class creatingClass; //class that created the Event

    /**
     * Constructor
     * @param creatingClass - class that created the event
     * @param connectionCreationTime - Date
     */
    public DataConnectionEvent(Class creatingClass, Date connectionCreationTime) {
        // Both values are stored as given, so a null creator or time is kept.
        this.connectionCreationTime = connectionCreationTime;
        this.creatingClass = creatingClass;
    }

    public Date getConnectionCreationTime() {
        return connectionCreationTime;
    }

    public Class getCreatingClass() {
        return creatingClass;
    }

    /**
     * The setters are private, so other classes only see the values passed at construction.
     */
    private void setConnectionCreationTime(Date connectionCreationTime) {
        this.connectionCreationTime = connectionCreationTime;
    }

    private void setCreatingClass(Class creatingClass) {
        this.creatingClass = creatingClass;
    }
}
