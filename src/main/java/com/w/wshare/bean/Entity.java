/*
 * Abstract bean parsed from a server document that may also carry the user's Notice counters.
 */
package com.w.wshare.bean;

/**
 * A bean read from a server document. A document may carry the user's Notice counters.
 */
public abstract class Entity extends Base {

	private static final long serialVersionUID = 1L;

	private Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
