/*
 * Holds the process-wide state that screens and the link service share through public fields, and
 * turns server calls into beans through ApiClient.fetch with each bean's parser. Small values live
 * in the private "config" preferences, the cookie among them. Whole objects are serialized to
 * private files by key; getProfile and the favourite list read them back. match compares the scan
 * with the server on its own thread and answers through a Handler. startCharge runs a
 * once-a-minute timer whose chargeMinute reads link and writes isCharge, time and coin.
 */
package com.w.wshare;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.api.ApiClient;
import com.w.wshare.api.LinkService;
import com.w.wshare.api.URLs;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.bean.MessageList;
import com.w.wshare.bean.PayList;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.Result;
import com.w.wshare.bean.ServiceFeedList;
import com.w.wshare.bean.ServiceList;
import com.w.wshare.bean.User;
import com.w.wshare.ui.R;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: the signed-in user, the current link, the service's binder, and the calls that
 * read the server into beans.
 */
public class AppContext extends Application {

	public static int noticeCount = 0;

	public LinkService linkService;
	public boolean isBinded;
	public boolean isCharge;
	public boolean isLinking;
	public boolean isListLinking;
	public boolean isRentLinking;
	public boolean isMapLinking;
	public boolean isNoticed;
	public boolean isUpdate;
	public boolean isUpdateProfile;
	public int versionRule;
	/**
	 * The link the phone is joined to; chargeMinute reads it from the timer thread.
	 */
	public Link link;
	public Profile profile;
	public int loginUid;
	public String loginName = "";
	public String sid = "";
	/**
	 * Coin balance, replaced by the server's figure after each successful charge.
	 */
	public double coin;
	/**
	 * Minutes counted by chargeMinute while joined; it decides when the next hourly charge falls
	 * due.
	 */
	public long time;

	/**
	 * Non-null once startCharge has run; this class never clears it, so the timer starts at most
	 * once per process.
	 */
	private Timer chargeTimer;

	public static boolean isServiceRunning(Context ctx, String serviceClassName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks through at most 100 running services and compares full class names.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(100)) {
			if (info.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	private SharedPreferences config() {
		return getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return config().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so a cookie stored by ApiClient is on disk before the reply
		// is read.
		config().edit().putString(key, value).commit();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Ends the session on this device: the cookie is dropped, so no later profile fetch signs in.
	 */
	public void Logout() {
		config().edit().remove("cookie").commit();
		// The login fields stay as they are; cleanLoginInfo clears those.
		this.profile = null;
	}

	public void cleanLoginInfo() {
		this.loginUid = 0;
		this.loginName = "";
		this.sid = "";
		this.coin = 0;
	}

	public void saveLoginInfo(User user) {
		this.loginUid = user.getUid();
		this.loginName = user.getName();
		this.sid = user.getSid();
		this.coin = user.getCoin();
	}

	/** A sign-in reply holds the User and, beside it, the Result. */
	private User user(String url, Object... params) throws AppException {
		return ApiClient.fetch(this, in -> {
			// Marking with the largest limit lets the reply be read twice: once for the User and,
			// after reset, again for the Result. This needs a stream that supports mark, as the
			// in-memory stream from ApiClient does.
			in.mark(Integer.MAX_VALUE);
			User user = User.parse(in);
			in.reset();
			user.setValidate(Result.parse(in));
			return user;
		}, url, params);
	}

	public User login(String account, String password) throws AppException {
		return user(URLs.LOGIN_HTTP, "account", account, "passwd", password);
	}

	public User register(String mobile, String name, String password) throws AppException {
		return user(URLs.REGISTER_HTTP, "account", mobile, "username", name, "passwd", password);
	}

	public User verify(String openUid, String token, int type) throws AppException {
		return user(URLs.VERIFY_HTTP, "fuid", openUid, "token", token, "ftype", type);
	}

	/**
	 * Without refresh, the copy saved as "profile_" + uid serves when there is one.
	 */
	public Profile getProfile(boolean refresh) throws AppException {
		if (!refresh) {
			// The file key follows loginUid, so one user's saved profile never serves another; a
			// fetched profile is not saved here.
			Object saved = readObject("profile_" + loginUid);
			if (saved instanceof Profile) {
				return (Profile) saved;
			}
		}
		return ApiClient.fetch(this, Profile::parse, URLs.PROFILE_DETAIL);
	}

	public LinkList getLinkList(String[] bssids, boolean refresh) throws AppException {
		// The scanned BSSIDs go up as one comma-separated parameter, e.g. {"a","b"} as "a,b".
		return ApiClient.fetch(this, LinkList::parse, URLs.LINK_LIST, "bssid", String.join(",", bssids));
	}

	/**
	 * The shared hotspots the server knows around a place, nearest first.
	 */
	public LinkList getLinkListByLocation(double lat, double lon) throws AppException {
		return ApiClient.fetch(this, LinkList::parse, URLs.LINK_LIST_BY_LOCATION, "lat", lat, "lon", lon);
	}

	public LinkList getMyLinkList(boolean refresh, int arg) throws AppException {
		return ApiClient.fetch(this, LinkList::parse, URLs.MY_LINK_LIST);
	}

	public PayList getPayList(boolean refresh, int start, int offset, int type) throws AppException {
		return ApiClient.fetch(this, PayList::parse, URLs.PROFILE_PAY_LIST, "start", start, "offset", offset, "type", type);
	}

	public MessageList getMessageList(boolean refresh, int start, int offset) throws AppException {
		return ApiClient.fetch(this, MessageList::parse, URLs.PROFILE_MESSAGE_LIST, "start", start, "offset", offset);
	}

	public ServiceFeedList getServiceFeedList(boolean refresh, int type, int start, int offset) throws AppException {
		return ApiClient.fetch(this, ServiceFeedList::parse, URLs.PROFILE_SERVICE_LIST, "type", type, "start", start, "offset", offset);
	}

	public ServiceList getServiceList(int type, int pageIndex, boolean refresh) throws AppException {
		// Type and page are appended to the address rather than the form body, and the appended
		// text starts with '&'.
		return ApiClient.fetch(this, ServiceList::parse, URLs.SERVICE_LIST + "&type=" + type + "&page=" + pageIndex);
	}

	/**
	 * The hotspots saved as favourites on this device.
	 */
	public LinkList getFavorite() throws AppException {
		Object saved = readObject("favorite");
		// A missing or unreadable file gives an empty list, so callers need not check for null.
		return saved instanceof LinkList ? (LinkList) saved : new LinkList();
	}

	public void delFavorite(String bssid) throws AppException {
		// Rewrites the whole favourite file with every link whose BSSID differs exactly, case
		// included; an unknown BSSID only saves the list again unchanged.
		LinkList favorite = getFavorite();
		List<Link> kept = new ArrayList<Link>();
		for (Link l : favorite.getLinklist()) {
			if (!l.getBSSID().equals(bssid)) {
				kept.add(l);
			}
		}
		favorite.setLinklist(kept);
		saveObject(favorite, "favorite");
	}

	/**
	 * Matches the scan against the server's shared hotspots on a worker thread and answers h with
	 * what = 17 and the Link: the one with this BSSID, or else the best candidate not skipped (a
	 * shared one first, then an open one, then a protected one). A Link whose SSID is "未知" means
	 * none.
	 * Mode 3 means the phone is already joined to that BSSID.
	 */
	public void match(final String bssid, final Handler h, final WFManager wf, final int mode) {
		match(bssid, h, wf, mode, new ArrayList<String>());
	}

	public void match(String bssid, Handler h, WFManager wf, List<String> skipBssids) {
		match(bssid, h, wf, 0, skipBssids);
	}

	private void match(final String bssid, final Handler h, final WFManager wf, final int mode,
			final List<String> skip) {
		new Thread() {
			public void run() {
				// A null scan becomes an empty list, and then the server is not asked at all.
				List<ScanResult> scan = wf.getScanResult();
				if (scan == null) {
					scan = new ArrayList<ScanResult>();
				}
				List<Link> server = new ArrayList<Link>();
				String[] bssids = new String[scan.size()];
				for (int i = 0; i < bssids.length; i++) {
					bssids[i] = scan.get(i).BSSID;
				}
				try {
					if (bssids.length > 0) {
						server = getLinkList(bssids, true).getLinklist();
					}
				} catch (AppException e) {
					// A server failure is only logged; matching goes on with an empty server list.
					e.printStackTrace();
				}
				Link found = null;
				for (Link l : LinkList.matcher(scan, server)) {
					// With a BSSID, the last matched link with that BSSID wins, whatever its type
					// or the skip list; without one, skipped BSSIDs and types above 2 are passed
					// over and better picks the winner.
					if (bssid != null) {
						if (bssid.equalsIgnoreCase(l.getBSSID())) {
							found = l;
						}
					} else if (!skip.contains(l.getBSSID()) && l.getType() <= 2 && better(l, found)) {
						found = l;
					}
				}
				// Only in mode 3 is a link built from the phone's own connection when the matcher
				// found none; the SSID loses the quotes the platform wraps it in.
				if (found == null && bssid != null && mode == 3) {
					WifiInfo info = wf.getCurrWifiInfo();
					found = new Link();
					found.setSSID(info.getSSID().replace("\"", ""));
					found.setBSSID(bssid);
					found.setLevel(info.getRssi());
				}
				// An empty Link stands for none; only a link found for a requested BSSID is
				// flagged as linked.
				if (found == null) {
					found = new Link();
				} else if (bssid != null) {
					found.setLinkStatus(true);
				}
				Message msg = new Message();
				msg.what = 17;
				msg.obj = found;
				// sendMessage queues the reply to the Handler's looper, so it arrives on that
				// Handler's thread, not this worker.
				h.sendMessage(msg);
			}
		}.start();
	}

	/** Shared before open before protected; then the stronger signal. */
	private static boolean better(Link l, Link found) {
		if (found == null) {
			return true;
		}
		if (l.getType() != found.getType()) {
			// RANK is indexed by type, lower winning: type 1 ranks 0, type 0 ranks 1, type 2 ranks
			// 2. So a type-0 link never replaces a type-1 one, whatever the signal.
			return RANK[l.getType()] < RANK[found.getType()];
		}
		// Same type: the higher level wins; e.g. -50 beats -70.
		return l.getLevel() > found.getLevel();
	}

	private static final int[] RANK = { 1, 0, 2 };

	public boolean saveObject(Serializable obj, String key) {
		// The key is the private file's name, and a save overwrites the previous file of that key.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private Serializable readObject(String key) {
		// Checking first keeps a missing file from being logged as an error; other failures, such
		// as unreadable content, are logged and give null.
		if (!getFileStreamPath(key).exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(key))) {
			return (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void saveUserFace(String fileName, Bitmap face) {
		try (OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// PNG is lossless and ignores the quality argument.
			face.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Result updatePortrait(File file) throws AppException {
		try {
			// The upload reply is read as a bare Result; an IOException from reading it becomes an
			// AppException.
			return Result.parse(ApiClient.httpUpload(this, URLs.PROFILE_AVATAR_UPDATE, "portrait", file));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/**
	 * A status-bar notice that opens MainActivity on the page item.
	 */
	@SuppressWarnings("deprecation")
	public void sendNotification(String item, String ticker, String title, String text) {
		Intent intent = new Intent().setClassName(this, "com.w.wshare.ui.MainActivity");
		intent.putExtra("item", item);
		// NEW_TASK is needed because the intent is started from the application context rather
		// than an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 there is one pending intent; FLAG_UPDATE_CURRENT replaces its item
		// extra with the newest one.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Notification id 0 is fixed, so each notice replaces the previous one.
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, n);
	}

	/**
	 * Turns mobile data on or off where the system still offers it to apps.
	 */
	public void setMobileDataEnabled(Context ctx, boolean enabled) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Called by reflection because the method is not part of the public API; where it is
			// missing or refused, the exception is only logged.
			cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts the minutes joined to the current link. On another user's shared hotspot, each hour
	 * begun costs fee/10 coins, paid to its owner through the server.
	 */
	public void startCharge() {
		// Later calls do nothing while the first timer runs.
		if (chargeTimer != null) {
			return;
		}
		// A daemon timer; first tick after one minute, then every minute.
		chargeTimer = new Timer(true);
		chargeTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				chargeMinute();
			}
		}, 60000, 60000);
	}

	void chargeMinute() {
		Link l = this.link;
		if (l == null || !l.getLinkStatus()) {
			// Not joined: charging stops, and time keeps its count.
			isCharge = false;
			return;
		}
		// Paid only on a type-1 link owned by someone else, with a user signed in and a positive
		// fee.
		boolean paid = l.getType() == 1 && loginUid > 0 && l.getUid() != loginUid && l.fee > 0;
		// Charges on the first paid minute, then whenever time is a multiple of 60; e.g. joined
		// from time 0, charges fall at 0, 60 and 120.
		if (paid && (!isCharge || time % 60 == 0)) {
			try {
				Result res = ApiClient.result(this, URLs.PROFILE_COIN_UPDATE, "id", l.getID(), "coin", l.fee / 10);
				if (res != null && res.OK()) {
					coin = StringUtil.toDouble(res.getParams("Coin"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Set only after the charge, so the first paid minute still sees isCharge false.
		isCharge = paid;
		time++;
	}
}
