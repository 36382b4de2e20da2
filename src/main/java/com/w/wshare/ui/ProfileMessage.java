/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads ten at a time. onCreate
 * calls initIndexView, which first runs initData to build uiHandler and start the first load, then
 * builds the list, footer and listeners. loadData fetches on a worker thread and posts the result
 * to uiHandler, which merges it into messageData and sets listDataState. Scrolling to the footer
 * while the state is 1 asks for the next page from sumData, and pulling down reloads from zero.
 * Tapping a row marks it read locally and on the server, then opens ProfileMessageDetail.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.ProfileMessageListAdapter;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.MessageList;
import com.w.wshare.bean.MessageList.MSG;
import com.w.wshare.bean.Notice;
import com.w.wshare.widget.PullToRefreshListView;
import com.w.wshare.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ProfileMessage主页-消息
 * 
 */
public class ProfileMessage extends ProfileBaseActivity {

	protected static final String TAG = null;
	
	private Button barBtTool;
	private Button goBackBar;
	
	private LinearLayout view;
	
	private TextView title;
	
	private PullToRefreshListView profileMessageListView = null;
	private ProfileMessageListAdapter profileMessageListAdapter;
	/**
	 * Handed to the adapter by reference, so uiHandler edits this list in place rather than
	 * replacing it.
	 */
	private List<MSG> messageData = new ArrayList<MessageList.MSG>();
	/**
	 * Count of items received so far, used as the start of the next scroll load. Refreshes reset
	 * it to the size of the new first page, and each scroll load adds the size of its page,
	 * duplicates included.
	 */
	private int sumData = 0;
	// 1: more data to load, 3: all loaded, 4: empty
	private int listDataState = 0;
	private View listFooterView;
	private TextView listFooterMore;
	private ProgressBar listFooterProgress;
	
	public AppContext appContext;
	public Handler h;
	public Handler uiHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.profile_message);
		
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		appContext = (AppContext) getApplication();
		
		initIndexView();
		
	}
	
	public void initIndexView() {
		// initData starts the first load before the views below are set up. This works because the
		// reply is handled on the main thread only after onCreate returns.
		initData();
		title.setText("消息");

		// Container is emptied and refilled with the index layout, so the list view has to be
		// looked up in view after this inflate.
		view.removeAllViews();
		view.addView(View.inflate(this, R.layout.profile_message_index, null));
		
		// 获取数据列表
		profileMessageListView = (PullToRefreshListView) view
				.findViewById(R.id.ProfileMessageListView);
		listFooterView = getLayoutInflater().inflate(
				R.layout.footer_listview, null);
		listFooterMore = (TextView) listFooterView
				.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar) listFooterView
				.findViewById(R.id.listview_foot_progress);
		// The footer holds the loading text and the progress bar, and its position is how the
		// scroll listener detects the end of the list.
		profileMessageListView.addFooterView(listFooterView);

		// 绑定数据列表
		profileMessageListAdapter = new ProfileMessageListAdapter(this, messageData);
		profileMessageListView.setAdapter(profileMessageListAdapter);

		// ListView滚动监听事件
		profileMessageListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				profileMessageListView.onScrollStateChanged(view, scrollState);
				if (messageData.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				// The end counts as reached when the footer's position equals the last visible
				// one. Any exception from the lookup is treated as not at the end.
				try {
					if (view.getPositionForView(listFooterView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				if (scrollEnd && listDataState == 1) {
					// Moving to 2 before the request makes later scroll events fail the state
					// check until uiHandler sets the state again, so only one page is fetched at a
					// time. Example: with 10 items shown, sumData is 10, and the request asks for
					// 10 items starting at 10.
					listDataState = 2;
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);

					loadData(0, sumData, 10, uiHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// ListView下拉刷新按钮
		profileMessageListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0, 0, 10, uiHandler, 2);
			}
		});

		// ListView click
		profileMessageListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// 跳过头部和底部视图
				if (position == 0 || view == listFooterView) {
					return;
				}
				
				// 点击后设置为已读状态
				ImageView tempImageBox = (ImageView) view.findViewById(R.id.MessageNewFlag);
	            tempImageBox.setImageResource(R.drawable.userinfo_messages_read_nor);
	            Notice notice = appContext.profile.getNotice();
	            // Only an unread message lowers the unread counter, and never below zero: 1 becomes
	            // 0, and 0 stays 0.
	            if (messageData.get(position - 1).getStatus() == 1) {
	            	notice.setMsgCount(notice.getMsgCount() - 1 > 0 ? notice.getMsgCount() - 1 : 0);
	            }
	            // The status and the row icon change at once, without waiting for readMessage.
	            messageData.get(position - 1).setStatus(0);
	            
	            readMessage(messageData.get(position - 1).getID());
	                
	            Intent intent = new Intent(ProfileMessage.this, ProfileMessageDetail.class);
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("Message", messageData.get(position - 1));
	            intent.putExtras(bundle);
	            // NO_HISTORY keeps the detail screen out of the back stack once the user leaves
	            // it.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	            startActivity(intent);
	            overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
			}
		});
		
		goBackBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfileMessage.this, "PROFILE");
			}
		});
		
		barBtTool.setVisibility(View.GONE);
	}

	// 初始化数据
	private void initData() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A non-negative what is the number of items received, and arg1 is the action
				// given to loadData. Errors arrive with what -1 and arg1 left at 0.
				if (msg.what >= 0) {
					List<MSG> list = (List<MSG>) msg.obj;
					// 根据不同的行为采取不同的措施 (1: init, 2: refresh, 3: scroll)
					switch (msg.arg1) {
					case 1:
					case 2:
						sumData = msg.what;
						messageData.clear();// 先清除原有数据
						messageData.addAll(list);
						break;
					case 3:
						// A scroll page is appended item by item, skipping any item whose ID is
						// already listed, so overlapping pages do not show twice. This compares
						// every new item with every existing one.
						sumData += msg.what;
						if (messageData.size() > 0) {
							for (MSG msg1 : list) {
								boolean b = false;
								for (MSG msg2 : messageData) {
									if (msg1.getID() == msg2.getID()) {
										b = true;
										break;
									}
								}
								if (!b)
									messageData.add(msg1);
							}
						} else {
							messageData.addAll(list);
						}
						break;
					}
					// A page shorter than 10 ends paging (3), and a full page of 10 allows another
					// scroll load (1). Example: pages of 10 and then 4 leave sumData at 14 and the
					// state at 3.
					if (msg.what < 10) {
						listDataState = 3;
						profileMessageListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 10) {
						listDataState = 1;
						profileMessageListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					listDataState = 1;
					// The state goes back to 1 and sumData is unchanged, so the next scroll to the
					// footer retries the same offset.
					listFooterMore.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(appContext);
				}
				// An empty list overrides the state with 4. Together with the size check in the
				// scroll listener, this stops scroll loads until a refresh brings items.
				if (messageData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				listFooterProgress.setVisibility(View.GONE);
				// Ends the header's refresh display for every reply, including the first load and
				// scroll loads.
				profileMessageListView.onRefreshComplete();
				// Only a refresh moves the list back to the top.
				if (msg.arg1 == 2) {
					profileMessageListView.setSelection(0);
				}
			}
		};
		
		loadData(0, 0, 10, uiHandler, 1);
	}

	/**
	 * Fetches on a new thread and posts the result to handler. The type argument is not used. If
	 * getMessageList throws, the exception is posted with what -1.
	 */
	public void loadData(final int type, final int start, final int offset,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Every action the callers pass (1, 2 or 3) sets isRefresh, which reaches
				// getMessageList along with start and offset.
				boolean isRefresh = false;
				MessageList mlist = new MessageList();
				if (action == 1
						|| action == 2
						|| action == 3)
					isRefresh = true;
				try {
					mlist = appContext.getMessageList(
							isRefresh, start, offset);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					return;
				}
				List<MSG> data = mlist.getMessagelist();
				msg.what = data.size();
				msg.obj = data;
				msg.arg1 = action;

				handler.sendMessage(msg);
			}
		}.start();
	}

	// 设置为已读
	public void readMessage(final int id) {
		// Runs on its own thread and sends no reply to the UI. An AppException is printed and
		// otherwise dropped.
		new Thread() {
			public void run() {
				try {
					ApiClient.readMessage(appContext, id);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileMessage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileMessage");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the profile screen through UIHelper and returns false without calling
		// super. The menu key is swallowed the same way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIHelper.goBack(this, "PROFILE");
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
