/*
 * Parses an XML stream into a list of Contacter records with a pull parser, one record per List
 * element. The loop keeps the record under construction in a local variable. A List start tag
 * creates it, and child tags fill it while it is non-null. The matching List end tag appends it
 * and clears the local. The Avatar tag is stored through setPicture into the avatar field.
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

public class ContactList extends Entity
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = null;
	
	private List<Contacter> contacters = new ArrayList<>();
	
	public List<Contacter> getContactlist(){ 
		return contacters;
	}
	public void setFeedlist(List<Contacter> resultlist){ 
		this.contacters=resultlist;
	}
	
    public static final int TYPE_FOLLOWER = 1;
	public static final int TYPE_FANS = 0;
	
	/**
	 * 解析FANS列表
	 * @param inputStream xml数据流
	 * @throws IOException 
	 * @throws AppException
	 */
	public static ContactList parse(InputStream inputStream) throws IOException, AppException 
	{
		Contacter contacter = null;
		ContactList contactList = new ContactList();
		XmlPullParser xmlParser = Xml.newPullParser();
		try 
		{
		    xmlParser.setInput(inputStream, "UTF-8");
		    int evtType = xmlParser.getEventType();
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) 
			{
				// getName is null for text events, but only the START_TAG and END_TAG branches
				// call equalsIgnoreCase on it, so that null is never dereferenced.
				tag = xmlParser.getName();
				
				switch (evtType) 
				{
					case XmlPullParser.START_TAG:
						// Tag matching ignores case, and a second List start tag before an end tag
						// replaces the record in progress without adding it.
						if(tag.equalsIgnoreCase("List")){
							contacter = new Contacter();
						}
						// Child tags outside any List element are ignored because contacter is
						// null there.
						if(contacter!=null){
							if(tag.equalsIgnoreCase("Name")){
								// nextText consumes the element through its end tag, so the
								// END_TAG branch never sees these children.
								contacter.setName(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("Sign")){
								contacter.setSign(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("Avatar")){
								contacter.setPicture(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("Gender")){
								contacter.setGender(StringUtil.toInt(xmlParser.nextText()));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if(tag.equalsIgnoreCase("List") && contacter!=null){
							contactList.getContactlist().add(contacter);
							contacter = null;
						}
						break;
				}
				evtType = xmlParser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Malformed XML is rethrown wrapped by AppException.xml, and any records parsed so far
			// are discarded.
			throw AppException.xml(e);
		} finally {
			// The stream is closed here on success and failure alike, so callers must not reuse
			// it.
			if (inputStream != null)
				inputStream.close();
		}
		return contactList;
	}
	
	public static class Contacter implements Serializable
	{
		private String name;//用户昵称
		private String sign;//签名
		private int gender;//性别
		private int userid;
		private String storeLogo;//用户logo
		private String avatar;

		public int getUserid() {
			return userid;
		}
		
		public void setUserid(int userid){
			this.userid = userid;
		}
		
		public String getName(){
			return this.name;
		}
		
		public void setName(String name){
			this.name = name;
		}
		public String getSign(){
			return this.sign;
		}
		
		public void setSign(String sign){
			this.sign = sign;
		}
		
		public int getGender(){
			return this.gender;
		}
		
		public void setGender(int gender){
			this.gender = gender;
		}
		
		public String getAvatar(){
			return this.avatar;
		}
		
		public void setPicture(String avatar){
			this.avatar = avatar;
		}
		
	}	
	
	
	
}
