/*
 * Serializable bean with three properties. toString prints all of them, so a new Customer after
 * setId(7) prints Customer[Id=7, Name=null, City=null].
 */
package com.zalroren.example;

import java.io.Serializable;

/**
 * The request (value) object of the Customer business object (example/Customer.xml).
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private String city;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String toString() {
		return "Customer[Id=" + id + ", Name=" + name + ", City=" + city + "]";
	}
}
