/*
 * Profile tab fragment: when its view is created it sets up MainActivity's shared header, binds
 * the user name, coin balance, avatar and logged-in or logged-out box, and wires each menu row
 * plus a drop-down popup menu. On each resume loadProfileData either fetches the profile on a
 * worker thread or posts H_REFRESH at once. The handler h then runs updateView on the thread that
 * built the fragment and stops the loading animation. State is shared through AppContext fields
 * (loginUid, profile, isUpdateProfile, loginName, coin), and every row that needs a session is
 * gated by checkLogin.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.BitmapManager;
import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.bean.Notice;

import java.text.DecimalFormat;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ProfileFragment extends Fragment implements OnItemClickListener{

	private AppContext appContext;
	private MainActivity activity;
	private UIDialog dialog;
	
	private TextView userNameView;
	private TextView coinValue;

	private LinearLayout noLoginBoxView;
	private LinearLayout infoBoxView;

	private PopupWindow popupWindow;
	
	private ImageView avatarView;
	
	private View view;
	
	private static final int H_REFRESH = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The host is cast to MainActivity because onCreateView and updateView use its header
		// views, profileTab and loadFragment.
		activity = (MainActivity) this.getActivity();
		appContext = (AppContext)activity.getApplication();
		
		dialog = new UIDialog(activity,R.style.Dialog);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.profile, container, false);
		
        activity.mainHeaderBox.setVisibility(View.VISIBLE);//头部栏目
        
        activity.barGoBack.setVisibility(View.VISIBLE);// 左按钮

        activity.logoView.setVisibility(View.GONE);// 图标隐藏
        
        activity.titleView.setVisibility(View.VISIBLE);// 标题
        
        activity.profileTab.setVisibility(View.GONE);// Tab栏目（background）
        
        // The popup this opens is built by initMenuPop further down in this method, so it exists
        // before any click can arrive.
        activity.moreTab.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				openMenuView(v);
			}		
        });		
		
		// initView needs view assigned above, since every lookup goes through view.findViewById.
		initView();
		
		initMenuPop();
		
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
		// Each return to this tab reloads or rebinds through h, so data changed on other screens
		// shows up here.
		loadProfileData(h);
		MobclickAgent.onPageStart("MainProfile"); // 统计页面	
    }
    
    @Override
    public void onPause(){
    	super.onPause();
		loadProfileData(h);
		MobclickAgent.onPageEnd("MainProfile");
    }

	// The address is stored in the arguments under the key "address".
	public static ProfileFragment newInstance(String address){
		ProfileFragment myFragment = new ProfileFragment();
		   Bundle args = new Bundle();
		   args.putString("address", address);
		   myFragment.setArguments(args);
		return myFragment;
	}
	
	// The no-argument Handler binds to the looper of the thread that creates the fragment, so
	// updateView runs there and not on the worker thread; only H_REFRESH is handled and other what
	// values are ignored.
	public Handler h= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case H_REFRESH:
				updateView();
				UIHelper.loadingAnimationStop(activity);
				break;
			}
		}
	};	
		
	
	/**
	 * 请求个人档案数据
	 * @param handler
	 */
	private void loadProfileData(Handler handler){
		
		// && binds tighter than ||, so this reads (no cached profile and logged in) or refresh
		// requested; for example, a logged-in user with a cached profile and the flag false skips
		// the network and only rebinds.
		if(appContext.profile==null&&appContext.loginUid>0
				||appContext.isUpdateProfile){

			// The flag is cleared before the fetch so a later resume uses the cached profile; the
			// catch below sets it back to true so the next resume retries.
			appContext.isUpdateProfile = false;
		
			UIHelper.loadingAnimationStart(activity);
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// The network call runs off the main thread, and the result is stored in
						// the shared AppContext.profile that updateView reads.
						appContext.profile = appContext.getProfile(true);
						msg.what = H_REFRESH;
					} catch (AppException e) {
						e.printStackTrace();
						appContext.isUpdateProfile = true;
						// Both outcomes send H_REFRESH so the loading animation is always stopped;
						// the exception travels in msg.obj, which handleMessage does not read.
						msg.what = H_REFRESH;
						msg.obj = e;
					}	
					h.sendMessage(msg);
				}
			}.start();
			
		}else {
			// No fetch is needed here, so the view is rebound straight from the AppContext values.
			h.sendEmptyMessage(H_REFRESH);
		}
	}
	
	private void initView(){
		
		// initView binds the values AppContext holds when the view is created; updateView rebinds
		// the same widgets after each load.
		infoBoxView = (LinearLayout) view.findViewById(R.id.InfoBox);
		noLoginBoxView = (LinearLayout) view.findViewById(R.id.NoLoginBox);

		userNameView = (TextView) view.findViewById(R.id.ProfileUserName);
		coinValue = (TextView) view.findViewById(R.id.ProfileCoinValueTxt);
		
		avatarView= (ImageView) view.findViewById(R.id.Avatar);
		
        userNameView.setText(appContext.loginName);
        
		// The "0.00" pattern always prints two decimals, for example 3.5 becomes "3.50" and 12
		// becomes "12.00".
		DecimalFormat df = new DecimalFormat("0.00");
		coinValue.setText(df.format(appContext.coin));
				
		avatarView.setImageResource(R.drawable.default_avatar);//默认头像
		
         
        if(appContext.loginUid > 0){
        	infoBoxView.setVisibility(View.VISIBLE);
        	noLoginBoxView.setVisibility(View.GONE);        	
        }else{
        	infoBoxView.setVisibility(View.GONE);
        	noLoginBoxView.setVisibility(View.VISIBLE); 
        	
        	// In the logged-out state, tapping the box goes through checkLogin, which opens
        	// sign-in.
        	noLoginBoxView.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				checkLogin();	
    			}       		
        	});
        }    	
        
        // The avatar is loaded only when a profile is cached and a user is logged in; any
        // exception from the getUser chain is printed and the default image set above stays.
        if (appContext.profile != null && appContext.loginUid > 0) {
			try {
				if(!StringUtil.isEmpty((appContext.profile.getUser().getAvatar()))){
					BitmapManager bitmapManager = new BitmapManager();					
					bitmapManager.loadBitmap(appContext.profile.getUser().getAvatar(), avatarView,  BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
				}else {
					avatarView.setImageResource(R.drawable.default_avatar);//默认头像
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        View barMyWifi = view.findViewById(R.id.ProfileItemWIFI);          
        View barMyService = view.findViewById(R.id.ProfileItemService);
        View barMyPurse = view.findViewById(R.id.ProfileItemPurse);
        View barPay = view.findViewById(R.id.ProfileItemPay);
        View barQRCode = view.findViewById(R.id.ProfileItemQRCode);
        View barSetting = view.findViewById(R.id.ProfileItemSetting);     
        
        ImageView msgBox = (ImageView) view.findViewById(R.id.MsgBox);
        msgBox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each row follows this pattern: checkLogin returns true only for a logged-in user
				// with network, and only then is the target screen opened with the
				// slide-in-from-right animation.
				if (checkLogin()) {
                	Intent  intent = new Intent(activity ,ProfileMessage.class);
                	activity.startActivity(intent);
                	activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}      	
        });
		
        avatarView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
                	Intent  intent = new Intent(activity ,ProfileInfo.class);
                	activity.startActivity(intent);
                	activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}      	
        });
        
        barMyWifi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
    				Intent  intent = new Intent(activity ,ProfileMyLinkList.class);
    				activity.startActivity(intent);
    				activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);				
				}				
			}       	
        });
		
        barMyService.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
                	Intent  intent = new Intent(activity ,ProfileService.class);
                	activity.startActivity(intent);
                	activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}       	
        });
		
        barMyPurse.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					Intent  intent = new Intent(activity ,ProfileMyPurse.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}       	
        });
		
        barPay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					Intent  intent = new Intent(activity ,ProfilePay.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}
		});
		
        barQRCode.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
                	Intent  intent = new Intent(activity ,ProfileQRCode.class);
                	activity.startActivity(intent);
                	activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}       	
        });
		
		barSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (checkLogin()) {	
                	Intent  intent = new Intent(activity ,ProfileSetting.class);
                	activity.startActivity(intent);
                	activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
				}				
			}       	
        });
	}
	
	private void initMenuPop() {
		// The layout is inflated with a null root, so its size comes from the PopupWindow
		// constructor: width from the popmenu_width dimension and height wrap content.
		LayoutInflater mLayoutInflater = LayoutInflater.from(appContext);
		View mView = mLayoutInflater.inflate(R.layout.profile_popu_menu, null);
		
		LinearLayout menuAccountView = (LinearLayout) mView.findViewById(R.id.MenuAccountView);
        LinearLayout menuLogoutView = (LinearLayout) mView.findViewById(R.id.MenuLogoutView);

        popupWindow = new PopupWindow(mView,appContext.getResources().getDimensionPixelSize(R.dimen.popmenu_width), LayoutParams.WRAP_CONTENT);		
        // A background drawable lets a focusable PopupWindow be dismissed by outside touches and
        // the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        
        menuAccountView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
                Intent intent = new Intent(activity, ProfileInfo.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
			}
		});
        
        // Logout clears the local session first, then tells linkService to log out and resets its
        // login info to zero and empty strings; a RemoteException is caught, so the user is still
        // sent to ProfileMyLinkList and the activity finishes, though the Wi-Fi disconnect is
        // skipped if sycLogout throws.
        menuLogoutView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
                
				appContext.Logout();
				appContext.cleanLoginInfo();
				
				try {
					appContext.linkService.sycLogout();
					appContext.linkService.setLoginInfo(0,"",0,"");
					
					// The Wi-Fi disconnect runs only when a current link exists and its type is 1.
					if(appContext.link!=null&&appContext.link.getType()==1){
						WFManager mWFManager = new WFManager(appContext);
						mWFManager.disconnectWifi();
					}			
						
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
                Intent intent = new Intent(activity, ProfileMyLinkList.class);
                activity.startActivity(intent);
                // The left-to-right animations reverse the usual forward transition used elsewhere
                // in this fragment.
                activity.overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
               
                activity.finish();               
			}
		});	
	}
	
	private void openMenuView(View parent) {
        // The menu drops below the anchor with a 10-pixel x offset and a y offset taken from the
        // popmenu_yoff dimension.
        popupWindow.showAsDropDown(parent, 10, appContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
		
	private void updateView(){
		
        // The count badges are looked up on every refresh because they are not held in fields.
        TextView msgCountView = (TextView) view.findViewById(R.id.MsgCount);
        TextView sysCountView = (TextView) view.findViewById(R.id.SysCount);
        TextView payCountView = (TextView) view.findViewById(R.id.PayCount);    
        
        ImageView userTypeView = (ImageView) view.findViewById(R.id.ProfileUserType);
        
        // Login state may have changed since initView ran, for example after a logout or sign-in,
        // so the visibility of both boxes is set again here.
        if(appContext.loginUid > 0){
        	infoBoxView.setVisibility(View.VISIBLE);
        	noLoginBoxView.setVisibility(View.GONE);        	
        }else{
        	infoBoxView.setVisibility(View.GONE);
        	noLoginBoxView.setVisibility(View.VISIBLE); 
        	
        	noLoginBoxView.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				checkLogin();	
    			}       		
        	});
        }
         
        if(appContext.profile!=null){
            
            // A profile type above zero shows the user-type badge; zero or negative hides it.
            if(appContext.profile.getType()>0){
            	userTypeView.setVisibility(View.VISIBLE);	
            }else {
            	userTypeView.setVisibility(View.GONE);
			} 
            
             userNameView.setText(appContext.loginName);
             
     		DecimalFormat df = new DecimalFormat("0.00");
     		coinValue.setText(df.format(appContext.coin));
             
 			// The avatar logic matches initView, but here it runs whenever a profile is cached,
 			// whatever loginUid is.
 			try {	
 				if(!StringUtil.isEmpty((appContext.profile.getUser().getAvatar()))){
 					BitmapManager bitmapManager = new BitmapManager();					
 					bitmapManager.loadBitmap(appContext.profile.getUser().getAvatar(), avatarView,  BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
 				}else {
 					avatarView.setImageResource(R.drawable.default_avatar);//默认头像
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
         }else {
        	//默认头像
     		avatarView.setImageResource(R.drawable.default_avatar);
		}    	
		
		// The counts start at zero, so with no profile or no notice every badge is hidden and the
		// total becomes 0.
		int sysCount = 0;
		int msgCount = 0;
		int payCount = 0;
		int fanCount = 0;
				
		if(appContext.profile!=null){
			
			Notice notice = appContext.profile.getNotice();
			
			if (notice != null) {
				sysCount = notice.getSysCount();
				msgCount = notice.getMsgCount();
				payCount = notice.getPayCount();
				fanCount = notice.getNewFansCount();
			}
		} 
				
		// A badge is shown only for a positive count: sysCount 3 shows "3", and 0 hides the badge.
		if(sysCount>0){
			sysCountView.setVisibility(View.VISIBLE);
			sysCountView.setText(sysCount + "");
		}else {
			sysCountView.setVisibility(View.GONE);
		}

		if(msgCount>0){
			msgCountView.setVisibility(View.VISIBLE);
			msgCountView.setText(msgCount + "");
		} else {
			msgCountView.setVisibility(View.GONE);
		}
		
		if (payCount > 0) {
			payCountView.setVisibility(View.VISIBLE);
			payCountView.setText(payCount + "");
		} else {
			payCountView.setVisibility(View.GONE);
		}
		
		// For example, sys 2, msg 1, pay 0 and new fans 4 store 7 in the static noticeCount; fans
		// add to the total even though this screen has no badge for them, and profileTab is then
		// invalidated so it redraws.
		AppContext.noticeCount = sysCount + msgCount + payCount + fanCount;
		
		activity.profileTab.invalidate();
	}
	
	// Returns true only for a logged-in user with network; otherwise it opens sign-in with
	// "PROFILE" under the "Fragment" key, or shows the network notice, whose dismissal switches
	// MainActivity to its "MAIN" fragment, and returns false in both cases.
	protected boolean checkLogin() {
		boolean loggedIn  = false;
		
		if (appContext.loginUid <= 0) {
			// The intent is built with the application context but started through the fragment's
			// own startActivity.
			Intent intent = new Intent(appContext ,SigninActivity.class);

    		Bundle bundle = new Bundle();
    	    bundle.putString("Fragment", "PROFILE");
    	    intent.putExtras(bundle);
    	    
    	    startActivity(intent);
    	    activity.overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
		} else if (!appContext.isNetworkConnected()) {
			dialog.noticeDialog("网络已断开，请重新连接。", "");
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activity.loadFragment("MAIN");	
				 }
			});
		} else {
			loggedIn = true;
		}
		return loggedIn;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
}
