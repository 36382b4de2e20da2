/*
 * Base activity that reads an optional "Fragment" string from the launching intent and checks the
 * session each time it resumes. With no logged-in user it opens SigninActivity, passing the same
 * "Fragment" value on, and finishes itself; with a user but no network it shows a notice whose
 * dismissal calls UIHelper.goBack with "INFO".
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.w.wshare.AppContext;

public class ProfileBaseActivity extends Activity {

	private static final String TAG = null;
	private AppContext appContext;

	public String fragment;
	private UIDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        appContext = (AppContext)getApplication();
		
        dialog = new UIDialog(ProfileBaseActivity.this,R.style.Dialog);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			fragment = bundle.getString("Fragment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
	}
	
	/**
	 * 详情界面检查登录时需要特殊处理方法
	 */
	protected void checkLogin() {
    	
    	// A loginUid of zero or below counts as logged out; finish() after startActivity removes
    	// this screen, so pressing back from sign-in does not return here.
    	if (appContext.loginUid <= 0) {
    		Intent intent = new Intent(this ,SigninActivity.class);

    		if(fragment!=null){
	    		Bundle bundle = new Bundle();
	    	    bundle.putString("Fragment", fragment);
	    	    intent.putExtras(bundle);
    		}
    	    
    	    startActivity(intent);
    	    overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
    	    
    	    finish();	 
    	}else if(!appContext.isNetworkConnected()){
    		dialog.noticeDialog("网络已断开，请重新连接。", "");
    		dialog.show();
    		// The listener is attached after show(), but it only fires when the user closes the
    		// notice.
    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UIHelper.goBack(ProfileBaseActivity.this,"INFO");		
				}
			});
    	}
	}
}
