/*
 * Holds one Wi-Fi network as a Serializable bean that scan results, server lists and the
 * LinkService Binder all pass around. Besides plain accessors, it derives the encryption kind from
 * a scan capability string and a maker logo from the BSSID.
 */
package com.w.wshare.bean;

import com.w.wshare.ui.R;

import java.io.Serializable;

/**
 * One Wi-Fi network: what the scan saw of it and what the server knows of it.
 * type: 0 open, 1 shared, 2 protected, 3 and 4 carrier WLAN. linkType: 1 shared, 3 bound or
 * verified, 0 otherwise. level is the RSSI in dBm, 0 when the scan did not see it.
 */
public class Link implements Serializable {

	/**
	 * Link is serialized across the LinkService Binder, so both processes must agree on this value
	 * and on the class layout.
	 */
	private static final long serialVersionUID = 1L;

	int id;
	int uid;
	String avatar = "";
	String SSID = "未知";
	/**
	 * Public and empty by default; LinkListFragment matches it case-insensitively against scan
	 * BSSIDs, and getFid reads its first six hex digits.
	 */
	public String BSSID = "";
	String encrypt = "";
	String passwd = "";
	public int fee;
	double lat;
	double lon;
	String location = "";
	int like;
	int status;
	int verify;
	int auth;

	private int type;
	private int linkType;
	private int level;
	private int frequency;
	private int creator;
	private boolean linkStatus;
	private boolean favStatus;
	private String ip = "";
	private String netIp = "";
	private String md5 = "";

	public Link() {
	}

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public String getSSID() { return SSID; }
	public void setSSID(String ssid) { this.SSID = ssid; }
	public String getBSSID() { return BSSID; }
	public void setBSSID(String bssid) { this.BSSID = bssid; }
	public String getEncrypt() { return encrypt; }
	public void setEncrypt(String encrypt) { this.encrypt = encrypt; }
	public String getPasswd() { return passwd; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getLinkType() { return linkType; }
	public void setLinkType(int linkType) { this.linkType = linkType; }
	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public int getFrequency() { return frequency; }
	public void setFrequency(int frequency) { this.frequency = frequency; }
	public void setCreator(int creator) { this.creator = creator; }
	public int getFee() { return fee; }
	public void setFee(int fee) { this.fee = fee; }
	public int getLike() { return like; }
	public void setLike(int like) { this.like = like; }
	public int getAuth() { return auth; }
	public int getVerify() { return verify; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
	public boolean getLinkStatus() { return linkStatus; }
	public void setLinkStatus(boolean connected) { this.linkStatus = connected; }
	public boolean getFavStatus() { return favStatus; }
	public void setFavStatus(boolean fav) { this.favStatus = fav; }
	public String getIP() { return ip; }
	public void setIP(String ip) { this.ip = ip; }
	public void setNetIp(String ip) { this.netIp = ip; }
	public String getMD5() { return md5; }
	public void setMD5(String md5) { this.md5 = md5; }

	/**
	 * Derives the encryption from the scan's capability string: "WEP", "WPA" (any
	 * WPA, WPA2, WPA3 or SAE variant), or "" for an open network.
	 */
	public void setCapabilities(String capabilities) {
		// A null capability string counts as an open network; upper-casing makes the checks below
		// case-insensitive.
		String caps = capabilities == null ? "" : capabilities.toUpperCase();
		// WEP is tested first, so a string that names both WEP and WPA gives "WEP".
		if (caps.contains("WEP")) {
			this.encrypt = "WEP";
		} else if (caps.contains("WPA") || caps.contains("SAE") || caps.contains("PSK")) {
			this.encrypt = "WPA";
		} else {
			// For example, "[ESS]" matches none of the markers and leaves encrypt empty.
			this.encrypt = "";
		}
	}

	/**
	 * The drawable of the router maker's logo, found from the first six hex digits of the BSSID.
	 */
	public int getFid() {
		// For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", whose prefix "AABBCC" is looked
		// up next.
		String mac = BSSID == null ? "" : BSSID.replace(":", "").toUpperCase();
		// A BSSID with fewer than six hex digits skips the lookup and falls through to the default
		// logo.
		Integer factory = mac.length() >= 6 ? LinkList.MAC_FACTORY.get(mac.substring(0, 6)) : null;
		Integer logo = factory == null ? null : LinkList.LINK_AVATARS.get(factory);
		// Any miss, whether an unknown prefix or a prefix with no logo, gives logo_wifi_0.
		return logo == null ? R.drawable.logo_wifi_0 : logo;
	}
}
