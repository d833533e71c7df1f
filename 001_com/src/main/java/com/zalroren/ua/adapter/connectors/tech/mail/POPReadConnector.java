package com.zalroren.ua.adapter.connectors.tech.mail;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * A Connector that reads messages from a mail folder through a POPConnection
 */
public class POPReadConnector  
{

	private POPConnection connection = null;
	private Properties connectionProperties = null;
	
	// read flag value restored on a message when it is not marked as read
	private boolean readFlagValue;
	private Folder folder;
	private String folderName = "inbox";
	private boolean processReadFlag = false;
	private boolean deleteAfterRead = false;
	private boolean markReadFlag = true;
	private String moveToFolder = null;
	private boolean createMissingFolder = false;
	private boolean bodyAsString = false;
	/**
	 * -1 is the default; the value is only stored and returned by getMaxPolls.
	 */
	private int maxPolls = -1;


	public POPReadConnector() 
	{
	}


	public POPReadConnector(Properties connectionProperties) 
	{
		this.setConnectionProperties(connectionProperties);
	}


	/**
	 * the name of the folder to poll. Defaults to 'inbox'
	 */
	public void setFolder(String folderName)
	{
		this.folderName = folderName;
	}


	/**
	 * determines whether messaegs that have allready been read should be
	 * processed. Defaults to false
	 */
	public void setProcessReadMessages(boolean processRead)
	{
		processReadFlag = processRead;
	}


	/**
	 * should messags be erased after they have been read. Defaults to false.
	 */
	public void setDeleteWhenRead(boolean delete)
	{
		deleteAfterRead = delete;
	}


	/**
	 * set this flag to true if you want to mark read messages as read
	 */
	public void setMarkRead(boolean markReadFlag)
	{
		this.markReadFlag = markReadFlag;
	}


	/**
	 * after messages are read, they can be copied to a different folder.
	 */
	public void setMoveToFolder(String moveToFolder)
	{
		this.moveToFolder = moveToFolder;
	}


	/**
	 * flag indicating whether the endpoint should create the folder specified by
	 * movetofolder if it does not exist already
	 */
	public void setCreateFolder(boolean createMissingFolder)
	{
		this.createMissingFolder = createMissingFolder;
	}


	/**
	 * sets the maximum number of polls
	 */
	public void setMaxPolls(int maxPolls)
	{
		this.maxPolls = maxPolls;
	}


	/**
	 * set the connection to use
	 */
	public void setMailConnection(POPConnection connection)
	{
		this.connection = connection;
	}


	/**
	 * Return the body as a java String instead of the connection's body type
	 */
	public void setMsgBodyAsString(boolean bodyAsString)
	{
		this.bodyAsString = bodyAsString;
	}


	/**
	 * connection properties used to create the connection
	 */
	public void setConnectionProperties(Properties properties)
	{
		this.connectionProperties = properties;
	}


	/**
	 * should messages be moved to an alternioative folder after they have been read
	 */
	public boolean moveWhenRead()
	{
		// Moving is enabled by any non-null folder name; there is no separate flag.
		if(moveToFolder != null) return true;
		return false;
	}


	/**
	 * should messages that have allready been read be processed
	 */
	public boolean processReadMessages()
	{
		return processReadFlag;
	}


	/**
	 * should messags be deleted wfter they have been read
	 */
	public boolean deleteWhenRead()
	{
		return deleteAfterRead;
	}


	public boolean markRead()
	{
		return markReadFlag;
	}


	/**
	 * if the folder they have to be moved to does not exist does the cobnnector
	 * have to create it (defaults to false)
	 */
	public boolean createFolder()
	{
		return createMissingFolder;
	}


	public String getMoveToFolder()
	{
		return moveToFolder;
	}


	public int getMaxPolls()
	{
		return maxPolls;
	}



	/**
	 * create a connection to the nmail server using the connection properties,
	 * unless a connection has already been set.
	 */
	public void connect()
	{
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("Connecting to mail server");
		}
		// A connection given through setMailConnection is reused; one is built from the properties
		// only when none was given.
		if(connection == null)
			connection = new POPConnection(getConnectionProperties());
		try {
			connection.connect();
		}catch(MessagingException e){
			// Failures are logged, not thrown, so connect() returns normally either way.
			ResSystem.getLog().reportException(e, "exception occured while trying to establish connection to pop3 server.");
		}

	}


	public Properties getConnectionProperties() {
		return this.connectionProperties;
	}


	/**
	 * disconnect from the mail server
	 */
	public void disconnect()
	{
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo("Disconnecting from mail server");
		}
		try{
			// Nothing to close when connect() was never called and no connection was set.
			if(connection == null){
				return;
			}
			closeFolder();
			connection.disconnect();
		}catch(MessagingException e){
			ResSystem.getLog().reportException(e, "exception occured while trying to disconnect from pop3 server.");
		}
	}


	/**
	 * Reads the next message to be processed: returns its body, after marking it read,
	 * deleting or moving it as set, or null if there is none.
	 */
	public Object readNextMessage() throws MessagingException, IOException
	{
		Message message = fetchNextMessage();
		return message == null ? null : readMessageBody(message);
	}


	/**
	 * Returns the next message in the selected folder that is to be processed,
	 * or null if there is none.
	 */
	private Message fetchNextMessage() throws MessagingException
	{

		//Check that the folder is still open
		if(folder == null || ! folder.isOpen())
			openFolder();
		if(folder == null)
			return null;

		Message message = null;
		Message[] messages = folder.getMessages();
		if (DebuggingLog.willPrintDetailedInfo()) {
			DebuggingLog.printDetailedInfo(messages.length + " msssage(s) found");
		}
		if (messages.length == 0) {
			return null;
		}

		// messageIndex is advanced as each message is taken, so logged indexes are one-based
		// positions.
		int messageIndex = 0;
		try {

			// get the next message to process.
			while (messageIndex < messages.length)
			{
				message = messages[messageIndex++];
				//Check that the message is to be processed according to the relevent flags
				//and that it has not been processed before
				if(isToBeProcessed(message)){
					if (DebuggingLog.willPrintDetailedInfo()) {
						DebuggingLog.printDetailedInfo("Processing message ["
								+ message.getSubject() + "] from "
								+ message.getFrom()[0]);
					}
					return message;
				}
			}
		} catch (NullPointerException e) { 
			// this happens if the message is deleted by an external system while the polling connector is attempting
			// to process it. This will only impact one polling interval.
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("Message [" + messageIndex
						+ "] deleted by external party. "
						+ "Will skip this iteration and continue on the next poll.");
			}
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		} catch (Exception e) {
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("Failed to retrieve message [" + messageIndex
						+ "]: " + e.getMessage() + ". "
						+ "Will skip this iteration and continue on the next poll.");
			}
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}

		return null;
	}


	/**
	 * Get the number of unread messages in the folder.
	 */
	public int getUnreadMailCount() 
	{
		if(folder == null || ! folder.isOpen())
			openFolder();
		if(folder == null)
			return 0;
		try {
			return folder.getUnreadMessageCount();
		} catch (MessagingException e) {
			ResSystem.getLog().reportException(e, e.getLocalizedMessage());
		}
		// 0 is also returned when the count cannot be read.
		return 0;
	}


	/**
	 * Get the mail messages waiting to be processed.
	 */
	public List getUnreadMail()
	{
		if(folder == null || ! folder.isOpen())
			openFolder();
		// openFolder only logs its failure (a refused login, say): no folder gives no mail.
		if(folder == null)
			return null;

		List mailsToProcess = new ArrayList();

		Message[] messages;
		try {
			messages = folder.getMessages();
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo(messages.length + " msssage(s) found");
			}
			// Returns null, not an empty list, when the folder is empty or cannot be listed.
			if (messages.length == 0) {
				return null;
			}
		} catch (MessagingException e) {
			return null;
		}


		int messageIndex = 0;
		try {

			// get the next message to process.
			while (messageIndex < messages.length)
			{
				Message message = messages[messageIndex++];
				// Only SEEN is checked here; processReadFlag and the DELETED and expunged states
				// are ignored, unlike isToBeProcessed.
				if(!isSeen(message)){ // get unread messages only
					if (DebuggingLog.willPrintDetailedInfo()) {
						DebuggingLog.printDetailedInfo("getting unread mail " + messageIndex);
					}
					mailsToProcess.add(message);
				}
			}
			return mailsToProcess;
		} catch (NullPointerException e) { 
			// this happens if the message is deleted by an external system while the polling connector is attempting
			// to process it. This will only impact one polling interval.
			ResSystem.getLog().reportException(e, "Message [" + messageIndex
					+ "] deleted by external party. "
					+ "Will skip this iteration and continue on the next poll.");
		} catch (Exception e) {
			ResSystem.getLog().reportException(e, "Failed to retrieve message [" + messageIndex
					+ "]: " + e.getMessage() + ". "
					+ "Will skip this iteration and continue on the next poll.");
		}

		return null;
	}

	/**
	 * retrieves the contents of a mail message, converted to a String when
	 * bodyAsString is set to true
	 */
	private Object readMessageBody(Message message) throws MessagingException, IOException
	{
		//Check that the message is to be processed according to the relevent flags
		//and that it has not been processed before
		if(!isToBeProcessed(message)) return null;

		Object body = connection.getBody(message);

		// Only non-String bodies are converted, and only when bodyAsString is set; otherwise the
		// connection's object is returned as is.
		if(!(body instanceof String) && bodyAsString) body =body.toString();

		//Change the state of the message so that it is not repeatedly processed,
		//otherwise restore its read flag
		if(markReadFlag){
			connection.markMsgRead(message);
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("Message marked as READ");
			}
		}else{
			connection.resetMsgReadFlag(message,readFlagValue);
		}

		if(deleteAfterRead){
			connection.deleteMsg(message);
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("Message Deleted");
			}
		}

		if(moveWhenRead()){
			// A move is a copy followed by a delete; the original leaves the source folder only
			// when closeFolder expunges it.
			connection.copyMsgToFolder(message,moveToFolder, createMissingFolder);
			connection.deleteMsg(message);
			if (DebuggingLog.willPrintDetailedInfo()) {
				DebuggingLog.printDetailedInfo("Message moved to [" + moveToFolder + "]");
			}
		}

		return body;
	}


	/**
	 * determines whether a message should be processed. If the config parameter
	 * processReadFlag is set to false then messages that already have the
	 * read flag set to true will not be processed. Similarly, messages that have
	 * been deleted will also not be processed. Returns true if message should
	 * be processed.
	 */
	protected boolean isToBeProcessed(Message msg) throws MessagingException
	{
		// isExpunged is checked first because JavaMail throws when reading the flags of an
		// expunged message.
		if(msg != null && ! msg.isExpunged() && ! msg.isSet(Flags.Flag.DELETED)){
			if(processReadFlag){
				return true;
			}else{
				return ! msg.isSet(Flags.Flag.SEEN);
			}
		}else{
			return false;
		}
	}


	/**
	 * Inspect this message and determines whether it has been marked as SEEN
	 */
	protected boolean isSeen(Message msg) throws MessagingException
	{
		Flags flags = msg.getFlags();
		// A message with no flags counts as seen, so getUnreadMail leaves it out.
		if(flags != null)
			return flags.contains(Flags.Flag.SEEN);
		else
			return true;
	}


	/**
	 * Open the specified folder
	 */
	private void openFolder()
	{
		try{
			// createMissingFolder also applies here, so the polled folder itself may be created,
			// not only the move target.
			folder = connection.openFolder(folderName, createMissingFolder);
		}catch(MessagingException e){
			folder = null;
			ResSystem.getLog().reportException(e, "exception occured while trying to open inbox folder.");
		}
	}


	/**
	 * Close the specified folder, any messages marked for deletion should be deleted.
	 */
	private void closeFolder()
	{
		try{
			// Deleting and moving both only set DELETED; without expunge on close, those messages
			// would stay in the folder.
			boolean expunge = deleteAfterRead || moveWhenRead();
			connection.closeFolder(folder, expunge);
		}catch(MessagingException e){
			ResSystem.getLog().reportException(e, "exception occured while trying to close inbox folder.");
		}
	}

}
