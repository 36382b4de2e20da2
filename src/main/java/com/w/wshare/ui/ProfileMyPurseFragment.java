/*
 * Shows one wallet tab: a pull-to-refresh list of pay records of one type, fetched in pages of 20
 * on background threads and posted back to uiHandler. The first load (action 1), pull refresh
 * (action 2) and load-more at the footer (action 3) all go through loadData, and the handler
 * merges each page and sets listDataState, which decides whether load-more may fire again. On the
 * type 4 tab a checkout button opens a confirm dialog when the pre-income sum reaches 10; checkout
 * then calls the API on a thread and handler h shows the result, updates the balance everywhere
 * and reloads the list.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.ProfilePayListAdapter;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.PayList;
import com.w.wshare.bean.Result;
import com.w.wshare.widget.ConfirmDialog;
import com.w.wshare.widget.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProfileMyPurseFragment extends Fragment {
	protected static final String TAG = null;
	private UIDialog dialog;
	private View view;
	private Activity activity;
	private AppContext appContext;
	private ConfirmDialog confirmDialog;
	/**
	 * The what code checkout() sends to h; h handles no other code.
	 */
	private static final int H_UI_CHECKOUT_RESULT = 100;
	private PullToRefreshListView profilePayListView = null;
	private View listFooterView; // 加载更多
	private ProgressBar listFooterProgress;
	private TextView listFooterMore;
	private List<PayList.Pay> payListData = new ArrayList<PayList.Pay>();
	private ProfilePayListAdapter profilePayListAdapter;
	/**
	 * Items counted so far, used as the start argument of the next load-more request.
	 */
	private int sumData = 0;
	/**
	 * Written on the loader thread from the latest response's sum and read on the checkout click,
	 * where 10 is the minimum.
	 */
	private double coinSum = 0.00;
	// 列表数据状态，如“加载中”，“加载错误”，“没有数据”
	private int listDataState = 0;
	// 数据收支类型
	private int type = 0;
	private int layout = R.layout.profile_my_purse_tab_pay;
	private Handler hParent;
	public Handler uiHandler;

	/**
	 * Used when the framework recreates the fragment; the fields then come from the arguments in
	 * onCreateView.
	 */
	public ProfileMyPurseFragment() {
	}

	// 构造函数
	public ProfileMyPurseFragment(Activity activity, int type, int layout) {
		this.activity = activity;
		this.appContext = (AppContext) activity.getApplicationContext();
		this.type = type;
		this.layout = layout;
	}

	public static ProfileMyPurseFragment newInstance(String address,
			Activity context, int type, int layout) {
		// The constructor sets the fields directly, and the same type and layout also go into the
		// arguments so a recreated fragment gets them back.
		ProfileMyPurseFragment myFragment = new ProfileMyPurseFragment(context,
				type, layout);
		Bundle args = new Bundle();
		args.putString("address", address);
		args.putInt("type", type);
		args.putInt("layout", layout);
		myFragment.setArguments(args);
		return myFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment the framework recreates has only its arguments.
		activity = getActivity();
		appContext = (AppContext) activity.getApplicationContext();
		// For a fragment made by newInstance these equal the constructor values.
		type = getArguments().getInt("type");
		layout = getArguments().getInt("layout");
		view = inflater.inflate(layout, container, false);
		profilePayListView = (PullToRefreshListView) view
				.findViewById(R.id.ProfilePayListView);
		// Built before initView because the click handlers and both handlers use it.
		dialog = new UIDialog(activity, R.style.Dialog);
		initView();
		// initData follows initView because uiHandler works on the adapter and footer views that
		// initView creates.
		initData();
		return view;
	}

	public void initView() {
		// Only type 4 looks up BtCheckout, so only that tab's layout needs the view.
		if (type == 4) {
			LinearLayout btCheckout = (LinearLayout) view
					.findViewById(R.id.BtCheckout);
			btCheckout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (coinSum >= 10) {
						// The dialog is built once and reused. Its amount text is set each time it
						// is shown.
						if (confirmDialog == null) {
							View confirmView = LayoutInflater.from(activity).inflate(
									R.layout.dialog_confirm_checkout, null);
							confirmDialog = new ConfirmDialog(activity, "提示小助手",
									confirmView, new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											confirmDialog.dismiss();
											// Dismissed first so the loading dialog from checkout
											// is the only one on screen.
											checkout();
										}
									});
							confirmDialog.setCanceledOnTouchOutside(false);
						}
						TextView preIncomeCoin = (TextView) confirmDialog
								.findViewById(R.id.PreIncomeCoin);
						DecimalFormat df = new DecimalFormat("0.00");
						preIncomeCoin.setText("您当前的预收入为： "
								+ df.format(coinSum) + " 云币");
						confirmDialog.show();
					} else {
						dialog.noticeDialog("只支持预收入已达到10云币的结算。", "");
						dialog.show();
					}
				}
			});
		}

		// 初始化列表界面 listView
		listFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.footer_listview, null);
		listFooterMore = (TextView) listFooterView
				.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar) listFooterView
				.findViewById(R.id.listview_foot_progress);

		profilePayListAdapter = new ProfilePayListAdapter(getActivity(),
				payListData);
		// The adapter holds payListData itself, so the handlers change this list in place and then
		// call notifyDataSetChanged.
		profilePayListView.setAdapter(profilePayListAdapter);
		profilePayListView.addFooterView(listFooterView);// 添加底部视图

		profilePayListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Forwarded so the pull-to-refresh list still gets its own scroll state.
						profilePayListView.onScrollStateChanged(view,
								scrollState);
						if (payListData.size() == 0) {
							return;
						}
						boolean scrollEnd = false;
						try {
							// The footer being the last visible row means the user reached the
							// end; any exception from getPositionForView leaves scrollEnd false.
							if (view.getPositionForView(listFooterView) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
						}
						// Load-more starts only in state 1, where the last page was full; setting
						// 2 at once blocks more triggers until the handler sets 1, 3 or 4.
						if (scrollEnd
								&& listDataState == 1) {
							listDataState = 2;
							listFooterMore.setText(R.string.load_ing);
							listFooterProgress.setVisibility(View.VISIBLE);
							// Starts at sumData, e.g. after two full pages sumData is 40, so this
							// asks from 40 with 20 as the page length.
							loadData(type, sumData, 20,
									uiHandler, 3);
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		profilePayListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// Reloads from 0 with action 2, so the handler replaces the list and
						// scrolls back to the top.
						loadData(type, 0, 20,
								uiHandler, 2);
					}
				});

		profilePayListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						if (position == 0 || view == listFooterView) {
							return;
						}
					}
				});
	}

	// 线程处理信息
	public Handler h = new Handler() {
		// Built at field init on the main thread, so results sent from worker threads are handled
		// on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_UI_CHECKOUT_RESULT:
				Result res = (Result) msg.obj;
				if (res != null) {
					if (res.OK()) {
						dialog.dismiss();
						dialog.successDialog(
								"恭喜您，结算完成。",
								"共收入 "
										+ res.getParams("IncomeCoin")
										+ " 云币，扣除  "
										+ res.getParams("PayCoin")
										+ " 云币信息服务费。");
						dialog.show();
						try {
							// Parses the new Coin value and copies it to the app context, to
							// linkService and to the activity's CoinTxt; a failure here is only
							// printed and the success dialog stays up.
							double coin = StringUtil.toDouble(res
									.getParams("Coin"));
							appContext.coin = coin;
							appContext.linkService.setCoin(coin);
							TextView coinTxt = ((TextView) activity
									.findViewById(R.id.CoinTxt));
							DecimalFormat df = new DecimalFormat("0.00");
							coinTxt.setText(df.format(appContext.coin));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 刷新
						sumData = 0;
						payListData.clear();
						profilePayListView.refreshDrawableState();
						loadData(type, 0, 20, uiHandler, 2);
					} else {
						dialog.dismiss();
						dialog.noticeDialog("结算出现异常，请稍后重试。", "");
						dialog.show();
					}
				} else {
					dialog.dismiss();
					dialog.noticeDialog("结算出现异常，请稍后重试。", "");
					dialog.show();
				}
				break;
			}
		}
	};

	private void checkout() {
		dialog.loadingDialog("结算中，请稍候 ...");
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the main thread; success and AppException both send
					// H_UI_CHECKOUT_RESULT, with null as obj on failure, so h shows the error
					// notice.
					Result res = ApiClient.checkout(appContext);
					msg.what = H_UI_CHECKOUT_RESULT;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = H_UI_CHECKOUT_RESULT;
					msg.obj = null;
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	private void initData() {
		uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what is the page's item count when 0 or more, or -1 when loadData caught an
				// AppException.
				if (msg.what >= 0) {
					List<PayList.Pay> list = (List<PayList.Pay>) msg.obj;
					// Actions 1 and 2 replace the list; action 3 appends.
					switch (msg.arg1) {
					case 1:
					case 2:
						sumData = msg.what;
						payListData.clear();
						payListData.addAll(list);
						break;
					case 3:
						// Records whose ID is already listed are skipped: with IDs 5, 6 and 7
						// arriving and 7 present, only 5 and 6 are added. sumData still grows by
						// the full page count.
						sumData += msg.what;
						if (payListData.size() > 0) {
							for (PayList.Pay pay1 : list) {
								boolean b = false;
								for (PayList.Pay pay2 : payListData) {
									if (pay1.getID() == pay2.getID()) {
										b = true;
										break;
									}
								}
								if (!b)
									payListData.add(pay1);
							}
						} else {
							payListData.addAll(list);
						}
						break;
					}

					// 处理listview数据
					if (msg.what < 20) {
						listDataState = 3;
						profilePayListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 20) {
						listDataState = 1;
						profilePayListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					listDataState = 1;
					// The state goes back to 1 so a later scroll to the footer can retry.
					listFooterMore.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(appContext);
				}
				// Runs after every result, errors included, and turns an empty list into state 4.
				if (payListData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				// Runs for every message: hides the footer spinner and ends the refresh animation.
				listFooterProgress.setVisibility(View.GONE);
				profilePayListView.onRefreshComplete();

				if (msg.arg1 == 2) {
					profilePayListView.setSelection(0);
				}
			}
		};
		// The first load, from 0 with action 1.
		this.loadData(type, 0, 20, uiHandler,
				1);
	}

	/**
	 * The type parameter hides the field. The message carries the page size or -1 in what, the
	 * list or the exception in obj, and the action in arg1, which stays 0 on the error path.
	 */
	public void loadData(final int type, final int start, final int offset, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				PayList payList = new PayList();
				try {
					// An AppException reaches the handler with what -1.
					payList = appContext.getPayList(true, start, offset, type);
					// coinSum is updated before the message is sent, so the handler and later
					// clicks see this response's sum.
					coinSum = payList.getSum();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					handler.sendMessage(msg);
					return;
				}
				List<PayList.Pay> payLists = payList.getPaylist();
				msg.what = payLists.size();
				msg.obj = payLists;
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onResume() {
		super.onResume();
		// The page name includes the type, so each tab is counted apart, e.g. ProfileMyPurse4.
		MobclickAgent.onPageStart("ProfileMyPurse" + this.type); // 统计页面
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileMyPurse" + this.type); // 结束页面统计
	}
}
