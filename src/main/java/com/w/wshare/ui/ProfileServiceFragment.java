/*
 * Shows a pull-to-refresh list of service feeds for the type in its arguments, loaded in pages of
 * 20, and opens a detail screen when a row is tapped. Each load runs on a worker thread and posts
 * a Message to uiHandler. In that message, arg1 names an initial load (1), a refresh (2) or a
 * load-more (3), and what carries the page size, or -1 on error. The handler merges the rows into
 * serviceData, which the adapter shares, and sets listDataState, which decides whether scrolling
 * may ask for more. sumData is the start offset of the next page.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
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
import com.w.wshare.adapter.ProfileServiceListAdapter;
import com.w.wshare.bean.ServiceFeedList;
import com.w.wshare.bean.ServiceFeedList.Feed;
import com.w.wshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProfileServiceFragment extends Fragment {
	
	protected static final String TAG = null;
	
	private ProfileService activity;
	private AppContext appContext;
	
	private TextView listFooterMore;
	private ProgressBar listFooterProgress;
	private View listFooterView;
	
	private View view;

	private PullToRefreshListView profileServiceListView = null;
	private ProfileServiceListAdapter profileServiceListAdapter = null;
	private Handler uiHandler = null;
	
	private List<Feed> serviceData = new ArrayList<Feed>();
	/**
	 * Counts every row received, duplicates included, so it follows the server's paging rather
	 * than serviceData's size.
	 */
	private int sumData = 0;
	
	// 1: more data, 3: all loaded, 4: empty
	private int listDataState = 0;
	
	private int type = 0;
	
	/**
	 * The framework uses this constructor when it recreates the fragment; onCreate then reads
	 * type from the arguments.
	 */
	public ProfileServiceFragment() {
		
	}
	
	@SuppressLint("ValidFragment")
	public ProfileServiceFragment(int t) {
		// onCreate overwrites type from the arguments, so newInstance, which sets both, is the way
		// to build this fragment.
		this.type = t;
	}
	
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        activity = (ProfileService)this.getActivity();
        appContext = (AppContext)activity.getApplication();
        // The arguments must have been set, as newInstance does, or getArguments() returns null
        // here.
        type = getArguments().getInt("type");
        
        // uiHandler is created here on the main thread, so worker results are handled on it, and
        // the first load starts at once.
        initData();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.profile_service_index, container, false);
		
		initIndexView();
		
		return view;
	}
	
	public void initIndexView() {
		profileServiceListView = (PullToRefreshListView)view.findViewById(R.id.ProfileServiceListView);
		
		listFooterView = activity.getLayoutInflater().inflate(R.layout.footer_listview, null);
		listFooterMore = (TextView)listFooterView.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar)listFooterView.findViewById(R.id.listview_foot_progress);
		profileServiceListView.addFooterView(listFooterView);
		
		profileServiceListAdapter = new ProfileServiceListAdapter(activity, serviceData);
		profileServiceListView.setAdapter(profileServiceListAdapter);
		
		profileServiceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				profileServiceListView.onScrollStateChanged(view, scrollState);
				if(serviceData.size() == 0) {
					return;
				}
				
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the list is scrolled to the
					// bottom; a lookup that throws counts as not at the end.
					if(view.getPositionForView(listFooterView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Only state 1, reached after a full page, asks for more, starting at sumData.
				if(scrollEnd && listDataState == 1) {
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);
					loadData(type, sumData, 20, uiHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		profileServiceListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadData(type, 0, 20, uiHandler, 2);
			}
		});
		
		profileServiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Position 0 is not a data row, so data rows start at 1 and map to serviceData
				// index position - 1; the footer row is also excluded.
				if (position != 0
						&& view != listFooterView) {
					// Hides the row's new marker at once, matching the read status the detail
					// screen sets.
					view.findViewById(R.id.FeedNewFlag).setVisibility(View.GONE);
					
					Intent intent = new Intent(appContext, ProfileServiceDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Feed", serviceData.get(position-1));
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					List<Feed> fl = (List<Feed>) msg.obj;
					
					// arg1: 1 init, 2 refresh, 3 load more
					switch(msg.arg1) {
						case 1:
						case 2:
							// An initial load or refresh replaces the list, and its page size
							// becomes the next offset.
							sumData = msg.what;
							serviceData.clear();
							serviceData.addAll(fl);
							break;
						case 3:
							sumData += msg.what;
							// Load-more appends only feeds whose ID is not already listed: with
							// IDs 1–20 shown and a page holding 20–39, ID 20 is dropped, 19 rows
							// are added and sumData becomes 40.
							if (serviceData.size() > 0) { 
								for (Feed feed1 : fl) {
							        boolean b = false;
									for (Feed feed : serviceData) {
							          if (feed1.getID() == feed.getID()) {
							          	b = true;
							          	break;
							          }
							        }
							        if (!b) {
										serviceData.add(feed1);
								    }
								}
							} else {
								serviceData.addAll(fl);
							}
							break;
					}
					
					// A short page, including 0 rows, marks the end; exactly 20 means another page
					// may follow. A larger count leaves the state unchanged.
					if (msg.what < 20) {
						listDataState = 3;
						profileServiceListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					} else if (msg.what == 20) {
						listDataState = 1;
						profileServiceListAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				} else if(msg.what == -1) {
					listDataState = 1;
					listFooterMore.setText(R.string.load_error);				
					((AppException)msg.obj).makeToast(appContext);					
				}
				
				// An empty list after any result overrides the state with 4 and shows the empty
				// text.
				if(serviceData.size() == 0) {
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				
				listFooterProgress.setVisibility(View.GONE);
				
				profileServiceListView.onRefreshComplete();
				if(msg.arg1 == 2) {
					profileServiceListView.setSelection(0);
				}
				
			}
		};
		
		loadData(type, 0, 20, uiHandler, 1);
		
	}
	
	@SuppressWarnings("unchecked")
	public void loadData(final int type, final int start, final int offset, final Handler handler, final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				ServiceFeedList feedList = new ServiceFeedList();
				try {
					// If the fetch throws, the error reaches the handler with what -1.
					feedList = appContext.getServiceFeedList(true, type, start, offset);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					// The error message leaves arg1 at 0, and obj holds the exception, which the
					// handler casts back to show its toast.
					handler.sendMessage(msg);
					return;
				}
				List<ServiceFeedList.Feed> tmp = feedList.getFeedlist();
				msg.what = tmp.size();
				msg.obj = tmp;
				msg.arg1 = action;
					
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name includes the type, so each tab is tracked separately, for example
		// "ProfileService2".
		MobclickAgent.onPageStart("ProfileService" + type);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileService" + type);
	}

	/**
	 * 构造方法，生成含有参数的Fragment
	 * @param address
	 * @return
	 */
	public static ProfileServiceFragment newInstance(String address, int type){
		// Only the "type" argument survives when the framework recreates the fragment through the
		// no-argument constructor; the constructor value does not.
		ProfileServiceFragment myFragment = new ProfileServiceFragment(type);
	    Bundle args = new Bundle();
	    args.putString("address", address);
	    args.putInt("type", type);
	    myFragment.setArguments(args);

	    return myFragment;
	}

}
