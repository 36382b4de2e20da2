/*
 * Keeps the shared AppContext in step with Wi-Fi events and with clients bound through
 * LinkService. onCreate and onBind load the profile, onBind also starts the native observer and
 * returns a binder that reads and writes AppContext fields directly. onStart schedules a
 * one-second UiTask and registers a Wi-Fi receiver; both hand their window work to the handler h,
 * so the AppWindowManager overlays are changed on the main thread. onDestroy kills the observer
 * process, may disconnect Wi-Fi, and stops the timer and receiver.
 */
package com.w.wshare;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.w.common.NativeWifi;
import com.w.common.WFManager;
import com.w.wshare.api.LinkService;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.Profile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppService extends Service {

	/**
	 * Custom message codes for h, kept clear of the WifiManager.WIFI_STATE_* values (0 to 4),
	 * which the receiver forwards as message codes themselves.
	 */
	private static final int WF_RSSI_CHANGED = 102;
	private static final int WF_NETWORK_OPEN = 103;
	private static final int WF_SUPPLICANT_CHANGED = 104;
	private static final int WF_NETWORK_CLOSE = 105;
	protected static final String TAG = null;
	/**
	 * Set from init in onBind; until then it is -1, and onDestroy only kills a positive pid.
	 */
	private int mObserverProcessPid = -1;
	static {
		System.loadLibrary("observer");
	}

	public Timer timer;
	/**
	 * Created while the service is constructed on the main thread, so every case runs there, which
	 * is why the receiver and UiTask post to it instead of touching windows.
	 */
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiManager.WIFI_STATE_DISABLED:
				closeNetwork();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				openNetwork();
				break;
			case WF_RSSI_CHANGED:
				updateRssi();
				break;
			case WF_NETWORK_OPEN:
				updateNetwork(1);
				break;
			case WF_NETWORK_CLOSE:
				updateNetwork(0);
				break;
			}

		};
	};

	public WFManager mWFManager;

	public BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				// the wifi state itself is used as the message code
				h.sendEmptyMessage(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED));
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				h.sendEmptyMessage(WF_RSSI_CHANGED);
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Connected posts an open message; only the DISCONNECTED state clears the link and
				// posts a close, so states such as CONNECTING or DISCONNECTING post nothing.
				if (info.isConnected()) {
					h.sendEmptyMessage(WF_NETWORK_OPEN);
				} else if (info.getState().equals(State.DISCONNECTED)) {
					appContext.link = null;
					h.sendEmptyMessage(WF_NETWORK_CLOSE);
				}
			}
		}
	};

	public AppContext appContext;

	/**
	 * Calls arrive on binder threads and act on the same AppContext fields that the receiver,
	 * handler and loadData use.
	 */
	public IBinder binder = new LinkService.Stub() {

		@Override
		public int getLoginUid() throws RemoteException {
			return appContext.loginUid;
		}

		@Override
		public long getTime() throws RemoteException {
			return appContext.time;
		}

		@Override
		public double getCoin() throws RemoteException {
			return appContext.coin;
		}

		@Override
		public String getCookie() throws RemoteException {
			return appContext.getProperty("cookie");
		}

		@Override
		public boolean getUpdateStatus() throws RemoteException {
			return appContext.isUpdate;
		}

		@Override
		public Link getLink() throws RemoteException {
			return appContext.link;
		}

		@Override
		public void cleanTime() throws RemoteException {
			appContext.time = 0;
		}

		@Override
		public void setCoin(double coin) throws RemoteException {
			appContext.coin = coin;
		}

		@Override
		public void setTime(long time) throws RemoteException {
			appContext.time = time;
		}

		@Override
		public void setUpdateStatus(boolean status) throws RemoteException {
			appContext.isUpdate = status;
		}

		@Override
		public boolean getChargeStatus() throws RemoteException {
			return appContext.isCharge;
		}

		@Override
		public void setChargeStatus(boolean status) throws RemoteException {
			appContext.isCharge = status;
		}

		@Override
		public void setLoginInfo(int uid, String sid, double coin,
				String userName) throws RemoteException {
			appContext.sid = sid;
			appContext.loginUid = uid;
			appContext.coin = coin;
			appContext.loginName = userName;
		}

		@Override
		public void setLinkType(int linkType) throws RemoteException {
			// A link cleared by a Wi-Fi disconnect makes this a no-op.
			if(appContext.link!=null){
				appContext.link.setLinkType(linkType);
			}
		}

		@Override
		public void sycLink(Link link) throws RemoteException {
			appContext.link = link;
		}

		@Override
		public void sycLogin(String cookie) throws RemoteException {
			// Stores the cookie first, then starts a background profile reload; the call returns
			// before that reload finishes.
			appContext.setProperty("cookie", cookie);
			loadData();
		}

		@Override
		public void sycLogout() throws RemoteException {
			appContext.Logout();
			appContext.cleanLoginInfo();
		}
	};

	/**
	 * Returns the current user's serial as a decimal string, e.g. serial 10 gives "10", via
	 * Process.myUserHandle and UserManager.getSerialNumberForUser; null when the user service is
	 * absent or any reflective step fails.
	 */
	private String getUserSerial() {
		Object userManager = getSystemService(Context.USER_SERVICE);
		if (userManager == null)
			return null;

		try {
			// use reflection to stay compatible with API < 17
			Method myUserHandleMethod = android.os.Process.class.getMethod(
					"myUserHandle", (Class<?>[]) null);
			Object myUserHandle = myUserHandleMethod.invoke(
					android.os.Process.class, (Object[]) null);
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser", myUserHandle.getClass());
			long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					myUserHandle);
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "", e);
		}
		return null;
	}

	/**
	 * Implemented in the observer library; it takes the user serial (or null) and the AppContext,
	 * and its result is kept as mObserverProcessPid.
	 */
	private native int init(String userSerial, AppContext appContext);

	@SuppressLint("NewApi")
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind reloads the profile, calls setNativeNetwork with 1 and starts the observer
		// before returning the shared binder.
		loadData();
		NativeWifi.setNativeNetwork(appContext, 1);
		// UserHandle and user serials exist only from API 17, so older devices pass null.
		if (Build.VERSION.SDK_INT < 17) {
			mObserverProcessPid = init(null, appContext);
		} else {
			String userSerial = getUserSerial();
			mObserverProcessPid = init(userSerial, appContext);
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every later step in this service goes through this reference, so the application object
		// must be an AppContext.
		appContext = (AppContext) getApplication();
		appContext.startCharge();
		AppWindowManager.getWindowManager(appContext);
		mWFManager = new WFManager(appContext);
		loadData();
	}

	/**
	 * Starts a new thread on each call. profile is cleared first, and only a profile with uid
	 * above 0 is copied into loginUid, loginName, coin and profile; uid 0 or an AppException
	 * leaves profile null and the other login fields unchanged.
	 */
	public void loadData() {
		new Thread() {
			public void run() {
				try {
					appContext.profile = null;
					Profile profile = appContext.getProfile(true);
					if (profile.getUid() > 0) {
						appContext.loginUid = profile.getUid();
						appContext.loginName = profile.getName();
						appContext.coin = profile.getCoin();
						appContext.profile = profile;
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void updateRssi() {
		AppWindowManager.updateSignalLevel();
	}

	private void openNetwork() {
		AppWindowManager.updateSignalLevel();
		AppWindowManager.updateNetwork();
	}

	private void closeNetwork() {
		appContext.time = 0;
		AppWindowManager.updateSignalLevel();
		AppWindowManager.updateNetwork();
	}

	/**
	 * Status 1 keeps the current link; any other value clears appContext.link before the windows
	 * refresh.
	 */
	private void updateNetwork(int status) {
		if (status != 1) {
			appContext.link = null;
		}
		AppWindowManager.updateNetwork();
	}

	/**
	 * Runs on the Timer thread and only decides, posting each window action to h. Home on top with
	 * no window creates the icon; another app on top removes both windows; home with a window
	 * refreshes the signal; no home and no window does nothing.
	 */
	class UiTask extends TimerTask {

		@Override
		public void run() {
			if (isHome() && !AppWindowManager.isWindowShowing()) {
				h.post(new Runnable() {
					public void run() {
						AppWindowManager.createAlertIconWindow(appContext);
					}
				});
			} else if (!isHome() && AppWindowManager.isWindowShowing()) {
				h.post(new Runnable() {
					public void run() {
						AppWindowManager.removeAlertIconWindow(appContext);
						AppWindowManager.removeAlertDialogWindow(appContext);
					}
				});
			} else if (isHome() && AppWindowManager.isWindowShowing()) {
				h.post(new Runnable() {
					public void run() {
						updateRssi();
					}
				});
			}
		}

	}

	/**
	 * True when the top running task belongs to any package answering the HOME intent; an empty
	 * task list gives false.
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
		return rti.size() > 0 && getHomes().contains(
				rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Collects the package of each activity matching ACTION_MAIN with CATEGORY_HOME; with no
	 * matches the list is empty and isHome returns false.
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			for (ResolveInfo ri : resolveInfo) {
				names.add(ri.activityInfo.packageName);
			}
		}
		return names;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The null check stops repeated start requests from scheduling a second UiTask; the first
		// run is immediate, then every 1000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new UiTask(), 0, 1000);
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		// Registered on the application context, so onDestroy unregisters it there as well.
		getApplication().registerReceiver(wifiBroadcastReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mObserverProcessPid > 0) {
			android.os.Process.killProcess(mObserverProcessPid);
		}
		// Only a link whose type is 1 triggers disconnectWifi; a null link skips it.
		if (appContext.link != null && appContext.link.getType() == 1) {
			mWFManager.disconnectWifi();
		}
		// The receiver and the timer exist only once onStart has run.
		if (timer != null) {
			getApplication().unregisterReceiver(wifiBroadcastReceiver);
			timer.cancel();
			timer = null;
		}
	}

}
