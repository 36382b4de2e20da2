/*
 * Shows one message passed in by ProfileMessage under the extra "Message", or an empty box when
 * the extra is missing. onCreate reads the extra, and initView fills in the sender, title, time
 * and avatar. The nav button and the back key both bring the list screen forward and finish this
 * one.
 */
package com.w.wshare.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.bean.MessageList;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ProfileMessageDetail主页-消息详情
 * 
 */
public class ProfileMessageDetail extends ProfileBaseActivity {

	protected static final String TAG = null;

	private Button barBtTool;
	private Button goBackBar;

	private TextView title;

	private AppContext appContext;
	private Handler messageHandler;
	
	private MessageList.MSG message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profile_message_detail);
		
		appContext = (AppContext) getApplicationContext();
		// getSerializableExtra returns null when the extra is absent, and initView shows that case
		// as the empty box.
		message = (MessageList.MSG) getIntent().getSerializableExtra("Message");
		
		// Initial View
		initView();

	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		title.setText("消息详细");
		
		LinearLayout messageBox = (LinearLayout) findViewById(R.id.MessageBox);
		LinearLayout emptyBox = (LinearLayout) findViewById(R.id.EmptyBox);
		ImageView messageAvatar = (ImageView) findViewById(R.id.MessageAvatar);
		TextView messageTitle = (TextView) findViewById(R.id.MessageTitle);
		TextView messageCreator = (TextView) findViewById(R.id.MessageCreator);
		TextView messageCreateTime = (TextView) findViewById(R.id.MessageCreateTime);

		if (message != null) {
			messageBox.setVisibility(View.VISIBLE);
			emptyBox.setVisibility(View.GONE);
			
			// messageCreator
			String mCreator = null;
			int mCreatorId = message.getUid();
			// A sender ID equal to the signed-in user's, or 0, is shown as the system with the app
			// icon as avatar. Any other ID is shown as its number with the default avatar; for
			// example, uid 57 gives "From:57".
			if (mCreatorId == appContext.loginUid || mCreatorId == 0) {
				mCreator = "From:系统";
			} else {
				mCreator = "From:" + mCreatorId;
			}
			
			// messageTitle
			String mTitle = message.getTitle();
			
			// messageCreateTime
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
			// createTime is in seconds. The long literal keeps the multiplication from overflowing
			// int: 1400000000 * 1000 needs 64 bits. The pattern has no year and uses the default
			// time zone.
			String mCreateTime = sdf.format(new Date(message.getCreateTime() * 1000L));
			
			if (appContext.loginUid == mCreatorId || mCreatorId == 0) {
				messageAvatar.setImageResource(R.drawable.ic_launcher);
			} else {
				messageAvatar.setImageResource(R.drawable.default_avatar);
			}
			
			messageTitle.setText(mTitle);		
			messageCreator.setText(mCreator);
			messageCreateTime.setText(mCreateTime);
			
		} else {
			messageBox.setVisibility(View.GONE);
			emptyBox.setVisibility(View.VISIBLE);
		}
		
		goBackBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileMessageDetail.this, ProfileMessage.class);
				// REORDER_TO_FRONT brings a ProfileMessage already in the task to the front
				// instead of stacking a new one. finish then removes this screen, so an existing
				// list comes back with its data.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.window_in_from_left,
						R.anim.window_out_to_right);
				finish();
			}
		});
		
		barBtTool.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileMessageDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileMessageDetail");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the nav button and returns false without calling super.
		// The menu key is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ProfileMessageDetail.this, ProfileMessage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.window_in_from_left,
					R.anim.window_out_to_right);
			finish();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
