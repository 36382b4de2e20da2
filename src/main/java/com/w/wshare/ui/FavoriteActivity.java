/*
 * Shows the stored favourite WiFi links in a pull-to-refresh list, each entry enriched with
 * looked-up details and ordered against the current WiFi scan. loadData reads and merges the data
 * on a background thread and posts the finished list to uiHandler. The handler replaces or extends
 * myLinkData according to the action code in arg1 (1 first load, 2 pull refresh, 3 scroll to
 * footer) and sets listDataState. The scroll listener reloads only while that state is 1. Tapping
 * a reachable entry hands it to MainActivity and closes this screen, and the tool button toggles
 * the adapter's edit mode.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.FavoriteAdapter;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity {
	
	protected static final String TAG = null;
	public Handler uiHandler;
	public Handler h;
	public AppContext appContext;// 全局Context
	private WFManager mWFManager;
	private LinearLayout view;
	private TextView title;
	private PullToRefreshListView favoriteView = null;//得到收藏链接列表对象
	private FavoriteAdapter favoriteAdapter;//收藏列表适配器对象
	private TextView listFooterMore;//列表滑动更多标记
	private ProgressBar listFooterProgress;//进度转圈
	private Button goBackBar;
	private Button barBtTool;
	private View listFooterView;//列表底部 "更多"显示栏
	private UIDialog dialog;
	
	/**
	 * The adapter is built on this same list, so it is only changed in place (clear, addAll, add)
	 * and never reassigned, and uiHandler on the UI thread is what changes it.
	 */
	private List<Link> myLinkData = new ArrayList<Link>();	// 数据
	private int sumData = 0;//数据总数
	/**
	 * 1 lets reaching the footer start another load, 3 means the last result was smaller than a
	 * page of 20, and 4 means the list is empty; uiHandler sets it and the scroll listener reads
	 * it.
	 */
	private int listDataState = 0;//数据列表状态
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		
		//获得控件
		view = (LinearLayout)findViewById(R.id.Container);
		title = (TextView)findViewById(R.id.TitleText);
		goBackBar = (Button)findViewById(R.id.NavGoBack);
		barBtTool = (Button)findViewById(R.id.BtTool);
		
		//获得全局变量
		appContext = (AppContext)this.getApplication(); 
		
		dialog = new UIDialog(this, R.style.Dialog);
		
		//声明wifi管理接口对象
		mWFManager = new WFManager(appContext);
		
		// The first load starts before initView builds the list, but its result is handled on the
		// UI thread's queue, so it runs only after onCreate has returned and the views exist.
		initData();
		
		//初始化View
		initView();
	}
	
	/**
	 * 初始化我的收藏Views
	 */
	public void initView(){
		//设置标题
		title.setText("收藏夹");
		
		//得到收藏链接列表对象
		favoriteView = (PullToRefreshListView)view.findViewById(R.id.FavoriteView);
		
		//底部"更多"显示栏
		listFooterView = getLayoutInflater().inflate(R.layout.footer_listview, null);
		listFooterMore = (TextView)listFooterView.findViewById(R.id.listview_foot_more);
		listFooterProgress = (ProgressBar)listFooterView.findViewById(R.id.listview_foot_progress);
		// The footer is attached before setAdapter, and its list position is what the scroll
		// listener compares with the last visible row to detect the end.
		favoriteView.addFooterView(listFooterView);
		
		//设置适配器
		favoriteAdapter = new FavoriteAdapter(this, myLinkData);
		favoriteView.setAdapter(favoriteAdapter); 
		
		//绑定滑动事件
		favoriteView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//绑定判断
				favoriteView.onScrollStateChanged(view, scrollState);
				//判断列表数量
				if (myLinkData.size() == 0) return;
				
				//判断是否到程序到底部
				boolean scrollEnd = false;
				try {
					// Any exception from the position lookup is treated as not being at the end.
					if(view.getPositionForView(listFooterView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				//判断是否开始加载数据
				if(scrollEnd && listDataState == 1){
					listFooterMore.setText(R.string.load_ing);
					listFooterProgress.setVisibility(View.VISIBLE);
					// Action 3 makes uiHandler merge this result into the list by ID instead of
					// replacing it.
					loadData(0, sumData, 20, uiHandler, 3);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {}
		});
		
		//绑定下拉刷新事件
		favoriteView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0, 0, 20, uiHandler, 2);
			}
		});
		
		//绑定列表选择事件
		favoriteView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				//判断是否是最上链接,"更多"底即可
		    	if(position == 0 || view == listFooterView || favoriteAdapter.getEditable()) return;
		    	
		    	// Row 0 is skipped above and the rest are offset by one, so tapping position 3
		    	// opens myLinkData index 2.
		    	int dataPosition = position - 1;
		    	//判断wif状态，如果不在信号检测范围内是不允许连接	
		    	if(myLinkData.get(dataPosition).getLevel() == 0){
		    		dialog.noticeDialog(
		    		"所选网络不在信号覆盖范围内。", "");
		    		dialog.show();
		    		return;
		    	}else{
		    		Link link = myLinkData.get(dataPosition);
		    		
		    		Intent intent = new Intent(appContext, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("item", "INFO");
					bundle.putSerializable("favLink", link);
					intent.putExtras(bundle);

					startActivity(intent);// 进行一般跳转
					// 动态跳转
					overridePendingTransition(R.anim.window_in_from_left,
							R.anim.window_out_to_right);
					// The activity finishes after starting MainActivity, so it leaves the back
					// stack.
					finish();
		    	}
			}
		});
		
		goBackBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.goBack(FavoriteActivity.this, "INFO");
			}
		});
		
		barBtTool.setVisibility(View.VISIBLE);
		barBtTool.setText(" 编辑 ");
		barBtTool.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean isEdit = favoriteAdapter.getEditable();
				favoriteAdapter.setEditable(!isEdit);
				// The label names the next action: after edit mode is turned on it shows the
				// cancel text, and after it is turned off it shows the edit text. While editable,
				// the item click listener ignores taps.
				barBtTool.setText(isEdit?" 编辑 "  : " 取消 ");
				favoriteAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 初始化我的收藏Datas
	 */
	private void initData(){
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what holds the result size, or -1 when the favourites themselves could not be
				// read.
				if(msg.what >= 0){
					List<Link> lData = (List<Link>)msg.obj;//得到数据集合
					switch (msg.arg1) {
					case 1:
					case 2:
						sumData = msg.what;
						myLinkData.clear();//首先清空操作数据
						myLinkData.addAll(lData);//添加到当前横行数据集合中
						break;
					case 3:
						sumData += msg.what;
						if(myLinkData.size() > 0){
							for(Link al1 : lData){
								boolean b = false;
								for(Link al2 : myLinkData){
									// Duplicates are found by a nested scan, so a merge compares
									// every new entry with every entry already shown.
									if(al1.getID() == al2.getID()){
										b = true;
										break;
									}
								}
								if(!b) myLinkData.add(al1);
							}
						}else{
							myLinkData.addAll(lData);
						}
						break;
					}
					// For example, 12 results set state 3 and blank the footer, and exactly 20 set
					// state 1 so reaching the footer loads again. A count above 20 matches neither
					// branch, which leaves the state, the footer text and the adapter notification
					// as they were.
					if(msg.what < 20){//判断是否全部加载
						listDataState = 3;
						favoriteAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}else if(msg.what == 20){
						listDataState = 1;
						favoriteAdapter.notifyDataSetChanged();
						listFooterMore.setText("");
					}
				}else if(msg.what == -1){ //加载出错
					listDataState = 1;
					listFooterMore.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(appContext);
				}
				// This check runs after either outcome, so an empty list always ends in state 4
				// with the empty text.
				if(myLinkData.size()==0){
					listDataState = 4;
					listFooterMore.setText(R.string.load_empty);
				}
				listFooterProgress.setVisibility(View.GONE);
				//首次初始化及下拉刷新时候
				favoriteView.onRefreshComplete();//设置刷新状态以及隐藏上部刷新标记
				favoriteView.setSelection(0);
				
			}
		};
		//载入信息
		loadData(0, 0, 20, uiHandler, 1);
	}
	
	public void loadData(final int type, final int start, final int offset, final Handler handler, final int action){
		new Thread(){
			public void run(){
				Message msg = new Message();
				LinkList linkList=new LinkList();
				List<Link> linkLoad = null;
				try {
					// If the favourites themselves cannot be read, the AppException reaches the
					// handler with what -1; a failed server lookup still lists them as stored.
					linkList = appContext.getFavorite();	
					linkLoad = linkList.getLinklist();
					
					//设置lvl
					if(linkLoad.size()>0){
						String[] paras = new String[linkLoad.size()];
						for(int i =0 ; i < linkLoad.size() ; i++){
							paras[i] = linkLoad.get(i).getBSSID();
						}
						
						List<Link> linkTemp = appContext.getLinkList(paras, true).getLinklist();
						
						//设置等级
						for(int i = 0; i < linkLoad.size(); i++){
							if(linkTemp.size()>0){
					    		for(int j = 0 ; j < linkTemp.size(); j++){
					    			if(linkLoad.get(i).getBSSID().equals(linkTemp.get(j).getBSSID())){
					    				// A matching lookup entry replaces the stored favourite
					    				// and is marked type 1. If several entries match one BSSID
					    				// the last one wins, and unmatched favourites stay as
					    				// stored.
					    				linkLoad.set(i, linkTemp.get(j));
					    				linkLoad.get(i).setType(1);
					    			}
					    		}
				    				
				    		}
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					if (linkLoad == null) {
						msg.what = -1;
						msg.obj = e;
						handler.sendMessage(msg);
						return;
					}
				}
				
				//得到排序的收藏夹
				List<Link> lv = LinkList.getFavoriteSort(mWFManager.getScanResult(), linkLoad);
			    msg.what = lv.size();
			    msg.obj = lv;
				msg.arg1 = action;
				
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back and menu keys bypass the default handling and return false. Back leaves through
    	// UIHelper with "INFO", just like the header button.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		UIHelper.goBack(FavoriteActivity.this, "INFO");
    	}else if (keyCode == KeyEvent.KEYCODE_MENU){
    		return false;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    	return false;
   }
}
