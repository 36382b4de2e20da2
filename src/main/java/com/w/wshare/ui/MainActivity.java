/*
 * Hosts the app's main screen. On creation it decides whether to bind and start the background
 * AppService or reuse an existing binding, based on whether the service is running, a stored
 * last-run day and a forced-update flag. It then shows one of the MAIN, PROFILE or LAUNCH
 * fragments in a single container. Shared state lives on AppContext (service interface, bound
 * flag, login uid, coin balance, profile): syncServiceData copies it from the service, and
 * loadProfileData refreshes the profile on a worker thread. Worker results, delayed notice checks,
 * exit timeouts and page switches from new intents all return to the UI thread as messages on the
 * handler h.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.util.CyptoUtils;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.AppService;
import com.w.wshare.api.IRemoteServiceCallback;
import com.w.wshare.api.LinkService;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.Notice;
import com.w.wshare.bean.Profile;
import com.w.wshare.widget.ConfirmDialog;
import com.w.wshare.widget.ViewNoticeButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "linkc";
	/**
	 * Message codes posted to h. Besides these, h handles code 1 for a finished profile load and
	 * code 22 for a page switch requested by onNewIntent.
	 */
	private static final int UI_EXIT = -1;
	private static final int UI_SHOW_NOTICE_DIALOG = 100;
	private static final int UI_LOGIN_DIALOG = 101;
	private static final int UI_PROFILE_FAILED = 102;

	private static final int MENU_HELP = Menu.FIRST;
	
	/**
	 * Static, so it is shared by every instance. It is true while the exit dialog is showing and a
	 * second back press would quit, and is cleared by the dialog's dismiss listener or by the
	 * matching UI_EXIT timeout.
	 */
	public static boolean isExit = false;
	public RelativeLayout mainHeaderBox;
	public LinearLayout boxGoBack;
	public ImageView barGoBack;
	public Button moreTab;
	public ViewNoticeButton profileTab;
	public ImageView logoView;
	public TextView titleView;
	
	private AppContext appContext;
	private FragmentManager fragmentManager;
	private UIDialog dialog;
	private boolean adInit = false;
	/**
	 * Timestamp of the latest exit() arming. A delayed UI_EXIT message only dismisses the dialog
	 * when it carries this same value, so a timeout left over from an earlier arming is ignored.
	 */
	private long eToken = 0;
	private ConfirmDialog confirmDialog;
	public Link link = null;
	public Notice notice = null;
	/**
	 * Page last shown by loadFragment. INFO, LINK and RENT are all recorded as MAIN. It is read by
	 * onKeyDown, showNoticeDialog and the relogin dialog.
	 */
	public String referFragment = "INFO";
	/**
	 * Set true by updateProfile once no further profile load is needed: either the cached profile
	 * matches the login uid, or nobody is logged in.
	 */
	public boolean isLoadProfile = false;
	/**
	 * Result of this instance's own bindService call, so onDestroy only unbinds a connection this
	 * instance made; unlike AppContext.isBinded it is not shared.
	 */
	private boolean isBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (AppContext) getApplication();
		fragmentManager = this.getSupportFragmentManager();
		// One UIDialog serves both the exit prompt and the relogin notice.
		dialog = new UIDialog(this, R.style.Dialog);
		initView();
		initAd();

		// 取得referpara参数
		Intent intent = getIntent();
		String referPara = intent.getStringExtra("item");
		// Last day the service was started, stored as yyyyMMdd. Because the format is fixed-width
		// year, month, day, comparing it numerically with today's value follows calendar order.
		long rtime = StringUtil.toLong(appContext.getProperty("RUNNINGTIME"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(new Date());
		boolean isMustUpdate = false;
		String isUpdate = appContext.getProperty("ISUPDATE");
		// 是否必须更新
		if (isUpdate != null) {
			if (isUpdate.equals("1")) {
				isMustUpdate = true;
			} else {
				isMustUpdate = false;
			}
		}

		// Starts the service when it is not running, when today is later than the stored day, or
		// when an update is forced. Only in this branch does a launch without an item extra show
		// LAUNCH and record today. So while the service keeps running and no update is forced, the
		// launch page appears only on the first start of a day.
		if (!AppContext.isServiceRunning(appContext, "com.w.wshare.AppService")
				|| StringUtil.toLong(today) > rtime || isMustUpdate) {
			// 创建服务
			createService();
			if (StringUtil.isEmpty(referPara)) {
				referPara = "LAUNCH";
				appContext.setProperty("RUNNINGTIME", today);
			}
		}else{
			// Service running but this process not bound: bind now, and onServiceConnected will
			// sync data and load the profile. If already bound, do both directly. A forced profile
			// refresh happens only when loginUid <= 0.
			if (!appContext.isBinded) {
				createService();//创建服务
			}else{
				syncServiceData();//同步服务数据
				loadProfileData(h, appContext.loginUid <= 0);//发送请求信息		
			}
			if (StringUtil.isEmpty(referPara)) {
				referPara = "MAIN";
			}
		}

		// An item extra naming no known page shows nothing, because loadFragment ignores unknown
		// names.
		loadFragment(referPara);
	}

	@SuppressLint("NewApi")
	public void initView() {
		mainHeaderBox = (RelativeLayout)findViewById(R.id.MainHeaderBox);
		profileTab = (ViewNoticeButton) findViewById(R.id.MainNavProfile);
		boxGoBack = (LinearLayout) findViewById(R.id.MainGoBackBox);
		barGoBack = (ImageView) findViewById(R.id.MainGoBackBar);
		moreTab=(Button)findViewById(R.id.MainNavMore);
		logoView = (ImageView) findViewById(R.id.LogoView);
		titleView = (TextView) findViewById(R.id.TitleText);

		// 设置底部我的资料按钮
		profileTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.loadFragment("PROFILE");
			}
		});

		// 设置返回按钮
		boxGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.loadFragment("MAIN");
			}
		});
	}

	// 创建服务
	public void createService() {
		// Guarded by the shared isBinded flag, so repeated calls before a disconnect do not bind
		// again. startService keeps the service running after this screen unbinds in onDestroy.
		if (!appContext.isBinded) {
			// 绑定服务
			Intent intent = new Intent(appContext, AppService.class);
			isBound = this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			this.startService(intent);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// isNoticed lives on AppContext, so the low-coin reminder is scheduled once per process, a
		// minute after the first resume.
		if(!appContext.isNoticed){
			appContext.isNoticed=true;
			h.sendEmptyMessageDelayed(UI_SHOW_NOTICE_DIALOG, 60000);
		}
		
		updateNotice();
		MobclickAgent.onResume(this);
	}
	
	@Override      
	public void onPause(){      
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * 更新信息
	 */
	public void updateProfile() {
		// With a login, a missing profile or one for a different uid forces a reload, while a
		// matching profile marks loading as done. Without a login, any profile is dropped.
		if (appContext.loginUid > 0) {
			if (appContext.profile == null) {
				loadProfileData(h, true);
			} else if (appContext.profile.getUid() != appContext.loginUid) {
				appContext.profile = null;
				loadProfileData(h, true);
			} else {
				isLoadProfile = true;
			}
		} else {
			appContext.profile = null;
			isLoadProfile = true;
		}
	}

	/**
	 * 更新note标识
	 */
	public void updateNotice() {
		// Badge count is the sum of the notice's system, message, payment and new-fan counts, e.g.
		// 2+1+0+3 = 6; with no profile or no notice it is 0. The count goes into static
		// AppContext.noticeCount, and the profile tab is then invalidated so it redraws.
		int count = 0;
		if (appContext.profile != null) {
			notice = appContext.profile.getNotice();
			if (notice != null) {
				count = notice.getSysCount() + notice.getMsgCount()
						+ notice.getPayCount() + notice.getNewFansCount();
				AppContext.noticeCount = count;
			} else {
				AppContext.noticeCount = 0;
			}
		}else{
			AppContext.noticeCount = 0;
		}
		profileTab.invalidate();
		profileTab.refreshDrawableState();
	}

	/**
	 * 
	 * 切换不同Fragment
	 * 
	 * @param fm
	 * @param fragmentClass
	 * @param tag
	 * @param args
	 */
	public void turnToFragment(FragmentManager fm, Class fragmentClass,
			String tag, Bundle args) {
		// Fragments are looked up by tag, so each tag maps to one instance that is reused across
		// switches. A new one is created reflectively through its no-argument constructor, with
		// args as its arguments.
		Fragment fragment = fm.findFragmentByTag(tag);

		boolean isFragmentExist = true;
		if (fragment == null) {
			isFragmentExist = false;
			try {
				fragment = (Fragment) fragmentClass.newInstance();
				fragment.setArguments(args);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		// An already added fragment is left alone, so asking for the page already shown does
		// nothing and new args are not applied. Otherwise args are merged into the existing
		// arguments, so keys from an earlier switch survive unless overwritten.
		if (!fragment.isAdded()) {
			// 加入参数Bundle;
			if (args != null && !args.isEmpty()) {
				fragment.getArguments().putAll(args);
			}

			FragmentTransaction ft = fm.beginTransaction();
			// A reused fragment already carries its tag, so the tag is only passed when adding a
			// new instance.
			if (isFragmentExist) {
				ft.replace(R.id.Container, fragment);
			} else {
				ft.replace(R.id.Container, fragment, tag);
			}
			// Each switch is pushed to the back stack under its tag. commitAllowingStateLoss lets
			// switches posted from h or onNewIntent run even after state was saved, though such a
			// transaction can be lost on restore.
			ft.addToBackStack(tag);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 切换fragment
	 * 
	 * @param fgName
	 */
	@SuppressLint("NewApi")
	public void loadFragment(String fgName) {
		Bundle bundle;
		// INFO, LINK and RENT all show the single MAIN fragment and differ only in TABKEY (MAIN 0,
		// INFO 0, LINK 1, RENT 2). Since MAIN is reused once added, its TABKEY only takes effect
		// when that fragment is not currently added.
		if (!StringUtil.isEmpty(fgName)) {
			if (fgName.equals("MAIN")) {
				bundle = new Bundle();
				bundle.putString("TAB", "MAIN");
				bundle.putInt("TABKEY", 0);
				turnToFragment(fragmentManager, MainFragment.class,
						"MAIN", bundle);
				referFragment = "MAIN";
			} else if (fgName.equals("INFO")) {
				bundle = new Bundle();
				bundle.putString("TAB", "MAIN");
				bundle.putInt("TABKEY", 0);
				turnToFragment(fragmentManager, MainFragment.class,
						"MAIN", bundle);

				referFragment = "MAIN";
			} else if (fgName.equals("LINK")) {
				bundle = new Bundle();
				bundle.putString("TAB", "MAIN");
				bundle.putInt("TABKEY", 1);
				turnToFragment(fragmentManager, MainFragment.class,
						"MAIN", bundle);

				referFragment = "MAIN";
			} else if (fgName.equals("RENT")) {
				bundle = new Bundle();
				bundle.putString("TAB", "MAIN");
				bundle.putInt("TABKEY", 2);
				turnToFragment(fragmentManager, MainFragment.class,
						"MAIN", bundle);

				referFragment = "MAIN";
			} else if (fgName.equals("PROFILE")) {
				turnToFragment(fragmentManager, ProfileFragment.class,
						"PROFILE", null);

				referFragment = "PROFILE";
			} else if (fgName.equals("LAUNCH")) {
				turnToFragment(fragmentManager, LaunchFragment.class,
						"LAUNCH", null);
				referFragment = "LAUNCH";
			}
		}

	}

	/**
	 * On disconnect the shared service reference is cleared, so syncServiceData does nothing until
	 * the next connection.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		// 当服务意外断开时回应
		@Override
		public void onServiceDisconnected(ComponentName name) {
			appContext.isBinded = false;
			appContext.linkService = null;
		}

		/**
		 * 绑定服务成功时触发，保存服务接口并同步数据
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder as a LinkService and marks the shared binding. It then runs the
			// same sync-and-load steps onCreate uses when a binding already exists.
			appContext.linkService = LinkService.Stub.asInterface(service);
			appContext.isBinded = true;

			// 同步服务数据
			syncServiceData();
			// 发送请求信息
			loadProfileData(h, appContext.loginUid <= 0);
		}
	};

	/*
	 * 接受到信息
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		@Override
		public void valueChanged(int value) {
			h.sendMessage(h.obtainMessage(23, value, 0));
		}
	};
	/**
	 * Scans at most 30 running services for a case-insensitive match of the AppService class name.
	 * The loop stops at the first match, so the result is true only if one was found.
	 */
	public boolean isServiceWorked() {
		boolean status=false;
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toLowerCase()
					.equals("com.w.wshare.AppService".toLowerCase())) {
				status=true;
				break;
			}else{
				status=false;
			}
		}
		return status;
	}

	/**
	 * Created during field initialization on the main thread, so its messages run on the UI
	 * thread; worker threads and the remote callback post here instead of touching views.
	 */
	public Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_SHOW_NOTICE_DIALOG:
				showNoticeDialog();
				break;
			case UI_EXIT:
				// Acts only if exit is still armed and the token matches the latest arming.
				// Example: arm at T, dismiss, re-arm at T+2000; the first message (token T) fires
				// and is ignored.
				if (isExit) {

					// 按下取消后事务处理的事情
					if (eToken == (Long) msg.obj) {
						isExit = false;
						dialog.dismiss();
					}
				}
				break;
			case UI_PROFILE_FAILED:
				UIHelper.loadingAnimationStop(MainActivity.this);
				break;
			case UI_LOGIN_DIALOG:
				UIHelper.loadingAnimationStop(MainActivity.this);
				dialog.loginNotifyDialog("系统检测到您的帐号出现异常，可能在其他处登陆，或登录信息过期，请重新登陆。", "", referFragment);
				break;
			// Profile fetch finished. obj is the profile, or null when no one is logged in;
			// updateProfile then decides whether another load is needed.
			case 1:
				UIHelper.loadingAnimationStop(MainActivity.this);
				appContext.profile = (Profile) msg.obj;
				updateProfile();
				updateNotice();
				break;
			// Page switch from onNewIntent, with obj carrying the page name.
			case 22:
				String referPara = "";
				if (msg.obj != null) {
					referPara = (String) msg.obj;
					loadFragment(referPara);
				}
				break;
			}
		}
	};

	/**
	 * 初始化服务信息
	 */
	private void syncServiceData() {
		// If a remote call fails partway, fields copied before the failure keep their new values
		// and the rest stay unchanged.
		LinkService linkService = appContext.linkService;
		try {
			if (linkService != null) {
				appContext.time = appContext.linkService.getTime();
				
				double coin = appContext.linkService.getCoin();
				// When the values differ, a non-zero local balance wins and is pushed to the
				// service; a local 0.00 is taken from the service instead. E.g. local 0.00,
				// service 35.5 → local 35.5; local 12.0, service 35.5 → service set to 12.0.
				if (appContext.coin != coin) {
					// 用户币不等于服务
					if (appContext.coin != 0.00) {
						// 完成服务传递的信息
						appContext.linkService.setCoin(appContext.coin);
					} else {
						// 用户初始化时候
						appContext.coin = appContext.linkService.getCoin();
					}
				}
				appContext.loginUid = appContext.linkService.getLoginUid();
				appContext.isUpdate = appContext.linkService.getUpdateStatus();// 是否提示更新
				String cookie = appContext.linkService.getCookie();
				// An empty cookie from the service leaves the stored one in place.
				if (!StringUtil.isEmpty(cookie)) {
					appContext.setProperty("cookie", cookie);
				}
				appContext.link = appContext.linkService.getLink();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示提醒无线的
	 */
	private void showNoticeDialog() {
		double minCoin = 20.00;
		// Runs only for a logged-in user whose coin is at most 20.00. Otherwise nothing is shown
		// and no retry is scheduled.
		if (appContext.coin <= minCoin && appContext.loginUid > 0) {
			// 设置激活条件
			String topName = getTopActivityName(this);
			String appName = this.getPackageName();
			// Shows the reminder only when this activity is on top and the launch page is not
			// showing; otherwise it checks again a minute later.
			if (topName
					.equals(appName + ".MainActivity")
					&& !referFragment
							.equals("LAUNCH")) {
				// 第一次加载
				if (confirmDialog == null) {
					// 初始化界面
					View confirmView = LayoutInflater.from(this).inflate(
							R.layout.dialog_confirm_bind, null);
					confirmDialog = new ConfirmDialog(this, "提示小助手",
							confirmView, new View.OnClickListener() {

								@Override
								// 警告框的确定按钮
								@SuppressLint("NewApi")
								public void onClick(View view) {
									confirmDialog.dismiss();
									startActivity(new Intent(
											MainActivity.this,
											ProfileMyLinkInfo.class));
									overridePendingTransition(
											R.anim.window_in_from_right,
											R.anim.window_out_to_left);
								}
							});
					confirmDialog.setCanceledOnTouchOutside(false);
					if(!confirmDialog.isShowing()){
						confirmDialog.show();
					}
				} else {
					if(!confirmDialog.isShowing()){
						confirmDialog.show();
					}
				}
			}else{
				h.sendEmptyMessageDelayed(UI_SHOW_NOTICE_DIALOG, 60000);
			}

		}

	}

	/**
	 * 加载用户资料
	 */
	private void loadProfileData(final Handler handler, final boolean refresh) {
		// Starts the loading animation on the UI thread and fetches on a new thread. Every path
		// then posts exactly one message to h, and each of those handler cases stops the
		// animation.
		UIHelper.loadingAnimationStart(this);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					appContext.profile = appContext.getProfile(refresh);

					// A positive uid is a logged-in result. A non-positive uid while a login was
					// still recorded means the session was lost: the uid is cleared, the service
					// is told to log out, and the relogin dialog is requested. With no login
					// either way, code 1 with null clears the profile.
					if (appContext.profile.getUid() > 0) {
						appContext.loginName = appContext.profile.getName();
						msg.what = 1;
						msg.obj = appContext.profile;
					} else if (appContext.loginUid > 0) {
						appContext.loginUid = 0;
						try {
							appContext.linkService.sycLogout();// 同步logout服务
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						msg.what = UI_LOGIN_DIALOG;
						msg.obj = null;
					} else {
						msg.what = 1;
						msg.obj = null;
					}

				} catch (AppException e) {
					e.printStackTrace();
					// A failed fetch is not repeated from here; the next start or Wi-Fi join
					// loads the profile again.
					if (appContext.loginUid > 0) {
						// For a logged-in user a failure only stops the animation; without a login
						// it is handled like an empty result.
						msg.what = UI_PROFILE_FAILED;
					} else {
						msg.what = 1;
						msg.obj = null;
					}
				}

				h.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding this screen made ends with it; the next main screen binds again.
		if (isBound) {
			unbindService(conn);
			appContext.isBinded = false;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls now return this intent instead of the one that created the
		// activity.
		setIntent(intent);
		// 重新反馈相关参数
		intent = this.getIntent();
		String content = intent.getStringExtra("link");
		Link favLink = (Link) intent.getSerializableExtra("favLink");

		// 收藏数据
		if (favLink != null) {
			this.link = favLink;
			this.link.setFavStatus(true);
			// A favorite gets link type 1 only when its type is 1, otherwise 0.
			this.link.setLinkType(this.link.getType() == 1 ? 1 : 0);
		}

		// 二维码扫描
		if (!StringUtil.isEmpty(content)) {
			String linkContent = "";
			try {
				// If decoding throws, linkContent stays empty, the split yields a single field,
				// and no link is set.
				linkContent = CyptoUtils.decode(content,
						"LINK_KEY_PLACEHOLDER");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Separators " | " and "," are both accepted by normalizing the first to a comma.
			// Fields are SSID, password, encryption, BSSID, uid and link type; anything past six
			// is ignored. An existing link object is overwritten field by field, and its MD5
			// covers the normalized text.
			linkContent = linkContent.replace(" | ", ",");
			String[] linkCode = linkContent.split(",");

			if (linkCode.length >= 6) {
				if (link == null) {
					link = new Link();
				}
				link.setSSID(linkCode[0]);
				link.setPasswd(linkCode[1]);
				link.setEncrypt(linkCode[2]);
				link.setBSSID(linkCode[3]);
				link.setUid(StringUtil.toInt(linkCode[4]));
				link.setLinkType(StringUtil.toInt(linkCode[5]));
				link.setType(1);
				link.setMD5(CyptoUtils.md5(linkContent));
			}
		}

		// 切换页面
		content = intent.getStringExtra("item");
		// The switch goes through h as code 22 instead of calling loadFragment directly, so it
		// runs after the current message finishes.
		if (!StringUtil.isEmpty(content)) {
			Message msg = new Message();
			msg.obj = content;
			msg.what = 22;
			h.sendMessage(msg);
		}
	}

	/**
	 * Returns the class name of the top activity of the most recent task, or null when no task
	 * list comes back. showNoticeDialog compares it with the package name plus ".MainActivity".
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back never reaches the default handling, so the framework does not finish the activity.
		// From the profile page it returns to MAIN; elsewhere it goes through exit().
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (referFragment == "PROFILE") {
				this.loadFragment("MAIN");
			} else {
				exit();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void exit() {
		// First press arms isExit, shows the dialog and posts a three-second UI_EXIT timeout
		// tagged with a fresh token, and dismissing the dialog disarms it. A second press while
		// armed finishes the activity and ends the process.
		if (!isExit) {
			isExit = true;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isExit = false;
				}
			});
			dialog.show();
			eToken = System.currentTimeMillis();

			Message msg = new Message();
			msg.what = UI_EXIT;
			msg.obj = eToken;
			h.sendMessageDelayed(msg, 3000);
		} else {
			finish();
			System.exit(0);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single help entry; selecting it opens HelperActivity with a slide-in animation.
        menu.add(0, MENU_HELP, 0, "使用帮助");       
        return super.onCreateOptionsMenu(menu);
    }
	
	@SuppressLint("NewApi")
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case MENU_HELP:
        	Intent intent = new Intent(this,HelperActivity.class);
        	startActivity(intent);
        	this.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
            return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }
	
	public interface MyOntouchListener {  
	    public void onTouchEvent(MotionEvent event);  
	}  
  
    private ArrayList<MyOntouchListener> touchListeners = new ArrayList<MyOntouchListener>();  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        for (MyOntouchListener listener : touchListeners) {  
            listener.onTouchEvent(event);  
        }  
        return super.onTouchEvent(event);  
    }  
  
    /**
     * Registering the same listener twice makes it run twice per event, and unRegisterListener
     * removes only one occurrence.
     */
    public void registerListener(MyOntouchListener listener) {  
        touchListeners.add(listener);  
    }  
  
    public void unRegisterListener(MyOntouchListener listener) {  
        touchListeners.remove(listener);  
    }  
  
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
        // Listeners run here before views see the event, and again in onTouchEvent when no view
        // consumes it, so one event can reach a listener twice.
        for (MyOntouchListener listener : touchListeners) {  
            listener.onTouchEvent(ev);  
        }  
        return super.dispatchTouchEvent(ev);  
    }  
	
	/**
	 * Runs UIDialog.adExitDialog once from onCreate, right after the dialog is constructed and
	 * before any back press can show it.
	 */
	private void initAd() {
		dialog.adExitDialog();
	}
}
