/*
 * Settings screen that fills its container with an index layout, shows the stored connection count
 * and lets the user pick a new value, which it writes back to AppContext. Rows open the claim and
 * feedback screens, check for updates and log out. Logout runs the server call on a worker thread,
 * then posts code 23 to handler h, so cleanUserInfo runs on the thread that created the activity.
 * Cleanup clears local login state, resets the link service and may disconnect Wi-Fi. It then
 * shows a success dialog, and dismissing that dialog opens the sign-in screen.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.widget.ViewUpdator;

/**
 * 设置页
 */
public class ProfileSetting extends ProfileBaseActivity {

	private static final String TAG = null;
	private LinearLayout view;
	private TextView title;
	private Button goBackBar, barBtTool;
	
	private UIDialog dialog;
	/**
	 * Choices in the connection-count dialog; the picked string is stored verbatim under
	 * SETTING_CONNECTOR, so the last entry is saved as text rather than a number.
	 */
	private String [] connector= {"10","20","50","100","无限制"};
	
	private AppContext appContext;// 全局变量

	/**
	 * Message codes: 20 opens the upgrade dialog, 21 refreshes the view through ViewUpdator, 23
	 * runs local logout cleanup; any other code is ignored.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 20:// 检查升级
				dialog.updateDialog(h, false);
				dialog.show();
				break;
			case 21:// 更新界面
				ViewUpdator updator = new ViewUpdator(ProfileSetting.this);
				updator.update();
				break;
			case 23:// 退出登陆
				cleanUserInfo();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		appContext = (AppContext) getApplication();

		// One dialog instance is shared by the listeners, the handler and cleanUserInfo; each
		// caller reconfigures it before calling show().
		dialog = new UIDialog(this, R.style.Dialog);// 通用对话框
		initIndexView();// 初始化视图
	}

	/**
	 * 首页视图
	 */
	public void initIndexView() {
		title.setText("设置");
		barBtTool.setVisibility(View.GONE);

		// 设置容器
		view.removeAllViews();
		// The container is emptied just above, so a repeated call to initIndexView replaces the
		// index layout instead of stacking a second copy.
		view.addView(View.inflate(this, R.layout.profile_setting_index, null));
		View barSettingStart = view
				.findViewById(R.id.ProfileSettingStart);
		View barSettingConnector = view
				.findViewById(R.id.ProfileSettingConnector);
		View barSettingUpdate = view
				.findViewById(R.id.ProfileSettingUpdator);
		View barSignoutSwitch = view.findViewById(R.id.SignoutSwitch);
		View barSettingClaim = view.findViewById(R.id.ProfileSettingClaim);
		View barSettingFeedback = view.findViewById(R.id.ProfileSettingFeedback);
		TextView barSettingVersionValue = (TextView) view
				.findViewById(R.id.ProfileSettingVersionValue);

		// The level is set unconditionally, so the logout switch shows the same state every time
		// this view is built.
		barSignoutSwitch.getBackground().setLevel(1);// 设置状态为开启

		// 显示版本号
		barSettingVersionValue.setText("当前版本：" + 2.05);

		final TextView txtSettingStart = (TextView) view
				.findViewById(R.id.ProfileSettingStartValue);
		final TextView  txtSettingConnector = (TextView) view
				.findViewById(R.id.ProfileSettingConnectorValue);
		// A null or empty property falls back to "20"; any other stored text is shown as is, e.g.
		// "无限制" after picking the last option.
		String conNum = appContext.getProperty("SETTING_CONNECTOR");
		if(conNum!=null)
			txtSettingConnector.setText(conNum.equals("")?"20":conNum);
		else
			txtSettingConnector.setText("20");

		// 返回
		goBackBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same destination as the hardware back key in onKeyDown.
				UIHelper.goBack(ProfileSetting.this, "PROFILE");
			}
		});
		
		// 菜单按钮
		barBtTool.setOnClickListener(new View.OnClickListener() {
			// barBtTool is hidden with GONE above, so this listener fires only if the button is
			// made visible again elsewhere.
			public void onClick(View v) {
				// 加载中效果
				dialog.loadingDialog("请稍后...");
				dialog.show();
			}
		});

		// 退出开关
		barSignoutSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});

		// 开机启动选择
		barSettingStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// 同时连接数
		barSettingConnector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ProfileSetting.this)
						.setTitle("同时连接数")
						.setItems(connector, new DialogInterface.OnClickListener() {
							// The dialog parameter shadows the UIDialog field, so dismiss() closes
							// this AlertDialog. The value which indexes connector; e.g. which 2
							// shows and saves "50".
							public void onClick(DialogInterface dialog, int which) {
								txtSettingConnector.setText(connector[which]);
								appContext.setProperty("SETTING_CONNECTOR",
										connector[which]);// 回写属性
								dialog.dismiss();
							}
						}) .show();
			}
		});

		// 认领WiFi
		barSettingClaim.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// This screen finishes after starting the claim screen, so the claim screen
				// returns by starting a fresh ProfileSetting.
				startActivity(new Intent(ProfileSetting.this, ProfileSettingClaim.class));
				overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				finish();
			}
		});
		
		// 意见反馈
		barSettingFeedback.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				startActivity(new Intent(ProfileSetting.this, ProfileSettingFeedback.class));
				overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
				finish();
			}
		});

		// 检查新版本
		barSettingUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the isUpdate flag already held by AppContext without checking the server;
				// when true, the upgrade dialog opens through handler code 20.
				if (appContext.isUpdate) {
					h.sendEmptyMessage(20);// 提示升级
				} else {
					dialog.successDialog("恭喜，已是最新版本了。");
					dialog.show();
				}
			}
		});
	}

	/**
	 * 登陆用户登出
	 */
	private void logout() {
		// The loading dialog stays up while the worker runs; cleanUserInfo later reuses the same
		// dialog for the success message.
		dialog.loadingDialog("请稍后...");
		dialog.show();
		// The server call runs off the main thread. Code 23 is still sent when offline or when
		// logout throws AppException, so local cleanup happens without the network.
		new Thread() {
			public void run() {
				try {
					if (appContext.isNetworkConnected()) {
						ApiClient.logout(appContext);// 退出服务器
					}
					Message msg = new Message();
					msg.what = 23;
					h.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					h.sendEmptyMessage(23);
				}
			}
		}.start();
	}
	
	/**
	 * 清除用户信息
	 */
	private void cleanUserInfo() {
		// Local login state is cleared first, so it is gone even if the link service calls below
		// throw.
		appContext.Logout();// 登出
		appContext.cleanLoginInfo();// 清除本地登陆信息
		AppContext.noticeCount = 0;
		
		// Each remote block has its own try, so a RemoteException during the service logout still
		// lets the Wi-Fi check below run.
		try {
			appContext.linkService.sycLogout();
			appContext.linkService.setLoginInfo(0, "",0.0,"");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		try {
			Link l = appContext.linkService.getLink();
			// Only a link of type 1 triggers a disconnect; a null link or any other type leaves
			// Wi-Fi as it is.
			if(l!=null && l.getType()==1) {
				WFManager mWFManager = new WFManager(appContext);
				mWFManager.disconnectWifi();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		dialog.successDialog("退出成功。", 5000, true);
		dialog.show();
		
		// The listener fires however the success dialog is closed, and each time it opens sign-in
		// and finishes this screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDismiss(DialogInterface arg0) {
				Intent intent = new Intent(appContext, SigninActivity.class);
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause, so time on this screen is
		// tracked from resume to pause.
		MobclickAgent.onPageStart("ProfileSetting");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileSetting");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 菜单、返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back and menu, so the activity's default handling does
		// not run for those keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.goBack(this, "PROFILE");
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
