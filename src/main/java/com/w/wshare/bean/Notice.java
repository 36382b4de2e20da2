/*
 * Holds four unread counters of the signed-in user (system notices, messages, pay records and new
 * fans) as a Serializable bean that Entity carries. It only stores and returns them, and each
 * counter starts at zero.
 */
package com.w.wshare.bean;

import java.io.Serializable;

/**
 * Unread counters of the signed-in user: system notices, messages, pay records and new fans.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sysCount;
	private int msgCount;
	private int payCount;
	private int newFansCount;

	public int getSysCount() {
		return sysCount;
	}

	public void setSysCount(int n) {
		this.sysCount = n;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int n) {
		this.msgCount = n;
	}

	public int getPayCount() {
		return payCount;
	}

	public void setPayCount(int n) {
		this.payCount = n;
	}

	public int getNewFansCount() {
		return newFansCount;
	}

	public void setNewFansCount(int n) {
		this.newFansCount = n;
	}
}
