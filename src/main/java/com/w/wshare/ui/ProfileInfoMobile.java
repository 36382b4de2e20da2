/*
 * Shows whether the user has a bound mobile number and lets them bind or change it in
 * ProfileInfoMobileBind, or unbind it. onResume calls initData, which copies the number from
 * appContext.profile into mobile and posts H_UI_UPDATE, so updateView switches the page between
 * its bound and unbound states. Unbinding first asks in a confirm dialog, then calls the API on a
 * worker thread and posts the Result to the handler h as DIALOG_UPDATE_MOBILE_RESULT. Back
 * navigation starts ProfileInfo again and finishes this activity.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Result;
import com.w.wshare.widget.ConfirmDialog;

/**
 * @description: 个人信息-绑定手机号
 */
public class ProfileInfoMobile extends Activity {
	/**
	 * Message codes for h; RESULT_MOBILE_CODE is the request code for the bind screen.
	 */
	private static final int H_DATA_UPDATE = 100;
	private static final int H_UI_UPDATE = 101;
	private static final int DIALOG_UPDATE_MOBILE_RESULT = 102;
	private static final int RESULT_MOBILE_CODE = 1;
	private final static String TAG = null;
	private AppContext appContext;
	private TextView title;
	private Button goBackBar;
	private Button barBtTool;
	private UIDialog dialog;
	// 绑定手机号
	private String mobile;
	// 绑定手机信息布局Layout
	private TextView mobileBindTxt;
	private ImageView mobileStatusImage;
	private Button bindSwitch;
	private Button unbindSwitch;
	/**
	 * Created on the first unbind click and reused for later clicks.
	 */
	private ConfirmDialog confirmDialog;
	/**
	 * 构造Handler
	 */
	public Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_UI_UPDATE:
				updateView();
				break;
			case H_DATA_UPDATE:
				initData();
				break;
			case DIALOG_UPDATE_MOBILE_RESULT:
				Result res = (Result) msg.obj;
				if (res.OK()) {
					dialog.successDialog("解绑手机号成功。");
					dialog.show();
					// On success, the cached number is cleared and reread from appContext.profile
					// through H_DATA_UPDATE, and the page is redrawn.
					appContext.profile.getUser().setMobile("");
					h.sendEmptyMessage(H_DATA_UPDATE);
				} else {
					// Code -100 is what unbindMobile sets when the API call throws AppException,
					// so it separates a network failure from a refusal by the server.
					if (res.getCode() == -100) {
						dialog.noticeDialog("操作失败，请检测网络。", "");
						dialog.show();
					} else {
						dialog.noticeDialog("解绑手机号失败，请稍后重试", "");
						dialog.show();
					}
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_info_mobile);
		appContext = (AppContext) getApplication();
		dialog = new UIDialog(ProfileInfoMobile.this, R.style.Dialog);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		barBtTool.setVisibility(View.GONE);
		initView();
	}

	/**
	 * 读取绑定的手机号并刷新界面
	 */
	private void initData() {
		// Needs appContext.profile and its user to be set; an empty or null number means unbound.
		mobile = appContext.profile.getUser().getMobile();
		h.sendEmptyMessage(H_UI_UPDATE);
	}

	/**
	 * 初始化ProfileInfoMobile布局资源
	 */
	private void initView() {
		title.setText("绑定手机号");

		mobileBindTxt = (TextView) findViewById(R.id.MobileBindTxt);
		mobileStatusImage = (ImageView) findViewById(R.id.MobileStatusImage);

		bindSwitch = (Button) findViewById(R.id.BindSwitch);
		unbindSwitch = (Button) findViewById(R.id.UnbindSwitch);
		bindSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProfileInfoMobile.this, ProfileInfoMobileBind.class);
				Bundle bundle = new Bundle();
				// The current number, which may be null, goes to the bind screen as the "mobile"
				// extra; the page refreshes on return because onResume calls initData.
				bundle.putString("mobile", mobile);
				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_MOBILE_CODE);
				overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
			}
		});
		unbindSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View confirmView = LayoutInflater.from(ProfileInfoMobile.this).inflate(R.layout.dialog_confirm_mobile_unbind, null);
				// The dialog is built only once, so its confirm action always calls unbindMobile
				// and then dismisses.
				if (confirmDialog == null) {
					confirmDialog = new ConfirmDialog(ProfileInfoMobile.this, "解绑手机号",
							confirmView, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									unbindMobile();
									confirmDialog.dismiss();
								}
							});
				}
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.show();
			}
		});
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileInfoMobile.this, ProfileInfo.class);
				startActivity(intent);
				overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
				finish();
			}
		});
		barBtTool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileInfoMobile.this, SigninActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
			}
		});
	}

	/**
	 * 加载绑定手机号信息
	 */
	private void updateView() {
		if (!StringUtil.isEmpty(mobile)) {
			// Image level 1 marks the bound state and 0 the unbound one; the unbind button is
			// shown only when a number exists.
			mobileStatusImage.setImageLevel(1);
			mobileBindTxt.setText("您绑定的手机号：" + mobile);
			bindSwitch.setText("更换手机号");
			unbindSwitch.setVisibility(View.VISIBLE);
		} else {
			mobileStatusImage.setImageLevel(0);
			mobileBindTxt.setText("未绑定手机号");
			bindSwitch.setText("绑定手机号");
			unbindSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * 解除绑定手机号方法
	 */
	private void unbindMobile() {
		// The loading dialog is shown before the network check; when offline the same UIDialog
		// switches to the notice instead.
		dialog.loadingDialog("请稍等...");
		dialog.show();
		if (!appContext.isNetworkConnected()) {
			dialog.noticeDialog("抱歉，只能在联网环境下才能绑定手机。", "");
			dialog.show();
		} else {
			new Thread() {
				public void run() {
					// Created up front so the catch can set error code -100 and a Result is always
					// posted, even when the call throws.
					Result res = new Result();
					try {
						// The unbind request passes an empty number and an empty code to
						// ApiClient.mobile.
						res = ApiClient.mobile(appContext, "", "");
					} catch (AppException e) {
						e.printStackTrace();
						res.setErrorCode(-100);
					}
					Message msg = new Message();
					msg.what = DIALOG_UPDATE_MOBILE_RESULT;
					msg.obj = res;
					h.sendMessage(msg);
				}

			}.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();

		MobclickAgent.onPageStart("ProfileInfoMobile");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("ProfileInfoMobile");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back behaves like the navigation button: it reopens ProfileInfo and finishes. Menu is
		// consumed with no action; only other keys reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ProfileInfo.class);
			startActivity(intent);
			overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
