/*
 * Reads an XML stream into a list of payment records plus a running total, and keeps the result
 * for later reads. parse walks the pull-parser events once: each opening "PayList" element starts
 * a new Pay, child elements fill that Pay's public fields, and the matching closing tag appends it
 * to the list. A "Sum" element may appear anywhere and sets the total directly. The input stream
 * is always closed when parse ends, whether it succeeds or fails.
 */
package com.w.wshare.bean;

import android.util.Xml;

import com.w.common.util.StringUtil;
import com.w.wshare.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PayList extends Entity {

	private final static String TAG = null;	

	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by parse, in the order the records appear in the XML; setPaylist swaps in the
	 * caller's list object.
	 */
	private List<Pay> payList = new ArrayList<Pay>();

	/**
	 * Stays 0.0 unless a "Sum" element is found and its text converts without throwing.
	 */
	public double sum = 0.0;

	public List<Pay> getPaylist() {
		return payList;
	}

	public double getSum() {
		return sum;
	}

	public void setPaylist(List<Pay> resultlist) {
		this.payList = resultlist;
	}

	/**
	 * One pass over the events with a single open Pay at a time; for example,
	 * <PayList><Id>5</Id><Coin>2.5</Coin></PayList> yields one Pay with id 5 and coin 2.5, and the
	 * other fields keep their defaults.
	 */
	public static PayList parse(InputStream inputStream) throws IOException, AppException {
		PayList payList = new PayList();
		Pay pay = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, so tag is only used inside the two
				// tag cases below.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("PayList")) {
						// Tag names are matched case-insensitively, so "paylist" also opens a
						// record.
						pay = new Pay();
					}
					else if (tag.equalsIgnoreCase("Sum")) {
						try {
							payList.sum = StringUtil.toDouble(xmlParser.nextText());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (pay != null) {
						if (tag.equalsIgnoreCase("Id")) {
							pay.id = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Uid")) {
							pay.uid = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Tid")) {
							pay.tid = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Coin")) {
							try {
								// A conversion failure is printed and swallowed, so coin keeps its
								// earlier value instead of aborting the whole parse.
								pay.coin = StringUtil.toDouble(xmlParser.nextText());
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (tag.equalsIgnoreCase("Status")) {
							pay.status = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("CreateTime")) {
							pay.createTime = StringUtil.toInt(xmlParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check keeps a stray closing tag from adding an empty entry;
					// resetting pay makes later child tags ignored until the next record opens.
					if (tag.equalsIgnoreCase("PayList") && pay != null) {
						payList.getPaylist().add(pay);
						pay = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		}
		finally {
			inputStream.close();
		}
		return payList;
	}

	public static class Pay implements Serializable {
		public int id;
		public int uid;
		public int tid;
		public double coin;
		public int status;
		public int createTime = 0;

		public int getID() {
			return id;
		}

		public void setID(int id) {
			this.id = id;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public int getTid() {
			return this.tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

		public double getCoin() {
			return this.coin;
		}

		public void setCoin(double coin) {
			this.coin = coin;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(int createTime) {
			this.createTime = createTime;
		}
	}

}
