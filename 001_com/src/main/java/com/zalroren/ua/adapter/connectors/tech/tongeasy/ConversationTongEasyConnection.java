package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import com.zalroren.base.comm.TransactionTracer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import teadapter.DataHandle;

public class ConversationTongEasyConnection extends TongEasyConnection {

	/**
	 * Read when the object is built. A missing or non-numeric ConvTimeOut setting makes
	 * construction throw NumberFormatException.
	 */
	protected int CON_TIME_OUT = Integer.parseInt(ResSystem.getConfig()
			.getProperty("Server Connection", "ConvTimeOut"));
	int ConvTimeOut = CON_TIME_OUT;

	private boolean conversationStarted = false;

	public ConversationTongEasyConnection() {
	}

	private boolean getConversationStarted() {
		return conversationStarted;
	}

	private void setConversationStarted(boolean conversationStarted) {
		this.conversationStarted = conversationStarted;
	}

	/**
	 * The value given here does not last. convSendReceive, start and close each reread ConvTimeOut
	 * from config before using it.
	 */
	public ConversationTongEasyConnection(int time_out) {
		this.ConvTimeOut = time_out;
	}

	/**
	 * Login and TECvsBegin run only while conversationStarted is false. Later calls on the same
	 * instance send on the stored CNo until a call closes the conversation or fails.
	 */
	public byte[] convSendReceive(int appId, String optCode, String rcv, String fileName, byte[] dataIn, boolean closeAfter)
			throws TongConvRecException, TongConvSndException,
			TongLoginException, TongConvOpenException, TongConvCloseException, TongLogoutException {
		TransactionTracer.getOnly().trace("ConversationTongEasyConnection - Sending request: " + "\n" + StringFunctions.toHexadecimalString(dataIn));
		String src = ResSystem.getConfig().getProperty("Server Connection",
				"SelfName");
		ConvTimeOut = Integer.parseInt(ResSystem.getConfig().getProperty(
				"Server Connection", "ConvTimeOut"));
		pInfo.Src = src;
		pInfo.Rcv = rcv;
		pInfo.OptCode = optCode;
		// Prepare and send data
		if (!conversationStarted) {
			login(appId);
			// A failed start or send/receive ends what it opened before the error is thrown; the
			// next call then starts anew, even when ending the conversation fails.
			try {
				start();
			} catch (TongConvOpenException e) {
				logOut();
				throw e;
			}
			conversationStarted = true;
		}
		DataHandle data = new DataHandle();
		data.SetSendData(dataIn);
		pInfo.DataLen = dataIn.length;
		if (fileName != null && fileName.length() > 0) {
			pInfo.FileLen = data.SetSendFile(fileName);
		}
		// Send and receive share one DataHandle, so GetRecvData reads the reply that TECvsRcv
		// placed in it.
		int tong_ret = tong.TECvsSend(CNo, pInfo, data, 2, ConvTimeOut);
		if (tong_ret < 0) {
			setConversationStarted(false);
			close();
			logOut();
			throw new TongConvSndException(tong_ret);
		}
		ResSystem.getLog().note("TECvsSend OK.");

		tong_ret = tong.TECvsRcv(CNo, pInfo, data, 1, ConvTimeOut);
		if (tong_ret < 0) {
			setConversationStarted(false);
			close();
			logOut();
			throw new TongConvRecException(tong_ret);
		}
		ResSystem.getLog().note("TECvsRcv OK.");
		byte[] dataOut = data.GetRecvData();
		TransactionTracer.getOnly().trace("ConversationTongEasyConnection - received response: " + "\n" + StringFunctions.toHexadecimalString(dataOut));
		// close ends the conversation with TECvsEnd before logout, and the next call starts a new
		// one. When closeAfter is false both are skipped, so CNo stays open for the next call.
		if (closeAfter&&conversationStarted) {
			close();
			logOut();
			setConversationStarted(false);
		}
		return dataOut;
	}
	
	@Override
	public void start() throws TongConvOpenException {
		ConvTimeOut = Integer.parseInt(ResSystem.getConfig().getProperty(
				"Server Connection", "ConvTimeOut"));
		// CNo is kept for the later TECvsSend, TECvsRcv and TECvsEnd. A negative value is the
		// error code carried by the exception.
		CNo = tong.TECvsBegin(pInfo, 1, ConvTimeOut); // if successful,
														// CNo>=0;
		if (CNo >= 0) {
			ResSystem.getLog().note("Conversation Start Success!");
		} else if (CNo < 0) {
			throw new TongConvOpenException(CNo);
		}
	}
	
	@Override
	public void close() throws TongConvCloseException {
		ConvTimeOut = Integer.parseInt(ResSystem.getConfig().getProperty(
				"Server Connection", "ConvTimeOut"));
		int result = tong.TECvsEnd(pInfo, CNo, ConvTimeOut);
		if (result >= 0) {
			ResSystem.getLog().note("Conversation Close Success!");
		} else if (result < 0) {
			throw new TongConvCloseException(result);
		}
	}
}
