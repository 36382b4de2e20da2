/*
 * Launch screen shown inside MainActivity: it hides the main header, shows the app version and a
 * tip, and moves a status text forward as the application reports binding, profile loading and the
 * update check. A background thread polls those flags once a second and posts to handler h, which
 * updates the views. When no update is pending, or after about eight seconds, h asks the activity
 * to load the main fragment. A pending update instead reveals an update box whose buttons post to
 * the same handler.
 */
package com.w.wshare.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.widget.ViewUpdator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LaunchFragment extends Fragment{
	private AppContext appContext;
	/**
	 * This is set by a cast in onCreate, so the fragment only works when hosted by MainActivity,
	 * whose header, flags and loadFragment it uses.
	 */
	private MainActivity activity;
	private View view;
	
	private LinearLayout loadingBox;
	private LinearLayout updateBox;
	private Button goUpdate;
	private Button noUpdateTxt;
	
	/**
	 * The other codes h handles are plain literals: 20 opens the update dialog, 21 runs
	 * ViewUpdator, and 22 moves on to the main page.
	 */
	private static final int H_UI_UPDATE = 0x65;
	private static final int H_SET_LOADING_TEXT = 0x66;
	
	public boolean isUpdateDialog = false;
	
	//加载信息
	private static final String[] LOADING_MESSAGES = {
		"闲置在家中的WiFi能创造利润。",
		"开心WiFi不是破解器，也不只是扫描连接管理器，还是一个服务于WiFi共享的网络平台。",
		"通过云商城可以使用你的云币兑换商品。",
		"部分手机默认关闭浮动窗口，为了好体念，请在手机设置限开启浮动窗口项。",
		"共享闲置WiFi，助人利己。"
	};
	
	//加载App文字
	private static final String[] LOADING_TEXT = {
		"正在同步服务端数据...",
		"正在加载信息...",
		"正在检测新版本..."
	};
	private TextView loadingTxt;
	private TextView loadingMessage;
	// One loading thread for each showing of the page: a later resume does not start another, and
	// the page shown again (its view made anew) loads again.
	private boolean isLoading = false;
	public LaunchFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获得Activity
		activity = (MainActivity)getActivity();
		//获得Context
		appContext = (AppContext)activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.launch, container, false);
		
		activity.mainHeaderBox.setVisibility(View.GONE);//隐藏头部导航
		
		//得到控件
		loadingBox 	= (LinearLayout)view.findViewById(R.id.LoadingBox);
		updateBox 	= (LinearLayout)view.findViewById(R.id.UpdateBox);
		goUpdate    = (Button)view.findViewById(R.id.GoUpdate);
		noUpdateTxt = (Button)view.findViewById(R.id.NoUpdateTxt);
		loadingTxt  = (TextView)view.findViewById(R.id.LoadingText);
		loadingMessage = (TextView)view.findViewById(R.id.LoadingMessage);
		TextView versionTxt = (TextView)view.findViewById(R.id.VersionTxt);
		
		//设定版本号
		try {
			PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionTxt.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionTxt.setText("1.0");
		}
		
		//本地加载提示
		SimpleDateFormat sdf = new SimpleDateFormat("hhmmss");
		String dateText = sdf.format(new Date());
		// The clock time in hhmmss form, parsed as a number, picks one of the five tips; for
		// example, 10:23:47 gives 102347 % 5 = 2, the third tip.
		int random = StringUtil.toInt(dateText) % 5;
		loadingMessage.setText(LOADING_MESSAGES[random]);
		
		//绑定点击更新
		goUpdate.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(21);
			}
		});
		
		//绑定点击取消更新
		noUpdateTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(22);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isLoading) {
			return;
		}
		isLoading = true;
		
		//启动一个休眠线程
		new Thread(){
			@Override
			public void run() {
				// i counts one-second ticks and j counts the stage reached, and the else-if chain
				// advances at most one stage per tick. Stage 0 text appears on tick 2, stage 1
				// once appContext.isBinded is set, stage 2 once activity.isLoadProfile is set, and
				// at stage 3 the update flag decides.
				for(int i=1, j=0; ; i++){
					Message msg = null;
					if(i > 1 && j == 0){
						msg = new Message();
						msg.what = H_SET_LOADING_TEXT;
						msg.obj  = j;
						h.sendMessage(msg);
						j++;
					}else if(appContext.isBinded && j == 1){
						msg = new Message();
						msg.what = H_SET_LOADING_TEXT;
						msg.obj  = j;
						h.sendMessage(msg);
						j++;
					}else if(activity.isLoadProfile && j == 2){
						msg = new Message();
						msg.what = H_SET_LOADING_TEXT;
						msg.obj  = j;
						h.sendMessage(msg);
						j++;
					}else if(appContext.isUpdate && j == 3){
						//启动UI线程,提示有更新版本了
						h.sendEmptyMessage(H_UI_UPDATE);
						appContext.sendNotification("LAUNCH", "开心WiFi有新版本发布了", "新版本发布了", "开心WiFi检测到有新版本了，请及时更新，如已更新请忽视。希望每次升级都能让您满意。");
						return;
					}else if(!appContext.isUpdate && j ==3){
						appContext.setProperty("ISUPDATE", "0");
						j++;
					}
					// With every flag already set, j reaches 4 on tick 5 and the loop ends after
					// four sleeps; otherwise tick 9 ends it anyway, and message 22 then opens the
					// main page.
					if(j > 3 && i > 3) break;
					if(i > 8) break;
					try {
						sleep( 1000 );
						
					}
					catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
				h.sendEmptyMessage(22);
			}
		}.start();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isLoading = false;
	}
	
	/**
	 * 创建带地址参数的实例
	 */
	public static LaunchFragment newInstance(String address) {
		LaunchFragment myFragment = new LaunchFragment();
 
		Bundle args = new Bundle();
		args.putString("address", address);
		myFragment.setArguments(args);
 
		return myFragment;
	}
	
	/**
	 * launch Handler
	 */
	public Handler h = new Handler(){
		@Override
    	public void handleMessage(Message msg){
    		switch(msg.what){
    			case H_UI_UPDATE:
    				// versionRule 1 hides the skip button, leaving only the update button, and
    				// stores ISUPDATE as "1"; any other rule keeps both choices.
    				if(appContext.versionRule == 1){
    					noUpdateTxt.setVisibility(View.GONE);
    					appContext.setProperty("ISUPDATE", "1");
    				}
					/* 更新控件 */
    				loadingBox.setVisibility(View.INVISIBLE);
					updateBox.setVisibility(View.VISIBLE);
					
					break;
    			case H_SET_LOADING_TEXT:
    				// obj carries the stage index 0, 1 or 2 sent by the loading thread, which
    				// selects the entry in LOADING_TEXT.
    				int m = (Integer)msg.obj;
    				loadingTxt.setText(LOADING_TEXT[m]);
    				break;
    			case 20:
    				/* 调出更新对话框 */
    				UIDialog uiDialog = new UIDialog(activity, R.style.Dialog);
    				uiDialog.updateDialog(h, false);
    				uiDialog.show();
    				break;
    			case 21:
    				ViewUpdator vu = new ViewUpdator(LaunchFragment.this.activity);
    				vu.update();
    				break;
    			case 22:
    				/* 关闭启动控件，加载其他 */
    				activity.loadFragment("MAIN");
    				break;
    		}
    	}
	};
}
