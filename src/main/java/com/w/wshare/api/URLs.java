/*
 * Holds the app's server endpoints as compile-time strings, each built by concatenating a scheme,
 * a host and a path. A few endpoints sit on HOST, and most sit on NET_HOST through NET_API_HOST.
 * Several passport endpoints also have an HTTPS twin. The class is also a small bean holding an
 * object id, key and type, which parseURL creates for links on the site's own domain. parseURL
 * first normalizes its input with formatURL, parses the result with java.net.URL, and returns an
 * object only when the host contains URL_HOST.
 */
package com.w.wshare.api;

import com.w.common.util.StringUtil;

import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 封装URL地址对象
 * 
 */
public class URLs implements Serializable
{
	/*
	网络分享
	*/
	public final static String HOST = "api.cloud-service.example";
	
	/*
	WAPI
	*/
	public final static String NET_HOST = "api.hotspot-site.example";
	
	/**
	 * Path separator used both when building endpoints and when cutting a path in parseObjId.
	 */
	private final static String URL_SPLITTER = "/";
	private final static String URL_UNDERLINE = "_";

	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";

	public final static String NOTICE_CLEAR =  HTTP + HOST + "/action/api/notice_clear";
	public final static String USER_NOTICE =  HTTP + HOST + "/action/api/user_notice";
	public static final String SERVICE_LIST = HTTP + HOST + "/?app=goods&act=getlist";
	
	/**
	 * WAPI
	 */
	public final static String NET_API_HOST = HTTP + NET_HOST + URL_SPLITTER;
	
	public final static String NET_API_RES = NET_API_HOST + "res" + URL_SPLITTER;
	
	public final static String PROFILE_DETAIL = NET_API_HOST + "profile";	
	public final static String VERIFY_HTTP = NET_API_HOST + "passport/verify";
	public final static String MY_LINK_LIST = NET_API_HOST + "profile/getwifi";
	public final static String PROFILE_CHECKOUT = NET_API_HOST + "profile/checkout";
	public final static String PROFILE_NET_VERIFY = NET_API_HOST + "net/verify";
	public final static String PROFILE_ORDER_CREATE = NET_API_HOST + "order/add";
	public final static String PROFILE_PAY_LIST = NET_API_HOST + "profile/getpaylist";
	public final static String PROFILE_MESSAGE_LIST = NET_API_HOST + "message";
	public final static String PROFILE_MESSAGE_READ = NET_API_HOST + "message/read";
	public final static String PROFILE_SERVICE_LIST = NET_API_HOST + "notice/syslist";
	public final static String PROFILE_SERVICE_READ = NET_API_HOST + "notice/sysread";
	public final static String PROFILE_NET_RATING = NET_API_HOST + "profile/rating";
	public final static String PROFILE_NET_UPDATE = NET_API_HOST + "profile/setwifi";
	public final static String PROFILE_NET_DEL = NET_API_HOST + "net/del";
	public final static String PROFILE_NET_UPDATE_STATUS = NET_API_HOST + "net/updatestatus";
    public final static String LINK_LIST = NET_API_HOST + "discover/sync";
    public final static String LINK_LIST_BY_LOCATION = NET_API_HOST + "discover/getlistbylocation";
    public final static String PASSPORT_MOBILE_HTTP = NET_API_HOST + "passport/verifymobile";
	public final static String PROFILE_MOBILE_HTTP = NET_API_HOST + "profile/updatemobile";
	public final static String PROFILE_NAME_UPDATE = NET_API_HOST + "profile/setname";
	public final static String PROFILE_NET_REPORT = NET_API_HOST + "net/report";
	public final static String PROFILE_COIN_UPDATE = NET_API_HOST + "profile/updatecoin";
	public final static String PROFILE_FEEDBACK_CREATE = NET_API_HOST + "system/feedback";
	public final static String PROFILE_AVATAR_UPDATE = NET_API_HOST + "profile/updateavatar";
	
	public final static String LOGIN_HTTP = NET_API_HOST + "passport/login";
	/**
	 * The HTTPS variants rebuild the base instead of reusing NET_API_HOST, because that base is
	 * fixed to plain HTTP.
	 */
	public final static String LOGIN_HTTPS = HTTPS + NET_HOST + URL_SPLITTER + "passport/login";
	public final static String LOGOUT_HTTP = NET_API_HOST + "passport/logout";
	public final static String LOGOUT_HTTPS = HTTPS + NET_HOST + URL_SPLITTER + "passport/logout";
	public final static String REGISTER_HTTP = NET_API_HOST + "passport/reg";
	public final static String REGISTER_HTTPS = HTTPS + NET_HOST + URL_SPLITTER + "passport/reg";
	public final static String PASSPORT_PASSWD_HTTP = NET_API_HOST + "passport/passwd";
	public final static String PASSPORT_PASSWD_HTTPS = HTTPS + NET_HOST + URL_SPLITTER + "passport/passwd";
	
    public final static String ALIPAY_ORDER_RESPONSE = "http://api.hotspot-site.example/alipay/response";

    private static final String URL_API_HOST = "http://api.cloud-service.example/"; //api host

    /**
     * Domain matched by substring in parseURL; the www and my variants below are checked against
     * the whole normalized URL.
     */
    private final static String URL_HOST = "hotspot-site.example";
    private final static String URL_WWW_HOST = "www." + URL_HOST;
    private final static String URL_MY_HOST = "my." + URL_HOST;
   
    //版本升级地址
    public static final String URL_DOWNLOAD = "http://m." + URL_HOST + URL_SPLITTER + "download" + URL_SPLITTER + "api" + URL_SPLITTER;
    
    /**
	 * 对象ID
	 */
	private int objId;
	
	/**
	 * 对象KEY
	 */
	private String objKey = "";
	
	/**
	 * 对象类型
	 */
	private int objType;

	public int getObjId()
	{
		return objId;
	}

	public void setObjId(int objId)
	{
		this.objId = objId;
	}

	public String getObjKey()
	{
		return objKey;
	}

	public void setObjKey(String objKey)
	{
		this.objKey = objKey;
	}

	public int getObjType()
	{
		return objType;
	}

	public void setObjType(int objType)
	{
		this.objType = objType;
	}
	
	public final static URLs parseURL(String url)
	{
		if(StringUtil.isEmpty(url))
			return null;
		
		URLs urls = null;
		String value = formatURL(url);
		try
		{
			URL u = new URL(value);
			String host = u.getHost();
			// The check uses contains rather than equals, so any host that includes the domain
			// string, subdomains among them, is accepted.
			if(host.contains(URL_HOST))
			{//如果是该站域名
				urls = new URLs();
				if(value.contains(URL_WWW_HOST))
				{
				}
				else if(value.contains(URL_MY_HOST))
				{
				}				
			}			
		}
		catch(Exception e)
		{
			// Any failure, such as a MalformedURLException from new URL, is swallowed here and
			// becomes a null result.
			e.printStackTrace();
			urls = null;
		}
		return urls;
	}
	
	/**
	 * Returns the text after the first occurrence of ptype, cut at the next slash. Example: v
	 * a/user/42/x with ptype user/ gives 42/x, then 42. If ptype is absent, indexOf gives -1, so
	 * the substring starts at ptype.length() - 1.
	 */
	private final static String parseObjId(String v, String ptype)
	{
		int s = v.indexOf(ptype) + ptype.length();
		v = v.substring(s);
		if(v.contains(URL_SPLITTER))
			v = v.split(URL_SPLITTER)[0];
		return v;
	}
	
	/**
	 * Percent-decodes first, then takes the text after ptype and drops any query string. Example:
	 * k/ab%20c?x=1 with ptype k/ decodes to k/ab c?x=1 and yields ab c. The question mark is
	 * escaped because split takes a regex.
	 */
	private final static String parseObjKey(String v, String ptype)
	{
		v = URLDecoder.decode(v);
		int s = v.indexOf(ptype) + ptype.length();
		v = v.substring(s);
		if(v.contains("?"))
			v = v.split("\\?")[0];
		
		return v;
	}
	
	/**
	 * Input that already starts with HTTP or HTTPS is returned unchanged. Anything else is
	 * form-encoded and then prefixed with HTTP, so characters such as a slash or a space become
	 * percent escapes inside what URL then parses as the host.
	 */
	private final static String formatURL(String url)
	{
		if(!url.startsWith(HTTP) && !url.startsWith(HTTPS))
			url = HTTP + URLEncoder.encode(url);
		
		return url;
		
	}
	
}
