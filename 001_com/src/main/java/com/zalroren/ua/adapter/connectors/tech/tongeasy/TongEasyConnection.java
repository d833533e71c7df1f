/*
 * Base for the three TongEasy connection kinds. Each instance owns one tongeasy handle, one
 * packet-info record and a conversation number. Subclasses call login, their own start, the
 * exchange, their own close and logOut in that order, and fill pInfo before each exchange.
 */
package com.zalroren.ua.adapter.connectors.tech.tongeasy;

import com.zalroren.base.core.ResSystem;

import teadapter.TEPKTINFO;
import teadapter.tongeasy;

public abstract class TongEasyConnection {
	tongeasy tong = new tongeasy();

	TEPKTINFO pInfo = new TEPKTINFO();

	/**
	 * Stays -1 until TECvsBegin returns a number.
	 */
	int CNo = -1; // Conversation number

	// Get Conversation number from instance
	public int getCNo() {
		return CNo;
	}

	public void setCNo(int no) {
		CNo = no;
	}

	// Get TEPKTINFO from instance
	public TEPKTINFO getPInfo() {
		return pInfo;
	}
	/**
	 * Replaces the record used by every later call on this instance.
	 */
	public void setPInfo(TEPKTINFO info) {
		pInfo = info;
	}

	// Get tongeasy from instance
	public tongeasy getTong() {
		return tong;
	}
	public void setTong(tongeasy value) {
		tong = value;
	}

	protected void setTransCode(String optCode) {
		pInfo.OptCode = optCode;
	}

	public void login(int appId) throws TongLoginException {
		// 0 logs success and a negative code throws with that code. A positive value does neither.
		int ret = tong.TEAppLogin(appId, 0);
		if (ret == 0) {
			ResSystem.getLog().note("Login Success!");
		} else if (ret < 0) {
			throw new TongLoginException(ret);
		}
	}

	public void logOut() throws TongLogoutException {
		int ret = tong.TEAppLogout();
		if (ret == 0) {
			ResSystem.getLog().note("Logout Success!");
		} else if (ret < 0) {
			// The negative code is dropped, and only fixed text reaches the caller.
			throw new TongLogoutException("Application Logout Fail ");
		}
	}
	
	public abstract void start() throws TongOpenException;
	public abstract void close() throws TongCloseException;
	
}
