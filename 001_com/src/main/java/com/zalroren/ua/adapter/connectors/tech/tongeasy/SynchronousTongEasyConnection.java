/*
 * Runs one request-reply call per sendAndReceive: login, TETxStart, filling pInfo with the
 * configured SelfName, receiver and operation code, attaching the bytes and an optional file,
 * TECallSvr, reading the reply from the same DataHandle, then TETxEnd and logout. start and close
 * bracket every call, so no transaction stays open between calls.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import com.zalroren.base.comm.TransactionTracer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import teadapter.DataHandle;

public class SynchronousTongEasyConnection extends TongEasyConnection {
	
	@Override
	public void close() throws TongCloseException {
		int result = tong.TETxEnd(pInfo, 0);
		// A positive result neither logs nor throws.
		if (result == 0) {
			ResSystem.getLog().note("Synchronous Close Success!");
		} else if (result < 0) {
			// The negative code is not kept, so only this fixed text reaches the caller.
			throw new TongCloseException(" Synchronous Close Fail!");
		}

	}

	@Override
	public void start() throws TongOpenException {
		int tid = tong.TETxStart();
		if (tid >= 0) {
			ResSystem.getLog().note("Synchronous Start Success!");
		} else if (tid < 0) {
			throw new TongOpenException(tid);
		}
		// The id reaches TECallSvr inside pInfo.
		pInfo.TID = tid;
	}

	public byte[] sendAndReceive(int appId, String optCode, String rcv, String fileName, byte[] dataIn)
			throws TongSendException, TongLoginException, TongOpenException, TongLogoutException, TongCloseException {
		TransactionTracer.getOnly().trace("SynchronousTongEasyConnection - Sending request: " + "\n" + StringFunctions.toHexadecimalString(dataIn));
		login(appId);
		// A failed start or call ends what it opened before the error is thrown.
		try {
			start();
		} catch (TongOpenException e) {
			logOut();
			throw e;
		}
		// SelfName is read from config on every call.
		String src = ResSystem.getConfig().getProperty("Server Connection",
				"SelfName");
		pInfo.Src = src;
		pInfo.Rcv = rcv;
		pInfo.OptCode = optCode;
		// Prepare and send data
		DataHandle data = new DataHandle();
		data.SetSendData(dataIn);
		pInfo.DataLen = dataIn.length;
		if (fileName != null && fileName.length() > 0) {
			pInfo.FileLen = data.SetSendFile(fileName);
		}
		int tong_ret = tong.TECallSvr(pInfo, data);
		if (tong_ret < 0) {
			// close runs before logOut. If close throws, logout is skipped and the close error
			// reaches the caller in place of the send error.
			close();
			logOut();
			throw new TongSendException(tong_ret);
		}
		ResSystem.getLog().note(
				"Synchronous CallSvr Success ret:" + tong_ret);
		// TECallSvr puts the reply into the DataHandle that carried the request.
		byte[] dataOut = data.GetRecvData();
		TransactionTracer.getOnly().trace("SynchronousTongEasyConnection - received response: " + "\n" + StringFunctions.toHexadecimalString(dataOut));
		close();
		logOut();
		return dataOut;
	}
}
