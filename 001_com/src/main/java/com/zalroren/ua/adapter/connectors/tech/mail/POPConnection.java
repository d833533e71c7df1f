package com.zalroren.ua.adapter.connectors.tech.mail;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * A connection to a mail store (POP3 unless mail.store.protocol names another) made from
 * JavaMail connection properties: mail.pop3.host, mail.pop3.port, mail.pop3.user and
 * mail.pop3.password (the protocol's name in place of pop3 for another store).
 */
public class POPConnection
{

	private Properties properties;
	private Store store = null;


	public POPConnection(Properties properties)
	{
		this.properties = properties;
	}


	/**
	 * connect to the mail server; a refused login throws AuthenticationFailedException
	 */
	public void connect() throws MessagingException
	{
		String protocol = properties.getProperty("mail.store.protocol", "pop3");
		store = Session.getInstance(properties).getStore(protocol);
		store.connect(properties.getProperty("mail." + protocol + ".user"),
				properties.getProperty("mail." + protocol + ".password"));
	}


	public void disconnect() throws MessagingException
	{
		if(store != null)
			store.close();
	}


	/**
	 * open the named folder for reading and writing, creating it first when asked to and
	 * it does not exist
	 */
	public Folder openFolder(String folderName, boolean createMissingFolder) throws MessagingException
	{
		if(store == null || ! store.isConnected())
			throw new MessagingException("not connected to the mail server");
		Folder folder = getFolder(folderName, createMissingFolder);
		folder.open(Folder.READ_WRITE);
		return folder;
	}


	/**
	 * close the folder, removing the messages marked DELETED when expunge is set
	 */
	public void closeFolder(Folder folder, boolean expunge) throws MessagingException
	{
		if(folder != null && folder.isOpen())
			folder.close(expunge);
	}


	public Object getBody(Message message) throws MessagingException, IOException
	{
		return message.getContent();
	}


	public void markMsgRead(Message message) throws MessagingException
	{
		message.setFlag(Flags.Flag.SEEN, true);
	}


	public void resetMsgReadFlag(Message message, boolean readFlagValue) throws MessagingException
	{
		message.setFlag(Flags.Flag.SEEN, readFlagValue);
	}


	public void deleteMsg(Message message) throws MessagingException
	{
		message.setFlag(Flags.Flag.DELETED, true);
	}


	public void copyMsgToFolder(Message message, String folderName, boolean createMissingFolder) throws MessagingException
	{
		message.getFolder().copyMessages(new Message[] {message}, getFolder(folderName, createMissingFolder));
	}


	private Folder getFolder(String folderName, boolean createMissingFolder) throws MessagingException
	{
		Folder folder = store.getFolder(folderName);
		if(createMissingFolder && ! folder.exists())
			folder.create(Folder.HOLDS_MESSAGES);
		return folder;
	}
}
