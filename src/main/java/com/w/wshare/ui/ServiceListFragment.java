/*
 * Shows a paged list of services of one type in a pull-to-refresh list. loadData fetches a page
 * from appContext on a new thread and posts the result, tagged with an action in arg1, to the
 * handler h built in initData. That handler replaces the list for the first load (1) and
 * pull-to-refresh (2), appends for load-more (3), and sets listDataState and the footer text.
 * Pages hold 20 items, so a reply shorter than that ends further loading. Tapping an item opens
 * ServiceDetailActivity with the service's url and name.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.ServiceListAdapter;
import com.w.wshare.bean.ServiceList;
import com.w.wshare.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * <p>Description: 云商城服务列表模块。</p>
 */

@SuppressLint({ "NewApi", "ValidFragment" })
public class ServiceListFragment extends Fragment
{
	private static final String TAG = null;

	private View listFooterView;// 列表--底部视图(整屏)
	private TextView listFooterMore;// 列表--底部视图--更多
	private ProgressBar listFooterProgress;// 列表--底部视图--滚动视图
	//视图
	private PullToRefreshListView serviceListView; //列表视图
	//适配器
	private ServiceListAdapter serviceListAdapter; //列表视图适配器

	// The adapter is given this same list, so the handler changes it in place and then calls
	// notifyDataSetChanged.
	private ArrayList<ServiceList.Service> serviceData = new ArrayList<ServiceList.Service>();	//服务列表数据

	// Count of items received over all pages, used to work out the next page index.
	private int sumData;//分页中的总数量
	private int listDataState;//列表状态
	/*
	 * 0:未初始化
	 * 1:可加载更多
	 * 3:已全部加载
	 * 4:没有数据
	 */

	private int type;

	private Activity activity;
	public AppContext appContext;// 全局Context
	public Handler h;//数据处理器

	// Framework constructor: type stays 0 unless onCreate finds it in the arguments.
	public ServiceListFragment() {
	}

	public ServiceListFragment(int type){
		super();
		this.sumData = 0;
		this.listDataState = 0;
		this.type = type;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		//视图初始化
		initView();
		//初始化数据
		initData();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Hosted by Shop and by ServiceActivity. A fragment the framework recreates has only its
		// arguments.
		activity = getActivity();
		// The host's Application must be an AppContext, or this cast fails.
		appContext = (AppContext) activity.getApplication();
		if (getArguments() != null) {
			// The current type is the default, so arguments without "type" leave the constructor's
			// value in place.
			type = getArguments().getInt("type", type);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.service_list, container,
				false);
		serviceListView = (PullToRefreshListView) view
				.findViewById(R.id.ServiceListView);
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 视图初始化
	 */
	private void initView()
	{
		listFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_listview, null);
		listFooterMore = (TextView) listFooterView.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar) listFooterView.findViewById(R.id.listview_foot_progress);
		serviceListView.addFooterView(listFooterView);// 添加底部视图必须在setAdapter前
		serviceListAdapter = new ServiceListAdapter(this.getActivity(),
				serviceData);
		serviceListView.setAdapter(serviceListAdapter);
		//列表滚动
		serviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first, so the list's own handling runs even when the early return
				// below fires.
				serviceListView.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (serviceData.size() == 0)
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is on screen when its adapter position equals the last visible
					// one; any exception counts as not at the end.
					if (view.getPositionForView(listFooterView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Load more only when the footer is visible and the state is 1. States 3 and 4
				// stop further requests. With 20 items held, pageIndex is 20 / 20 = 1.
				if (scrollEnd && (listDataState == 1)) {
					// State 2 marks a load-more in flight; since only state 1 starts one, further
					// scrolling sends no second request until the reply resets the state.
					listDataState = 2;
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = sumData / 20;
					loadData(type, pageIndex, h, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// 下拉刷新数据
		serviceListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh always asks for page 0 with action 2, so the handler replaces
						// the list and scrolls back to the top.
						loadData(type, 0, h, 2);
					}
				});
		// 点击事件
		serviceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击头部、底部栏无效
						if (position == 0 || view == listFooterView)
							return;
						// Position 0 is the list's header, so serviceData item k sits at position
						// k + 1; a tap on position 3 reads index 2.
						int serviceIndex = position - 1;
						ServiceList.Service service= serviceData.get(serviceIndex);

			            Intent intent = new Intent(activity,ServiceDetailActivity.class);
			            // The id is appended to the service url as one more "&id=" parameter.
			            intent.putExtra("url", service.getUrl() + "&id=" + service.getId());
			            intent.putExtra("title", service.getName());
			            // With NO_HISTORY the detail activity does not stay in the back stack once
			            // the user leaves it.
			            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			            activity.startActivity(intent);
			            activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);


					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Built on the main thread here, so handleMessage updates the adapter and footer views
		// there; it must exist before the first loadData below and before any scroll or refresh
		// event, since those pass h along.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the page's item count on success and -1 on failure, as set in
				// loadData; msg.obj is then the ServiceList or the AppException.
				if (msg.what >= 0) {
					//listview数据处理
					ServiceList list = (ServiceList) msg.obj;
					switch (msg.arg1) {
					case 1:
					case 2:
					case 4:
						// Actions that replace the list restart sumData at this page's count.
						sumData = msg.what;
						serviceData.clear();//先清除原有数据
						serviceData.addAll(list.getServicelist());
						break;
					// Load more appends, skipping items whose id is already present. sumData
					// still grows by the full page size, skipped items included.
					case 3:
						sumData += msg.what;
						if (serviceData.size() > 0) {
							for (ServiceList.Service s1 : list.getServicelist()) {
								boolean b = false;
								for (ServiceList.Service s2 : serviceData) {
									if (s2.getId() == s1.getId()) {
										b = true;
										break;
									}
								}
								if (!b)
									serviceData.add(s1);
							}
						} else {
							serviceData.addAll(list.getServicelist());
						}
						break;
					}

					// A page of 13 items sets state 3 and stops load-more; a full page of 20 sets
					// state 1 so the next footer scroll asks for the following page.
					if (msg.what < 20) {//数据已经加载完毕，显示末尾栏
						listDataState = 3;
						serviceListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 20) {//有数据，显示更多
						listDataState = 1;
						serviceListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				}
				else if (msg.what == -1) {//有错误
					// After an error the state returns to 1, so scrolling to the footer again
					// retries the same page.
					listDataState = 1;
					listFooterMore.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(appContext);
				}

				// An empty list overrides any state set above with 4, which stops load-more.
				if (serviceData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				// Every reply, success or error, hides the footer spinner and ends the
				// pull-to-refresh animation; only a refresh goes back to the top.
				listFooterProgress.setVisibility(View.GONE);
				serviceListView.onRefreshComplete();
				if (msg.arg1 == 2) {
					serviceListView.setSelection(0);
				}
			}
		};
		loadData(type, 0, h, 1);//初始化加载数据
	}

	/**
	 * 加载数据
	 *
	 * @param = type --- 类型
	 * @param = pageIndex --- 当前页
	 * @param handler --- 数据处理器
	 * @param = action --- 动作
	 */
	public void loadData(final int type, final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Refresh and load-more pass isRefresh true; only the first load passes false.
				if (action == 2 || action == 3)
					isRefresh = true;
				try {
					ServiceList list = appContext.getServiceList(type, pageIndex, isRefresh);
					msg.what = list.getServicelist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 carries the action so the handler knows whether to replace or append.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * @param address 地址
	 *
	 * @param type
	 * @return
	 * @说明:创建带有地址参数的ServiceListFragment对象
	 */
	public static ServiceListFragment newInstance(String address, int type) {
		// The address is kept only in the arguments bundle.
		ServiceListFragment myFragment = new ServiceListFragment(type);
		Bundle bundle = new Bundle();
		// The type goes into the arguments too, so a recreated fragment keeps it.
		bundle.putString("address", address);
		bundle.putInt("type", type);
		myFragment.setArguments(bundle);
		return myFragment;
	}

    @Override
    public void onResume()
    {
		super.onResume();
    	// The page name includes the type, so type 2 is tracked as "ServiceList2".
    	MobclickAgent.onPageStart("ServiceList" + type);
    }

    @Override
    public void onPause()
    {
		super.onPause();
    	MobclickAgent.onPageEnd("ServiceList" + type);
    }


}
