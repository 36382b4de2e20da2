/*
 * Parses a generic server reply: a numeric code, a message, and an ordered list of single-entry
 * key/value maps taken from the children of a Params element. parse returns null unless a "Result"
 * start tag is seen. Fields are filled only after that tag, and a Params child is captured only
 * while inside Params. OK treats any positive code as success.
 */
package com.w.wshare.bean;

import android.util.Xml;

import com.w.common.util.StringUtil;
import com.w.wshare.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Result extends Base {

	private int code = 0;	
	private String message = "";	
	/**
	 * Each map holds exactly one entry from parse, so a repeated key appears as separate maps
	 * rather than overwriting.
	 */
	private List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();	


	public Result() {
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setErrorCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	// Returns the last value stored under the given key, or null
	public String getParams(String param) {
		String p = null;
		// Scans the whole list without stopping early, so a later map with the same key replaces
		// an earlier match.
		int i = 0;
		while(i < params.size()){
			if(params.get(i).containsKey(param)){
				p = params.get(i).get(param);
			}
			i++;
		}
		return p;
	}
	public List<HashMap<String, String>> getParams() {
		return params;
	}


	public void setParams(List<HashMap<String, String>> params) {
		this.params = params;
	}

	@Override
	public String toString() {
		String msg = String.format("RESULT: CODE:%d,MSG:%s", code, message);
		return msg;
	}


	/**
	 * Zero, the default, and any negative code, including the -1 fallback from parse, count as
	 * failure.
	 */
	public boolean OK() {
		return this.code > 0;
	}

	public static Result parse(InputStream stream) throws IOException, AppException {
		// Stays null if the document has no Result element, so callers must check for null.
		Result res = null;
		boolean paramFlag = false;
		XmlPullParser xmlParser = Xml.newPullParser();

		
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("Result")) {
						res = new Result();
					}
					else if (res != null) {
						if (tag.equalsIgnoreCase("Code")) {
							// -1 is passed as the fallback for non-numeric code text.
							res.code = StringUtil.toInt(xmlParser.nextText(), -1);
						}
						else if (tag.equalsIgnoreCase("Message")) {
							res.message = xmlParser.nextText().trim();
						}
						else if (tag.equalsIgnoreCase("Params")) {
							// Sets the flag so that sibling tags after Code and Message are
							// captured only while inside Params.
							paramFlag = true;
						}
						else if (paramFlag) {
							// Any tag name is accepted as a key; for example,
							// <Params><Token>ab</Token></Params> adds the map {Token=ab}.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(tag, xmlParser.nextText());
							res.params.add(map);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					 // Cleared on the closing tag so later elements are not treated as parameters.
					 if (tag.equalsIgnoreCase("Params")) {
                         paramFlag = false;
					 }
					break;
				}
				evtType = xmlParser.next();
			}
		}
		catch (XmlPullParserException e) {
			throw AppException.xml(e);
		}
		finally {
			stream.close();
		}
		return res;
	}


}
