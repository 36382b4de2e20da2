/*
 * Screen that hosts a single fragment in R.id.Container. onCreate registers with AppManager, warns
 * by toast when offline and looks up the title view and fragment manager. It then creates the
 * ServiceListFragment, shows the "title" extra and loads the list fragment by replace.
 * turnToFragment either reuses a fragment found by tag or creates one by reflection, then replaces
 * the container and records a back-stack entry. onDestroy stops AppService.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppManager;
import com.w.wshare.AppService;

import java.util.HashMap;

/**
 * 服务
 */
public class ServiceActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = null;
	/**
	 * Message codes for handler h; onCreate posts UI_SERVICE_START after the fragment is loaded.
	 */
	private static final int UI_SERVICE_START = 1001; 
	private static final int UI_FRAGMENT_LOAD = 1002;
	
	private HashMap<String, RadioButton> tabs;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	
	private AppContext appContext;// 全局变量
	public WFManager mWFManager;
	
	public ServiceListFragment serviceListFragment=null;
	private TextView titleTextView=null;
	
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UI_SERVICE_START:
					break;
				case UI_FRAGMENT_LOAD:
					break;
			}
		}
	};
	@SuppressLint("NewApi")
	public void initView() {
		titleTextView = (TextView)findViewById(R.id.TitleText);
		// loadFragment relies on this field, so initView must run before it, as onCreate does.
		fragmentManager = getSupportFragmentManager();
	}

	public void initTab() {
		tabs = new HashMap<String, RadioButton>();
		tabs.get("SERVICELIST").setOnClickListener(this);
	}

	/**
	 * Creates the instance onCreate loads; it must run before loadFragment.
	 */
	public void initFragment() {
		//create fragment
		serviceListFragment=new ServiceListFragment(0);
	}
	
	public void setTab(String indexTab) {
	}
	
	@SuppressLint("NewApi")
	public void loadFragment(Fragment fragment) {
		// replace drops whatever fragment is in the container, and without addToBackStack there is
		// no entry to return to.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.Container, fragment);
		fragmentTransaction.commit();
	}
	
	/** 切换Fragment */
	public void turnToFragment(FragmentManager fm, Class fragmentClass, String tag, Bundle args) {
		// Lookup by tag lets an existing instance be reused instead of creating a new one.
		Fragment fragment = fm.findFragmentByTag(tag);
		boolean isFragmentExist = true;
		if(fragment==null) {
			isFragmentExist = false;
			try {
				// Reflection needs an accessible no-argument constructor; if it fails, the method
				// returns with no transaction. A fresh arguments bundle gives putAll below a
				// target.
				fragment = (Fragment) fragmentClass.newInstance();
				fragment.setArguments(new Bundle());
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
		}
		// A fragment that is already added is left untouched, and args are ignored for it.
		if(fragment.isAdded()==false) {
			if(args!=null && args.isEmpty()==false){
				fragment.getArguments().putAll(args);
			}
			FragmentTransaction ft = fm.beginTransaction();
			
			// A reused fragment already carries its tag; a new one is given the tag here so the
			// next lookup finds it.
			if(isFragmentExist){
				ft.replace(R.id.Container, fragment);
			}else{
				ft.replace(R.id.Container, fragment, tag);
			}
			
			// The back-stack entry is named by the tag; commitAllowingStateLoss lets the commit
			// proceed after state is saved, at the risk of the change being lost on restore.
			ft.addToBackStack(tag);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);

		// Registers this activity with AppManager.
		AppManager.getAppManager().addActivity(this);

		appContext = (AppContext) getApplication();
		
		// 检查网络
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		//init
		initView();
		
		initFragment();
		
		Intent intent = getIntent();
		// Both extras come from the launching intent; both branches below load the same fragment.
		String fragment = intent.getStringExtra("item");
		String title = intent.getStringExtra("title");
		
		titleTextView.setText(title.toString());
		if(fragment=="SERVICELIST"){
			setTab("SERVICELIST");
			loadFragment(serviceListFragment);
		}else{
			setTab("SERVICELIST");
			loadFragment(serviceListFragment);
		}
		h.sendEmptyMessage(UI_SERVICE_START);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// AppService is stopped whenever this activity is destroyed.
		stopService(new Intent(this, AppService.class));
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 监听菜单键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through UIHelper.goBack with "SERVICE", and super is skipped, so default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.goBack(this,"SERVICE");
			return false;
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
