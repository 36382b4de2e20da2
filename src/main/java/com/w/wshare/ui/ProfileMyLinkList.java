/*
 * Lists the user's saved wireless networks in a pull-to-refresh list with an edit toggle. onCreate
 * calls initIndexView, which starts the first load through initData and then wires up the list,
 * footer, add button and edit button. loadData fetches the whole list on a worker thread and posts
 * it to uiHandler, which merges it into myLinkData and sets listDataState. Tapping a row outside
 * edit mode, or tapping the add button, opens ProfileMyLinkInfo and finishes this screen; a row
 * passes its Link under the extra "link".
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.ProfileMyLinkListAdapter;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.widget.PullToRefreshListView;
import com.w.wshare.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ProfileMyLinkList主页-我的无线网络
 * 
 */
public class ProfileMyLinkList extends ProfileBaseActivity {

	protected static final String TAG = null;
	
	private Button barBtTool;
	private Button goBackBar;
	private Button linkAddBt;
	
	private LinearLayout view;
	
	private TextView title;
	
	private PullToRefreshListView profileMyLinkListView = null;
	private ProfileMyLinkListAdapter profileMyLinkListAdapter;
	/**
	 * Handed to the adapter by reference, so uiHandler edits it in place on the main thread.
	 */
	private List<Link> myLinkData = new ArrayList<Link>();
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
			
		setContentView(R.layout.profile_mylink_list);
		
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		appContext = (AppContext) getApplication();
		
		initIndexView();
		
	}
	
	public void initIndexView() {
		// initData starts the first load before the views exist. This works because the reply is
		// handled on the main thread only after onCreate returns.
		initData();
		title.setText("我的无线网络");
		
		// Unlike the message list, the container is not refilled, so the list and the add button
		// come straight from the profile_mylink_list layout.
		profileMyLinkListView = (PullToRefreshListView) view
				.findViewById(R.id.ProfileMyLinkListView);
		linkAddBt = (Button) view
				.findViewById(R.id.LinkAddBt);
		listFooterView = getLayoutInflater().inflate(
				R.layout.footer_listview, null);
		listFooterMore = (TextView) listFooterView
				.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar) listFooterView
				.findViewById(R.id.listview_foot_progress);
		profileMyLinkListView.addFooterView(listFooterView);    // 添加底部视图 必须在setAdapter前

		// 绑定数据列表
		profileMyLinkListAdapter = new ProfileMyLinkListAdapter(this,
				myLinkData);
		profileMyLinkListView.setAdapter(profileMyLinkListAdapter);

		// ListView滚动监听事件
		profileMyLinkListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				profileMyLinkListView.onScrollStateChanged(view, scrollState);
				if (myLinkData.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(listFooterView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// State 1 is reached only after a first load or refresh of exactly 20 items. The
				// scroll load then fetches the list again, and uiHandler keeps only items with new
				// IDs.
				if (scrollEnd && listDataState == 1) {
					listDataState = 2;
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);

					loadData(0, sumData, 20, uiHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// ListView下拉刷新按钮
		profileMyLinkListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down reloads the list, replaces myLinkData and resets sumData to the
				// count received.
				loadData(0, 0, 20, uiHandler, 2);
			}
		});

		// ListView click
		profileMyLinkListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// 跳过头部和底部视图
				if (position == 0 || view == listFooterView) {
					return;
				}
				// In edit mode a row tap does nothing here; only outside edit mode does a tap open
				// the link's details.
				if (!profileMyLinkListAdapter.getEditable()) {
					Intent intent = new Intent(appContext, ProfileMyLinkInfo.class);
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("link", myLinkData.get(position - 1));
		            intent.putExtras(bundle);
		            startActivity(intent);
		            finish();
		            overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
				}
			}
		});
		
		goBackBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfileMyLinkList.this, "PROFILE");
			}
		});
		
		linkAddBt.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Started with no extras, unlike the row tap, which passes the tapped Link.
				Intent intent = new Intent(appContext, ProfileMyLinkInfo.class);
	            startActivity(intent);
	            finish();
	            overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
			}
		});
		
		barBtTool.setVisibility(View.VISIBLE);
		barBtTool.setText(" 编辑 ");
		barBtTool.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows what the next tap will do: leaving edit mode shows " 编辑 " again,
				// and entering it shows " 取消 ". notifyDataSetChanged redraws the rows for the new
				// mode.
				boolean editable = profileMyLinkListAdapter.getEditable();
				profileMyLinkListAdapter.setEditable(!editable);
				barBtTool.setText(editable ? " 编辑 " : " 取消 ");
				profileMyLinkListAdapter.notifyDataSetChanged();
			}
		});
		
	}

	// 初始化数据
	private void initData() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					List<Link> list = (List<Link>) msg.obj;
					// 根据不同的行为采取不同的措施 (1: init, 2: refresh, 3: scroll)
					switch (msg.arg1) {
					case 1:
					case 2:
						sumData = msg.what;
						myLinkData.clear();// 先清除原有数据
						myLinkData.addAll(list);
						break;
					case 3:
						// sumData grows by the size of each reply and becomes the start argument
						// of the next scroll load.
						sumData += msg.what;
						if (myLinkData.size() > 0) {
							// Items whose ID is already listed are skipped, so a repeated full
							// list adds only new entries. Example: with 20 shown, a reply of 21 in
							// which 20 match adds 1.
							for (Link link1 : list) {
								boolean b = false;
								for (Link link2 : myLinkData) {
									if (link1.getID() == link2.getID()) {
										b = true;
										break;
									}
								}
								if (!b)
									myLinkData.add(link1);
							}
						} else {
							myLinkData.addAll(list);
						}
						break;
					}
					// The whole list comes back each time, so anything but 20 items, or a scroll
					// load, ends paging. Exactly 20 on a first load allows one scroll load.
					if (msg.what != 20 || msg.arg1 == 3) {
						listDataState = 3;
						profileMyLinkListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 20) {
						listDataState = 1;
						profileMyLinkListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					listDataState = 1;
					// The state goes back to 1, so a later scroll to the footer tries again.
					listFooterMore.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(appContext);
				}
				// An empty list sets state 4 and the empty text. Together with the size check in
				// the scroll listener, this blocks scroll loads.
				if (myLinkData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				listFooterProgress.setVisibility(View.GONE);
				profileMyLinkListView.onRefreshComplete();
				// Unlike the message list, every reply moves the list back to the top, scroll
				// loads included.
				profileMyLinkListView.setSelection(0);
			}
		};
		
		loadData(0, 0, 20, uiHandler, 1);
	}

	/**
	 * type, start and offset are not forwarded: every call passes -1 to getMyLinkList, and action
	 * only sets isRefresh, which is true for actions 1, 2 and 3. An AppException is posted with
	 * what -1.
	 */
	public void loadData(final int type, final int start, final int offset,
			final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Replaced by the fetched list on success; on an AppException the thread posts the
				// error and returns before this object is read.
				LinkList mlist = new LinkList();
				if (action == 1
						|| action == 2
						|| action == 3)
					isRefresh = true;
				try {
					mlist = appContext.getMyLinkList(isRefresh, -1);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					return;
				}
				List<Link> data = mlist.getLinklist();
				msg.what = data.size();
				msg.obj = data;
				msg.arg1 = action;

				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileMyLinkList");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileMyLinkList");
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
