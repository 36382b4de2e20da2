/*
 * Builds a user profile from one XML response that can hold a user block, a notice-count block and
 * any number of network entries. parse keeps one pending User, Notice and Link at a time. Each is
 * created on its opening tag, filled by the child tags while it is pending, and stored on the
 * Profile at its closing tag. Users go in through setUser, notices through setNotice, and links
 * are appended to the link list. The user id and name are also copied onto the Profile itself, and
 * a Coin tag sets the profile's balance wherever it appears. The stream is closed in every case.
 */
package com.w.wshare.bean;

import android.util.Xml;

import com.w.common.util.StringUtil;
import com.w.wshare.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Profile extends Entity {

	private final static String TAG = null;

	/**
	 * Element names that parse compares case-insensitively; some names, such as Uid and Avatar,
	 * are shared between the user and network groups.
	 */
	public static final String NODE_USER = "User";
	public static final String NODE_USER_ID = "Uid";
	public static final String NODE_USER_NAME = "UserName";
	public static final String NODE_USER_EMAIL = "Email";
	public static final String NODE_USER_MOBILE = "Mobile";
	public static final String NODE_USER_AVATAR = "Avatar";
	public static final String NODE_USER_GENDER = "Gender";
	public static final String NODE_USER_AGE = "Age";
	public static final String NODE_USER_COIN = "Coin";

	public static final String NODE_NOTICE = "Notice";
	public static final String NODE_NOTICE_SYSCOUNT = "SysCount";
	public static final String NODE_NOTICE_MSGCOUNT = "MsgCount";
	public static final String NODE_NOTICE_PAYCOUNT = "PayCount";
	public static final String NODE_NOTICE_NEWFANSCOUNT = "NewFansCount";

	public static final String NODE_NET = "NetList";
	public static final String NODE_NET_ID = "Id";
	public static final String NODE_NET_UID = "Uid";
	public static final String NODE_NET_AVATAR = "Avatar";
	public static final String NODE_NET_SSID = "Ssid";
	public static final String NODE_NET_BSSID = "Bssid";
	public static final String NODE_NET_ENCRYPT = "Encrypt";
	public static final String NODE_NET_PASSWD = "Passwd";
	public static final String NODE_NET_STATUS = "Status";
	public static final String NODE_NET_DATE = "Dateline";

	/**
	 * uid and name mirror the parsed user's id and name; they are set at the same time as the User
	 * fields, not derived later.
	 */
	private int uid = 0;
	private double coin = 0.0;
	private String name = "";
	private int type = 0;
	private String typeText = "个人";
	/**
	 * Starts empty and gains one Link per closed network element, in document order.
	 */
	private List<Link> link = new ArrayList<Link>();
	/**
	 * Non-null defaults mean getUser and getNotice return empty objects when the XML has no such
	 * block.
	 */
	private User user = new User();
	private Notice notice = new Notice();

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUid() {
		return this.uid;
	}

	public void setCoin(double coin) {
		this.coin = coin;
	}

	public double getCoin() {
		return this.coin;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}

	public String getTypeText() {
		return this.typeText;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return this.user;
	}

	@Override
	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	@Override
	public Notice getNotice() {
		return this.notice;
	}

	public void setLink(List<Link> link) {
		this.link = link;
	}

	public List<Link> getLink() {
		return this.link;
	}

	/**
	 * Each START_TAG passes through three independent checks: user, then Coin, then notice, then
	 * link. A pending object only receives child tags while it is open. For example,
	 * <User><Uid>7</Uid></User> sets both profile uid and user uid to 7 and stores that User.
	 */
	public static Profile parse(InputStream inputStream) throws IOException, AppException {
		Profile profile = new Profile();
		User user = null;
		Notice notice = null;
		Link link = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// null for non-tag events; it is only dereferenced in the tag cases.
				String tag = xmlParser.getName();
				int iTemp;
				String sTemp;
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase(NODE_USER)) {
						user = new User();
					}
					else if (user != null) {
						if (tag.equalsIgnoreCase(NODE_USER_ID)) {
							// The second argument 0 is passed as the fallback for text that isn't
							// a number.
							iTemp = StringUtil.toInt(xmlParser.nextText(), 0);
							profile.setUid(iTemp);
							user.setUid(iTemp);
						}
						else if (tag.equalsIgnoreCase(NODE_USER_NAME)) {
							sTemp = xmlParser.nextText();
							profile.setName(sTemp);
							user.setName(sTemp);
						}
						else if (tag.equalsIgnoreCase(NODE_USER_EMAIL)) {
							user.setEmail(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_USER_MOBILE)) {
							user.setMobile(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_USER_AVATAR)) {
							user.setAvatar(xmlParser.nextText());
						}						
						else if (tag.equalsIgnoreCase(NODE_USER_GENDER)) {
							user.setGender(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_USER_AGE)) {
							user.setAge(StringUtil.toInt(xmlParser.nextText()));
						}
					}
					// Checked outside the user block, so a Coin tag is read whether or not a User
					// is pending; a conversion exception is printed and the coin stays 0.0.
					if (tag.equalsIgnoreCase(NODE_USER_COIN)) {
						try {
							profile.setCoin(StringUtil.toDouble(xmlParser.nextText()));
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Not an else branch of the user checks, so the notice and link groups are
					// tested on every start tag.
					if (tag.equalsIgnoreCase(NODE_NOTICE)) {
						notice = new Notice();
					}
					else if (notice != null) {
						if (tag.equalsIgnoreCase(NODE_NOTICE_SYSCOUNT)) {
							notice.setSysCount(StringUtil.toInt(xmlParser.nextText()));
						}
						else if (tag.equalsIgnoreCase(NODE_NOTICE_MSGCOUNT)) {
							notice.setMsgCount(StringUtil.toInt(xmlParser.nextText()));
						}
						else if (tag.equalsIgnoreCase(NODE_NOTICE_PAYCOUNT)) {
							notice.setPayCount(StringUtil.toInt(xmlParser.nextText()));
						}
						else if (tag.equalsIgnoreCase(NODE_NOTICE_NEWFANSCOUNT)) {
							notice.setNewFansCount(StringUtil.toInt(xmlParser.nextText()));
						}
					}
					if (tag.equalsIgnoreCase(NODE_NET)) {
						link = new Link();
					}
					else if (link != null) {
						if (tag.equalsIgnoreCase(NODE_NET_ID)) {
							link.setID(StringUtil.toInt(xmlParser.nextText()));
						}
						else if (tag.equalsIgnoreCase(NODE_NET_UID)) {
							link.setUid(StringUtil.toInt(xmlParser.nextText()));
						}
						else if (tag.equalsIgnoreCase(NODE_NET_AVATAR)) {
							link.setAvatar(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_NET_SSID)) {
							link.setSSID(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_NET_BSSID)) {
							link.setBSSID(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_NET_ENCRYPT)) {
							link.setCapabilities(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_NET_PASSWD)) {
							link.setPasswd(xmlParser.nextText());
						}
						else if (tag.equalsIgnoreCase(NODE_NET_STATUS)) {
							link.setStatus(StringUtil.toInt(xmlParser.nextText()));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Each group is stored only if it was opened, and its local is cleared so
					// later child tags stop filling it.
					if (tag.equalsIgnoreCase(NODE_USER) && user != null) {
						profile.setUser(user);
						user = null;
					}
					if (tag.equalsIgnoreCase(NODE_NET) && link != null) {
						profile.getLink().add(link);
						link = null;
					}
					if (tag.equalsIgnoreCase(NODE_NOTICE) && notice != null) {
						profile.setNotice(notice);
						notice = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}
		catch (XmlPullParserException e) {
			// Parser errors are rethrown wrapped through AppException.xml; the finally block still
			// closes the stream first.
			throw AppException.xml(e);
		}
		finally {
			inputStream.close();
		}
		return profile;
	}

}
