/*
 * Static "claim Wi-Fi" screen that sets its title and hides the tool button. Both the on-screen
 * back button and the hardware back key start a new ProfileSetting with a left-to-right transition
 * and finish this activity. Page tracking is bracketed by onResume and onPause.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;

/**
 * 认领WiFi
 */
public class ProfileSettingClaim extends Activity {
	
	private LinearLayout view;
	private TextView title;
	private Button goBackBar;
	private Button barBtTool;
	
	private AppContext appContext;// 全局变量
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting_claim);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		appContext = (AppContext) getApplication();

		initView();// 初始化视图
	}

	public void initView() {
		title.setText("认领WiFi");
		barBtTool.setVisibility(View.GONE);

		// 返回
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// A new ProfileSetting is started because the settings screen finished itself when
				// it opened this one.
				startActivity(new Intent(ProfileSettingClaim.this, ProfileSetting.class));
				overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
				
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end in onPause under the same page name.
		MobclickAgent.onPageStart("ProfileSettingClaim");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileSettingClaim");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 菜单、返回键响应
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the same path as the back button; super is skipped so the default back handling
		// does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, ProfileSetting.class));
			overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			finish();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
