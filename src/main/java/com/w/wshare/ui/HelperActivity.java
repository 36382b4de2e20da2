/*
 * Help screen with three tabs, each of which empties the shared container, inflates its own page
 * into it and updates the title. On creation the usage page is shown and its tab is checked. The
 * header button and the back key both leave through UIHelper with "INFO". Umeng page timing is
 * started on resume and ended on pause.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Share 帮助中心
 */
public class HelperActivity extends Activity {
	/**
	 * The children of this container are replaced on every tab switch, so it holds only one help
	 * page at a time.
	 */
	private LinearLayout view;
	private TextView title;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		
		//获得控件
		view = (LinearLayout)findViewById(R.id.Container);
		title = (TextView)findViewById(R.id.TitleText);
		Button goBackBar = (Button)findViewById(R.id.NavGoBack);
		RadioButton btHelpIntro = (RadioButton)findViewById(R.id.tab_help_intro);
		RadioButton btHelpUsing = (RadioButton)findViewById(R.id.tab_help_using);
		RadioButton btHelpProtocol = (RadioButton)findViewById(R.id.tab_help_protocol);
		
		//绑定事件
		btHelpUsing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				initHelperUsing();
			}
		});
		btHelpIntro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				initHelperIntro();
			}
		});
		btHelpProtocol.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				initHelperProtocol();
			}
		});
		
		goBackBar.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.goBack(HelperActivity.this, "INFO");
				}
			}
		);
		
		//初始化使用帮助
		initHelperUsing();
		//默认选中
		btHelpUsing.setChecked(true);
	}
	
	/**
	 * 介绍
	 */
	public void initHelperIntro(){
		title.setText(R.string.nav_help_intro);
		// The old page is removed first so pages never stack inside the container.
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.helper_intro, null));
	}
	
	/**
	 * 使用
	 */
	public void initHelperUsing(){
		title.setText(R.string.nav_help_using);
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.helper_using, null));
	}
	
	/**
	 * 隐私
	 */
	public void initHelperPrivacy(){
		title.setText(R.string.nav_help_privacy);
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.helper_privacy, null));
		// The lookup runs after addView, so it finds the text view of the page that was just
		// inflated.
		TextView privacyText = (TextView)view.findViewById(R.id.PrivacyTxt);
		privacyText.setText(R.string.help_text_privacy);
	}
	
	/**
	 * 协议
	 */
	public void initHelperProtocol(){
		title.setText(R.string.nav_help_protocol);
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.helper_protocol, null));
		TextView protocolText = (TextView)view.findViewById(R.id.ProtocolTxt);
		protocolText.setText(R.string.help_text_protocol);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    //友盟时长统计
	    MobclickAgent.onPageStart( "Helper" );
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    //友盟时长统计
	    MobclickAgent.onPageEnd( "Helper");
	    MobclickAgent.onPause(this);
	}
	
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		// Back navigates through UIHelper and returns false, while menu returns false without
    		// any default handling.
    		UIHelper.goBack(HelperActivity.this, "INFO");
    	}else if (keyCode == KeyEvent.KEYCODE_MENU){
    		return false;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    	return false;
    }
}
