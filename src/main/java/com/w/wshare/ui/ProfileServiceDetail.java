/*
 * Shows one service notice passed in the intent's "Feed" extra, marks it read both locally and on
 * the server, and returns to the service list on back. onCreate runs read() before initView, so
 * the unread count drops before anything is shown. initView assumes the extra was present. Both
 * the title-bar back button and the hardware back key bring ProfileService forward and finish this
 * screen.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.BitmapManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.ServiceFeedList;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileServiceDetail extends ProfileBaseActivity {
	
	protected static final String TAG = null;
	
	private Button goBackBar;
	private TextView title;
	private Button barBtTool;
	
	private AppContext appContext;
	
	private ImageView feedAvatarView;
	private TextView typeView;
	private TextView titleView;
	private TextView creatorView;
	private TextView createTimeView;
	
	private ServiceFeedList.Feed feed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_service_detail);
		
		appContext = (AppContext)getApplicationContext();
		
		// Null when the extra is missing, in which case read() is skipped.
		feed = (ServiceFeedList.Feed)getIntent().getSerializableExtra("Feed");
		
		if (feed != null) {
			read();
		}
		
		initView();
	}
	
	public void initView() {
		title = (TextView)findViewById(R.id.TitleText);
		goBackBar = (Button)findViewById(R.id.NavGoBack);
		barBtTool = (Button)findViewById(R.id.BtTool);
		
		title.setText("服务详细");
		
		feedAvatarView = (ImageView)findViewById(R.id.FeedAvatar);
		typeView = (TextView)findViewById(R.id.FeedType);
		titleView = (TextView)findViewById(R.id.FeedTitle);
		creatorView = (TextView)findViewById(R.id.FeedCreator);
		createTimeView = (TextView)findViewById(R.id.FeedCreateTime);
		
		int uid = feed.getUid();
		int toUid = feed.getToUid();
		String type = "";
		
		// When the feed's uid equals its toUid the first label is shown; otherwise the second is.
		if (uid == toUid) {
			type = "使用服务";
		} else {
			type = "供应服务";
		}
		
		String creator = "系统";
		String title = feed.getTitle();
		
		String avatar = feed.getAvatar();
		// An empty avatar string skips loading and leaves the layout's image; otherwise the loader
		// gets the decoded default_avatar bitmap along with the avatar string.
		if(!StringUtil.isEmpty(avatar)){
			BitmapManager bitmapManager = new BitmapManager();
			bitmapManager.loadBitmap(avatar, feedAvatarView,
					BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_avatar));
        }
		
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// The creation time is in seconds; the long literal keeps the millisecond product from
		// overflowing int, since 3,000,000 seconds times 1000 already exceeds 2,147,483,647.
		String time = dFormat.format(new Date(feed.getCreateTime() * 1000L));
		
		typeView.setText(type);
		titleView.setText(title);
		creatorView.setText(creator);
		createTimeView.setText(time);
		
		goBackBar.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileServiceDetail.this, ProfileService.class);
				// REORDER_TO_FRONT brings an existing ProfileService instance to the top instead
				// of stacking a new one, so its selected tab is kept; the left-to-right slide runs
				// before this screen finishes.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
				finish();
			}
		});
		
		barBtTool.setVisibility(View.GONE);
	}
	
	private void read() {
		// Status 1 is treated as unread. The local system count drops at once, whatever the server
		// call later returns, once per notice and never below 0.
		if (feed.getStatus() == 1) {
			feed.setStatus(0);
			appContext.profile.getNotice().setSysCount(
					Math.max(0, appContext.profile.getNotice().getSysCount() - 1));
		}
		
		// The server call runs off the main thread and a failure is only printed, so the local
		// status and count stay changed even if the call fails.
		new Thread() {
			public void run() {
				try {
					ApiClient.readService(appContext, feed.getID());
				} catch (AppException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileServiceDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileServiceDetail");
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Takes the same return path as the title-bar button, without passing the key to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, ProfileService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			finish();
			return false;
        }
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
