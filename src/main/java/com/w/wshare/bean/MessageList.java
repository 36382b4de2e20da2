/*
 * Parses an XML message stream into MSG records, one per MessageList element, mapping child tags
 * to ids, text fields and times. The loop follows the same pattern as ContactList. A MessageList
 * start tag creates a record, and child values are set on it while it exists. The matching end tag
 * appends the record and clears it. MSG exposes its values both as public fields and through
 * accessors.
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

public class MessageList extends Entity
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = null;
	
	/**
	 * Initialized empty so that parse can add to it through the getter; setMessagelist replaces
	 * the reference itself.
	 */
	private List<MSG> messageList = new ArrayList<MSG>();
	
	public List<MSG> getMessagelist(){ 
		return messageList;
	}
	public void setMessagelist(List<MSG> resultlist){ 
		messageList=resultlist;
	}
	
	/**
	 * 解析消息列表
	 * 
	 * @param inputStream xml数据流
	 * @throws IOException 
	 * @throws AppException
	 */
	public static MessageList parse(InputStream inputStream) throws IOException, AppException 
	{
		MSG message = null;
		MessageList messageList = new MessageList();
		XmlPullParser xmlParser = Xml.newPullParser();
		try 
		{
		    xmlParser.setInput(inputStream, "UTF-8");
		    int evtType = xmlParser.getEventType();
			String tag;
			while (evtType != XmlPullParser.END_DOCUMENT) {
				tag = xmlParser.getName();
				
				switch (evtType) 
				{
					case XmlPullParser.START_TAG:
						// Each MessageList start tag begins a new record; an unfinished record is
						// dropped if another start tag of that name arrives before its end tag.
						if(tag.equalsIgnoreCase("MessageList")){
							message = new MSG();
						}
						if(message!=null){
							// Each recognized child is read with nextText, which also moves past
							// its end tag; unrecognized tags fall through, and their text events
							// are skipped by the switch.
							if(tag.equalsIgnoreCase("Id")){
								message.setID(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("Uid")){
								message.setUid(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("ToUid")){
								message.setToUid(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("Tid")){
								message.setTid(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("Title")){
								message.setTitle(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("Content")){
								message.setContent(xmlParser.nextText());
							}else if(tag.equalsIgnoreCase("Status")){
								message.setStatus(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("CreateTime")){
								// Times are stored as int values parsed from text, in the same way
								// as the ids.
								message.setCreateTime(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("ReadTime")){
								message.setReadTime(StringUtil.toInt(xmlParser.nextText()));
							}else if(tag.equalsIgnoreCase("DelTime")){
								message.setDelTime(StringUtil.toInt(xmlParser.nextText()));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only the end tag stores the record, so a document that ends before it
						// returns without that record.
						if(tag.equalsIgnoreCase("MessageList") && message!=null){
							messageList.getMessagelist().add(message);
							message = null;
						}
						break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// XML errors become an AppException, while I/O errors propagate as IOException through
			// the throws clause.
			throw AppException.xml(e);
		} finally {
			// The finally closes the caller's stream whether parsing succeeded or threw.
			if (inputStream != null)
				inputStream.close();
		}
		return messageList;
	}
	
	
	
	public static class MSG implements Serializable
	{
		/**
		 * The parser writes these fields only through the setters, although they are also public.
		 */
		public int id;
		
		public int uid;
		
		public int touid;
		
		public int tid;
		
		public String title = null;
		
		public String content = null;
		
		/**
		 * Numeric fields stay 0 and text fields stay null when the matching tag is absent from a
		 * record.
		 */
		public int status = 0;
		
		public int createTime = 0;
		
		public int readTime = 0;
		
		public int delTime = 0;
		
		public int getID(){
			return this.id;
		}
		
		public void setID(int id){
			this.id = id;
		}
		
		public int getUid(){
			return this.uid;
		}
		public void setUid(int uid){
			this.uid = uid;
		}
		public int getToUid(){
			return this.touid;
		}
		public void setToUid(int touid){
			this.touid = touid;
		}
		public int getTid(){
			return this.tid;
		}
		public void setTid(int tid){
			this.tid = tid;
		}
		public String getTitle(){
			return this.title;
		}
		public void setTitle(String title){
			this.title = title;
		}
		public String getContent(){
			return this.content;
		}
		public void setContent(String content){
			this.content = content;
		}
		public int getStatus(){
			return this.status;
		}
		public void setStatus(int status){
			this.status = status;
		}
		public int getCreateTime(){
			return this.createTime;
		}
		public void setCreateTime(int createTime){
			this.createTime = createTime;
		}
		public int getReadTime(){
			return this.readTime;
		}
		public void setReadTime(int readTime){
			this.readTime = readTime;
		}
		public int getDelTime(){
			return this.delTime;
		}
		public void setDelTime(int delTime){
			this.delTime = delTime;
		}
		
	}

}
