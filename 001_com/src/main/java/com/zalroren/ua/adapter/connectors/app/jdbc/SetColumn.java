/*
 * Pairs a column name with a string value in a serializable holder. Both come from the constructor
 * and can be replaced later through the setters.
 */
package com.zalroren.ua.adapter.connectors.app.jdbc;

import java.io.Serializable;

public class SetColumn implements Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -6857983358947480189L;

    private String name = null;

    private String value = null;

    /**
     * No checks are made, so a null name or value is stored as given.
     */
    public SetColumn(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
