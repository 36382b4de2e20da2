/*
 * Holds the app key, the redirect URL and a comma-separated permission scope as constants that any
 * class can reference through this interface.
 */
package com.w.wshare.bean;

public interface Constants
{
    /**
     * 应用的 APP_KEY
     */
    public final static String APP_KEY = "YOUR_APP_KEY";
	
	public final static String REDIRECT_URL = "http://m.hotspot-site.example/sina/response/";
	
	/**
	* 应用申请的权限
	*/
    public final static String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";

}
