/*
 * Parses a server XML reply into a ServiceList with a pull parser. A Service start tag opens a new
 * item, its child tags fill the item's fields, and the matching end tag appends it to the list.
 * The input stream is closed on every exit, and XML errors are rethrown as AppException.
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

/**
 * The shop's goods: one Service per Service element.
 */
public class ServiceList extends Entity {

	private static final long serialVersionUID = 1L;

	private List<Service> serviceList = new ArrayList<Service>();

	public List<Service> getServicelist() {
		return serviceList;
	}

	public static ServiceList parse(InputStream inputStream) throws IOException, AppException {
		ServiceList list = new ServiceList();
		// Stays null outside a Service element, so child tags such as Name that appear elsewhere
		// in the document are ignored.
		Service service = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but it is only dereferenced in the
				// two tag cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("Service")) {
						service = new Service();
					} else if (service != null) {
						if (tag.equalsIgnoreCase("Id")) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the next call to next moves past the whole field.
							service.id = StringUtil.toInt(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("Userid")) {
							service.userid = StringUtil.toInt(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("Name")) {
							service.name = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Price")) {
							service.price = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Picture")) {
							service.picture = xmlParser.nextText();
						} else if (tag.equalsIgnoreCase("Url")) {
							service.url = xmlParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The null check ignores a Service end tag that has no matching start.
					if (tag.equalsIgnoreCase("Service") && service != null) {
						list.serviceList.add(service);
						service = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return list;
	}

	public static class Service implements Serializable {

		private static final long serialVersionUID = 1L;

		int id;
		int userid;
		String name = "";
		/**
		 * Price is kept as text and is "0" when the reply has no Price element.
		 */
		String price = "0";
		String picture = "";
		String url = "";

		public int getId() { return id; }
		public int getUserid() { return userid; }
		public String getName() { return name; }
		public String getPrice() { return price; }
		public String getPicture() { return picture; }
		public String getUrl() { return url; }
	}
}
