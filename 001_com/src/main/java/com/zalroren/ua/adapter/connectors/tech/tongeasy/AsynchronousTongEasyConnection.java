/*
 * Sends one request without waiting for a reply. Each call logs in, starts a transaction whose id
 * goes into pInfo, attaches the bytes and an optional file, calls TETxASnd, then logs out. Every
 * send runs its own login-start-send-logout sequence, so no transaction stays open between calls.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import com.zalroren.base.comm.TransactionTracer;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StringFunctions;

import teadapter.DataHandle;

public class AsynchronousTongEasyConnection extends TongEasyConnection {

	@Override
	public void start() throws TongOpenException {
		tong.TESetCommRcvFlag(0);
		int tid = -1;
		if ((tid = tong.TETxStart()) >= 0) {
			ResSystem.getLog().note("Asynchronous Start Success!");
		} else if (tid < 0){
			throw new TongOpenException(tid);
		}
		// The transaction id reaches TETxASnd inside pInfo, so start must run before the send.
		pInfo.TID = tid;
	}

	@Override
	public void close() {

	}

	public void send(int appId, String optCode, String rcv, String fileName,
			byte[] dataIn) throws TongSendException, TongLoginException, TongOpenException, TongLogoutException {
		login(appId);
		// A failed start or send logs out before the error is thrown.
		try {
			start();
		} catch (TongOpenException e) {
			// If logOut itself throws, its TongLogoutException replaces the open error.
			logOut();
			throw e;
		}
		pInfo.Rcv = rcv;
		pInfo.OptCode = optCode;
		// Prepare and send data
		DataHandle data = new DataHandle();
		data.SetSendData(dataIn);
		pInfo.DataLen = dataIn.length;
		if (fileName != null && fileName.length() > 0) {
			pInfo.FileLen = data.SetSendFile(fileName);
		}
		int tong_ret = tong.TETxASnd(pInfo, data, -1);
		if (tong_ret < 0) {
			logOut();
			throw new TongSendException(tong_ret);
		}
		ResSystem.getLog().note("Asynchronous TETxASnd Success");
		TransactionTracer.getOnly().trace("AsynchronousTongEasyConnection - Sending request: " + "\n" + StringFunctions.toHexadecimalString(dataIn));
		logOut();
	}
}
