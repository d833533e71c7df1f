/*
 * Holds one login for a web request: the type taken from a Credential element's attribute, plus
 * User and Password text, as filled in by WebBusinessObjectDefinition.parseHTTPNode.
 */
package com.zalroren.ua.adapter.connectors.app.web;

public class Credential {
    private String type;

    private String user;

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
