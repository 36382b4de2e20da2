/*
 * Reads the account fields of a sign-in, sign-up or verify reply from XML into a User. parse walks
 * the document with a pull parser and collects child tags only between the start and end of the
 * element named by Profile.NODE_USER. It closes the stream on every exit and rethrows XML errors
 * as AppException. parse never fills validate; it is set through setValidate.
 */
package com.w.wshare.bean;

import android.util.Xml;

import com.w.common.util.StringUtil;
import com.w.wshare.AppException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The account in a sign-in, sign-up or verify reply; validate is that reply's Result.
 */
public class User extends Entity {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String sid = "";
	private String name = "";
	private String email = "";
	private String mobile = "";
	private String avatar = "";
	private String gender = "";
	private int age;
	private double coin;
	private Result validate;

	public User() {
	}

	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getSid() { return sid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public void setGender(String gender) { this.gender = gender; }
	public void setAge(int age) { this.age = age; }
	public double getCoin() { return coin; }
	public Result getValidate() { return validate; }
	public void setValidate(Result validate) { this.validate = validate; }

	/**
	 * Reads the fields of the User element; the Result beside it is read by Result.parse.
	 */
	public static User parse(InputStream stream) throws IOException, AppException {
		User user = new User();
		// The flag limits collection to the user element, so a tag such as Uid elsewhere in the
		// reply cannot overwrite the account.
		boolean inUser = false;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// tag is null for text events; both branches test the event type first, so it is
				// only used on tag events.
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					// Matching is case-insensitive, as it is for the field tags below.
					if (tag.equalsIgnoreCase(Profile.NODE_USER)) {
						inUser = true;
					} else if (inUser) {
						if (tag.equalsIgnoreCase("Uid")) {
							user.uid = StringUtil.toInt(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("Sid")) {
							user.sid = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("UserName")) {
							user.name = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Email")) {
							user.email = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Mobile")) {
							user.mobile = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Avatar")) {
							user.avatar = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Coin")) {
							// If the conversion throws NumberFormatException, coin keeps 0 and the
							// rest of the document is still read.
							try {
								user.coin = StringUtil.toDouble(xmlParser.nextText());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (evtType == XmlPullParser.END_TAG && tag.equalsIgnoreCase(Profile.NODE_USER)) {
					// Tags after the user element closes are ignored again.
					inUser = false;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return user;
	}
}
