/*
 * Converts an XML stream into a list of system feed items. parse treats each "SysList" element as
 * one Feed. It creates the Feed on the opening tag, fills its public fields from child elements
 * while it is open, and appends it to the list on the closing tag. Integer fields go through
 * StringUtil.toInt, and text fields take the element text as it is. The input stream is closed
 * whether parsing succeeds or throws.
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

public class ServiceFeedList extends Entity {

	private final static String TAG = null;	

	/**
	 * Holds Feeds in the order their closing tags were reached; setFeedlist replaces the list
	 * object itself.
	 */
	private List<Feed> feedList = new ArrayList<Feed>();
	private static final long serialVersionUID = 1L;

	public List<Feed> getFeedlist() {
		return feedList;
	}

	public void setFeedlist(List<Feed> resultlist) {
		this.feedList = resultlist;
	}

	/**
	 * Single pass with one pending Feed; for example,
	 * <SysList><Id>3</Id><Title>Hi</Title></SysList> yields one Feed with id 3 and title "Hi", and
	 * every other field keeps its default.
	 */
	public static ServiceFeedList parse(InputStream inputStream) throws IOException, AppException {
		ServiceFeedList feedList = new ServiceFeedList();
		Feed feed = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// null for text and document events, which is why it is only used in the tag
				// cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("SysList")) {
						feed = new Feed();
					}
					else if (feed != null) {
						if (tag.equalsIgnoreCase("Id")) {
							feed.id = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Uid")) {
							feed.uid = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("ToUid")) {
							feed.touid = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Tid")) {
							feed.tid = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("Avatar")) {
							// Text fields store nextText output without trimming or conversion.
							feed.avatar = xmlParser.nextText();
						}
						else if (tag.equalsIgnoreCase("Title")) {
							feed.title = xmlParser.nextText();
						}
						else if (tag.equalsIgnoreCase("Content")) {
							feed.content = xmlParser.nextText();
						}
						else if (tag.equalsIgnoreCase("Status")) {
							feed.status = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("CreateTime")) {
							feed.createTime = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("ReadTime")) {
							feed.readTime = StringUtil.toInt(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase("DelTime")) {
							feed.delTime = StringUtil.toInt(xmlParser.nextText());
						}					
					}
					break;
				case XmlPullParser.END_TAG:
					// Only a pending Feed is added, and clearing it stops later child tags from
					// changing an already stored item.
					if (tag.equalsIgnoreCase("SysList") && feed != null) {
						feedList.getFeedlist().add(feed);
						feed = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}
		catch (XmlPullParserException e) {
			// The trace is printed, then the exception is wrapped and rethrown; parse returns no
			// partial list on this path.
			e.printStackTrace();
			throw AppException.xml(e);
		}
		finally {
			inputStream.close();
		}
		return feedList;
	}

	/**
	 * A plain holder whose public fields are written directly by parse; the getters and setters
	 * only mirror those fields.
	 */
	public static class Feed implements Serializable {
		public int id;
		public int uid;
		public int touid;
		public int tid;
		/**
		 * The text fields stay null when their element is absent, and the time fields stay 0.
		 */
		public String avatar = null;
		public String title = null;
		public String content = null;
		public int status;
		public int createTime = 0;
		public int readTime = 0;
		public int delTime = 0;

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

		public int getToUid() {
			return touid;
		}

		public void setToUid(int touid) {
			this.touid = touid;
		}


		public int getTid() {
			return this.tid;
		}

		public void setTid(int tid) {
			this.tid = tid;
		}

		public String getAvatar() {
			return this.avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getTitle() {
			return this.title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return this.content;
		}

		public void setContent(String content) {
			this.content = content;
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
		
		public int getReadTime() {
			return this.readTime;
		}

		public void setReadTime(int readTime) {
			this.readTime = readTime;
		}
		
		public int getDelTime() {
			return this.delTime;
		}

		public void setDelTime(int delTime) {
			this.delTime = delTime;
		}
		

	}

}
