/*
 * Holds four text fields of one mail message as a plain mutable bean; each field stays null until
 * its setter runs, and no setter checks or converts its value.
 */
package com.zalroren.ua.adapter.connectors.tech.mail;

public class MailMessage {

	private String subject;
	private String fromAddress;
	/**
	 * Kept as text exactly as given; nothing here parses or orders it.
	 */
	private String receiveDate;
	private String account;
	
	public MailMessage() {
	}
	
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getReceiveDate() {
		return receiveDate;
	}
	public void setReceiveDate(String receiveDate) {
		this.receiveDate = receiveDate;
	}
	/**
	 * Returns the subject field, the value stored by setSuject.
	 */
	public String getSuject() {
		return subject;
	}
	public void setSuject(String suject) {
		this.subject = suject;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
