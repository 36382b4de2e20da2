/*
 * Shows the Wi-Fi links near the device that are offered for rent, and handles connecting to one
 * and switching on mobile data. Creating the fragment starts a Wi-Fi scan. A background thread
 * matches the scan's BSSIDs against link records from AppContext and posts the result to
 * uiHandler. uiHandler merges the result into linkData and keeps only type-1 links in
 * linkShareData, which backs the list. A broadcast receiver, live only between onStart and onStop,
 * reacts to scan and connection changes through handler h, and reads the link last tapped (cLink).
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.LinkListAdapter;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.widget.ConfirmDialog;
import com.w.wshare.widget.PullToRefreshListView;
import com.w.wshare.widget.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ValidFragment" })
public class LinkListRentFragment extends Fragment {
	// Recreated by every initData call; the scroll listener also posts to whichever instance is
	// current.
	public Handler uiHandler;
	public List<ScanResult> listResult;
	public WFManager mWFManager;
	public AppContext appContext;
	protected static final int INIT_DATA = 100;
	protected static final int H_UI_UPDATE_VIEW = 101;
	protected static final int H_DIALOG_NETWORK_RESULT = 102;
	protected static final int H_UI_GOTO_INFO = 103;
	public View view;
	private MainActivity activity;
	private PullToRefreshListView listView = null;
	private View listFooterView;
	private TextView listFooterMore;
	private ProgressBar listFooterProgress;
	private LinkListAdapter linkListAdapter;
	// Every link matched from the latest scan. linkShareData is the type-1 subset the adapter
	// shows.
	private List<Link> linkData = new ArrayList<Link>();
	private List<Link> linkShareData = new ArrayList<Link>();
	private LinearLayout listEmptyView;
	private UIDialog dialog;
	// Link last tapped in the list. The broadcast receiver reads it when a connection completes.
	private Link cLink = new Link();
	// Set to the size of the last replacing load and increased by each appending load.
	private int sumData = 0;
	// 1 means a further load may be triggered from the footer, 3 means no more, 4 means linkData
	// is empty.
	private int listDataState = 0;
	private LinearLayout btLinkAdd;
	// 0 at start, 1 while waiting for mobile data after the user confirms, then 3 on success or 4
	// on failure.
	private int setMobileDataEnabledStatus = 0;
	private ConfirmDialog confirmDialog = null;
	protected static final String TAG = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		appContext = (AppContext) activity.getApplication();
		mWFManager = new WFManager(appContext);
		dialog = new UIDialog(activity, R.style.Dialog, mWFManager,
				3);
		// Starts the scan here so results can already be waiting when initData reads them in
		// onCreateView.
		mWFManager.mScan();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.link_rent_list, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.LinkListRentView);
		listEmptyView = (LinearLayout) view
				.findViewById(R.id.LinkListRentEmptyView);
		btLinkAdd = (LinearLayout) view.findViewById(R.id.BtLinkAdd);
		btLinkAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(activity, ProfileMyLinkInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("Fragment", "LINK");
				mIntent.putExtras(bundle);
				activity.startActivity(mIntent);
				activity.overridePendingTransition(R.anim.window_in_from_right,
						R.anim.window_out_to_left);
			}
		});
		initView();
		initData();
		return view;
	}

	// Offers to enable mobile data each time the fragment becomes visible without a network.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// fragment became visible
			openNetWorkDialog();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		wifiFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onStop, so scan and connection events are handled
		// only while the fragment is started.
		activity.registerReceiver(linkRentBroadcastReceiver, wifiFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onPageStart("MainLinkListRent");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd("MainLinkListRent");
	}

	@Override
	public void onStop() {
		super.onStop();
		activity.unregisterReceiver(linkRentBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static LinkListRentFragment newInstance(String address) {
		LinkListRentFragment myFragment = new LinkListRentFragment();
		Bundle args = new Bundle();
		args.putString("address", address);
		myFragment.setArguments(args);
		return myFragment;
	}

	private void initView() {
		listFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.footer_listview, null);
		listFooterMore = (TextView) listFooterView
				.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar) listFooterView
				.findViewById(R.id.listview_foot_progress);

		// The footer doubles as the load-more indicator, and the scroll listener uses its position
		// to detect the end of the list.
		listView.addFooterView(listFooterView);// 添加底部视图
		linkListAdapter = new LinkListAdapter(getActivity(), linkShareData);
		listView.setAdapter(linkListAdapter);

		// 滚动到底部时加载更多
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// With nothing shown, reaching the footer never triggers a load.
				if (linkShareData.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// getPositionForView can throw when the footer is not attached, so that case
					// counts as not at the end.
					if (view.getPositionForView(listFooterView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Loads more only when the last result reported exactly 100 links (state 1), so a
				// short page cannot start a request.
				if (scrollEnd && listDataState == 1) {
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);
					int pageIndex = sumData;
					// Derived from the running total, for example sumData 100 gives 20.
					pageIndex = sumData / 5;
					loadData(0, pageIndex, uiHandler,
							3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 下拉刷新回调
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh completes in uiHandler after the scan-results broadcast leads to a
				// fresh initData load.
				mWFManager.mScan();
			}
		});

		// 点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Positions are offset by one from linkShareData, so position 0 is not a link and
				// the footer is skipped.
				if (position != 0 && view != listFooterView) {
					cLink = linkShareData.get(position - 1);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
						}
					});
					// 重置租用连接标志
					appContext.isRentLinking = false;
					// Clearing isRentLinking before showing the detail dialog means the receiver
					// updates cLink only for a rent started from this new dialog.
					dialog.pLinkDetailDialog(cLink);
					dialog.show();
				}
			}
		});
	}

	private void initData() {

		uiHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// A negative what marks a failed load; otherwise what is the number of matched
				// links.
				if (msg.what >= 0) {
					List<Link> list = (List<Link>) msg.obj;
					switch (msg.arg1) {
					// Actions 1 and 2 replace the data, as the initial load and each
					// scan-triggered reload do.
					case 1:
					case 2:

						sumData = msg.what;
						linkData.clear();// 先清除原有数据
						linkData.addAll(list);
						break;
					// Action 3 appends only links whose BSSID is not already present, so a
					// repeated link is kept once.
					case 3:
						sumData += msg.what;
						if (linkData.size() > 0) {
							for (Link link : list) {
								boolean b = false;
								for (Link link0 : linkData) {
									if (link.getBSSID().equals(link0.getBSSID())) {
										b = true;
										break;
									}
								}
								if (!b)
									linkData.add(link);
							}
						} else {
							linkData.addAll(list);
						}
						break;
					}
					// 刷新分享列表
					if (linkData != null) {
						// Rebuilt from scratch each time, so a link whose type is no longer 1
						// drops out of the list.
						linkShareData.clear();
						Link ll;
						for (int j = 0; j < linkData.size(); j++) {
							ll = linkData.get(j);
							if (ll.getType() == 1) {
								linkShareData.add(ll);
							}
						}
						// 列表为空时显示空视图
						if (linkShareData.isEmpty()) {
							listEmptyView.setVisibility(View.VISIBLE);
						} else {
							listEmptyView.setVisibility(View.GONE);
						}
					}
					// Other than 100 links means no more pages (state 3); exactly 100 means more
					// may follow (state 1).
					if (msg.what != 100) {
						listDataState = 3;
						linkListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 100) {
						listDataState = 1;
						linkListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				}
				else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					listDataState = 1;
					// The error path leaves state 1, so scrolling to the footer can retry the
					// load.
					listFooterMore.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(appContext);
				}
				// Applies after success or failure, so an empty result always ends in state 4.
				if (linkData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText("");
				}
				listFooterProgress.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Every completed load jumps back to the top of the list.
				listView.setSelection(0);
			}
		};
		// Action 1 makes this first result replace linkData.
		loadData(0, 0, uiHandler, 1);

	}

	// The request runs off the UI thread; the result always returns as one Message to handler,
	// with action copied into arg1 on success.
	public void loadData(final int type, final int pageIndex, final Handler handler,
			final int action) {

		new Thread() {
			public void run() {
				Message msg = new Message();
				LinkList linkListSync = new LinkList();

				// 获取扫描结果
				listResult = mWFManager.getScanResultList();
				// A null scan list yields an empty result with what 0, which the handler treats
				// like an empty page.
				if (listResult != null) {
					String[] links = new String[listResult.size()];
					for (int i = 0; i < listResult.size(); i++) {
						links[i] = listResult.get(i).BSSID;
					}
					// 根据BSSID查询链路信息
					try {
						// An AppException reaches the handler with what -1.
						linkListSync = appContext.getLinkList(links, true);
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
						return;
					}
					// Only scan results that have a matching link record come back, so what can be
					// smaller than the number of BSSIDs.
					List<Link> linkList = LinkList.matcher(listResult,
							linkListSync.getLinklist());
					msg.what = linkList.size();
					msg.obj = linkList;
					msg.arg1 = action;
					handler.sendMessage(msg);
				} else {
					List<Link> linkList = new ArrayList<Link>();
					msg.what = 0;
					msg.obj = linkList;
					msg.arg1 = action;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void openNetWorkDialog() {
		// The null check covers visibility changes that arrive before onCreate has set appContext.
		if (appContext != null && !appContext.isNetworkConnected()) {
			// Built once and reused, so later calls only show the same dialog again.
			if (confirmDialog == null) {
				View vv = LayoutInflater.from(activity).inflate(
						R.layout.dialog_confirm_network, null);
				confirmDialog = new ConfirmDialog(activity, "提示小助手", vv,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								confirmDialog.dismiss();
								// 提示
								dialog.loadingDialog("正在启动，请稍候...", 10000);
								dialog.show();
								// Arms the connectivity branch of the receiver, which reports
								// whether mobile data came up.
								setMobileDataEnabledStatus = 1;
								appContext.setMobileDataEnabled(appContext,
										true);
							}
						});
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
			confirmDialog.show();
		}

	}

	// Mainly handles two flows: completing a rent connection for cLink, and checking the result of
	// enabling mobile data.
	public BroadcastReceiver linkRentBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
					|| WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				// 先暂时不监听wifi状态改变
			}

			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo netInfo = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// The rent steps below run only while isRentLinking is set, so an unrelated
				// connection only marks cLink as connected.
				if (netInfo.isConnected()) {
					cLink.setLinkStatus(true);
					if (appContext.isRentLinking) {
						// 更新配置状态
						if (cLink.getType() == 1) {
							mWFManager.updateConfig(cLink.getSSID());
						}

						appContext.isRentLinking = false;
						appContext.link = cLink;

						if (appContext.linkService != null) {
							try {
								// A type-1 link with link type 0 is raised to link type 1 before
								// it is synced to the service.
								if (cLink.getType() == 1
										&& cLink.getLinkType() == 0) {
									cLink.setLinkType(1);
								}
								appContext.linkService.sycLink(cLink);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
						// The success dialog replaces an open detail dialog, and closing it posts
						// H_UI_GOTO_INFO.
						if (dialog.isShowing()) {
							dialog.successDialog("已连接成功。", 5000, true);
							dialog.show();
							dialog.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									h
											.sendEmptyMessage(H_UI_GOTO_INFO);
								}
							});
						}
						linkListAdapter.notifyDataSetChanged();

					}
				} else if (netInfo.getState().equals(State.DISCONNECTED)) {
					// Losing Wi-Fi clears the charge flag both in AppContext and in the link
					// service.
					if (appContext.linkService != null) {
						try {
							appContext.isCharge = false;
							appContext.linkService.setChargeStatus(false);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				} else if (netInfo.isFailover()) {
					// On failover, an open dialog switches to the failure view for cLink.
					if (dialog.isShowing()) {
						dialog.failureDialog(null, cLink);
					}
				}

			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				// New scan results reload the list through initData, which uses action 1 and so
				// replaces the old data.
				h.sendEmptyMessage(INIT_DATA);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// Ignored until the user has asked to enable mobile data (status 1).
				if (setMobileDataEnabledStatus == 1) {
					Message msg = new Message();
					if (info != null && info.isAvailable()) {
						// Success means an active, available network that is not Wi-Fi; Wi-Fi or
						// no network counts as failure.
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							msg.obj = false;
						} else {
							msg.obj = true;
						}
					} else {
						msg.obj = false;
					}
					msg.what = H_DIALOG_NETWORK_RESULT;
					h.sendMessage(msg);
				}
			}
		}
	};

	// Runs the receiver's follow-up work on the main thread, keyed by the message codes above.
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				initData();
				break;
			case H_UI_UPDATE_VIEW:
				initView();
				break;
			case H_DIALOG_NETWORK_RESULT:
				// The receiver always sets obj to a Boolean for this code.
				boolean res = (Boolean) msg.obj;
				if (res) {
					dialog.successDialog("操作成功！");
					dialog.show();
					// 当成功修改
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 重新加载数据
							initData();
							// The data is reloaded only once the success dialog is dismissed, and
							// the status then moves to 3.
							setMobileDataEnabledStatus = 3;
						}
					});
				} else {
					dialog.noticeDialog("操作失败！", "");
					dialog.show();
					// Status 4 means mobile data was not confirmed, so later connectivity changes
					// are ignored.
					setMobileDataEnabledStatus = 4;
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				}
				break;
			case H_UI_GOTO_INFO:
				// 切换到第一页
				MainFragment mainFragment = (MainFragment) getParentFragment();
				// Assumes the parent fragment is a MainFragment, and switches it to its first page
				// after a successful connection.
				mainFragment.turn(0);
				break;
			default:
				break;
			}
		}
	};

}
