/*
 * Shows the Wi-Fi link the app is connected to or recommends, and drives connecting,
 * disconnecting, reporting and rating it. A link comes either from the host activity, which
 * initData takes once and then clears, or from appContext.match, which is handed the handler h.
 * Nearly all view work goes through h. Its message codes share one space with the raw WifiManager
 * wifi-state values that the broadcast receiver forwards. The receiver is registered only between
 * onResume and onPause; it turns platform Wi-Fi broadcasts into handler messages and completes a
 * pending connect by syncing the link to appContext.linkService. A self-rescheduling runnable
 * refreshes time and balance, and a one-shot 20-second timer reports connect timeouts.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.BitmapManager;
import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.bean.Result;
import com.w.wshare.widget.ConfirmDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak is suppressed because h is an anonymous, non-static Handler that keeps a reference
 * to this fragment.
 */
@SuppressLint("HandlerLeak")
public class InfoFragment extends Fragment {
	private static final String TAG = "InfoFragment";

	
	/**
	 * Panel title used while the shown link is not connected; INFO_TITLE_CURR replaces it once
	 * getLinkStatus() is true.
	 */
	private static final String INFO_TITLE_COMM = "未连接（推荐）";
	private static final String INFO_TITLE_CURR = "已连接";
	
	/**
	 * These handler codes stay above the 0–4 range of WifiManager WIFI_STATE_* values, which the
	 * receiver posts as message codes on the same handler, and away from code 17, so none of them
	 * collide.
	 */
	private static final int H_UPDATE_TIME = 104;
	private static final int H_LINK_CONNECT = 105;
	private static final int H_LINK_RSSI_CHANGED = 106;
	private static final int H_LINK_NETWORK_CHANGED = 107;
	private static final int H_UPDATE_PROFILE = 109;
	private static final int H_REPORT_RESULT = 110;

	private MainActivity activity;
	private AppContext appContext;
	/**
	 * The link being displayed; initData, handler code 17 and saved-state restore replace it, and
	 * updateLinkView swaps a null for an empty Link before reading it.
	 */
	private Link link;
	private ImageView itemWIFIBar;
	private View linkInfo;
	private RelativeLayout linkInfoLevelImg;
	private TextView linkInfoSSID, linkSignalTxtView;
	private Button linkSwitch;
	private LinearLayout loginBoxView, coinBoxView, linkLikesView, linkLikeBar,
			linkReportBar, timerBoxView;
	private TextView coinTxtView, infoTitleTxt, timerTxtView, chargeTxtView;
	private ImageView linkConnStatusBar;

	private WFManager mWFManager;
	private UIDialog dialog;

	private ConfirmDialog confirmDialog, reportConfirmDialog, offlineConfirmDialog;
	
	private View view;
	private Timer timer; 
	/**
	 * The link exactly as the activity handed it over, so verifyLink reports against it even after
	 * link is replaced.
	 */
	private Link srcLink = null;
    /**
     * BSSIDs the user skipped with the refresh item; they are passed to match on refresh and
     * cleared on resume, on a supplicant state change and after a successful connect.
     */
    private List<String> reLinks = new ArrayList<String>();
    
    /**
     * Adapter state sampled only in initView, so updateLinkView sees it as of the last initView
     * call; openNetwork and closeNetwork re-run initView.
     */
    private int netCardState;
	private int runFlag = 1;
    /**
     * Type of the last link handed over by the activity, -1 before any; type 3 makes verifyLink
     * report 0 at hand-over, -1 on timeout and 1 on connection.
     */
    private int linkType = -1;
    /**
     * Set when wifi is reported disabled; the next scan result then posts H_LINK_NETWORK_CHANGED
     * once and clears it.
     */
    private boolean netState = false;
    /**
     * True from the moment connect starts a platform connect until the receiver sees the
     * connection or the timeout fires; the timeout reports failure only while it is true.
     */
    private boolean timeflag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();

		appContext = (AppContext) activity.getApplication();
		mWFManager = new WFManager(appContext);
		// One dialog serves every loading, notice, success and failure prompt; each loadingDialog
		// or noticeDialog call reconfigures it before show().
		dialog = new UIDialog(activity, R.style.Dialog, mWFManager, 1);
		
		if (savedInstanceState != null) {
            link = (Link) savedInstanceState.getSerializable("SLINK");
        }
		
        // Starts the 10-second polling loop 3 seconds after creation; the runnable keeps
        // rescheduling itself until the fragment is destroyed.
        h.postDelayed(runnable, 3000);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
            link = (Link) savedInstanceState.getSerializable("SLINK");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.info, container, false);
		
		// Starts from the application-wide link, and an empty Link is used when none is set so the
		// getters in updateLinkView have an object.
		link = appContext.link;
		if(link == null) {
			link = new Link();
		}
		
		initView();
		updateLinkView(false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData runs before the receiver is registered, so a link handed over by the activity
		// is taken and its connect is posted first.
		initData(false);
		
		reLinks.clear();
		
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		
		wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered on the application context and balanced by unregisterReceiver in onPause; the
		// platform throws if a receiver is unregistered without being registered.
		appContext.registerReceiver(wifiBroadcastReceiver, wifiFilter);
		
		MobclickAgent.onPageStart("MainInfo"); 
	}

	@SuppressLint("NewApi")
	private void initData(boolean isPush) {
		if (activity.link != null) {
			srcLink = activity.link;
			link = appContext.link = activity.link;
			linkType = link.getLinkType();
			activity.link = null;
			
			if((appContext.loginUid <= 0) && (linkType == 1) && !link.getFavStatus()) {
				Intent intent = new Intent(activity, SigninActivity.class);
				activity.startActivity(intent);
				activity.finish();
				activity.overridePendingTransition(R.anim.window_in_from_right,
						R.anim.window_out_to_left);
			} else {
				if(linkType == 3) {
					verifyLink(0);
				}
				
				Message msg = new Message();
				msg.what = H_LINK_CONNECT;
				msg.obj = link;
				h.sendMessage(msg);
				
				// Report a failure if the connection is still pending after 20 seconds; the timer
				// of an earlier link is ended first.
				if (timer != null) {
					timer.cancel();
				}
				// A non-daemon Timer; any earlier one was cancelled above so only the latest
				// hand-over can time out.
				timer = new Timer(false);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own thread, so the failure is sent to the dialog's
						// handler instead of touching views here.
						if (dialog.isShowing() && timeflag) {
							if(linkType == 3) {
								verifyLink(-1);
							}
							
							Message msg = new Message();
							msg.what = UIDialog.DIALOG_OPEN_FAILURE;
							msg.arg1 = 0;
							msg.obj = link;
							dialog.h.sendMessage(msg);
							timeflag = false;
						}
					}
				}, 20000);
			}
		} else {
			link = appContext.link;
			if(link == null) {
				link = new Link();
			}
			
			// Example: associated with SSID "A" while link holds "B", or holds the placeholder
			// SSID, means a match by BSSID; holding "A" just redraws through code 17.
			WifiInfo wifiInfo = mWFManager.getCurrWifiInfo();
			if (wifiInfo.getSupplicantState()==SupplicantState.COMPLETED) {
				if ((link.getSSID().equals("未知")) || (!link.getSSID().equals(wifiInfo.getSSID()))) {
					appContext.match(wifiInfo.getBSSID(), h, mWFManager, 3);
				} else {
					Message msg = new Message();
					msg.what = 17;
					msg.obj = link;
					h.sendMessage(msg);
				}
			} else {
				// A connect in progress sets isLinking, which keeps a new recommendation from
				// replacing the link mid-connect.
				if (!appContext.isLinking) {
					if(isPush) {
						appContext.match(null, h, mWFManager, reLinks);
					} else {
						appContext.match(null, h, mWFManager, 0);
					}
				}
			}
		}
		
	}	

	private void initView() {
		// Binds views and click handlers and shows the stored time and coin balance; openNetwork
		// and closeNetwork call this again, which rebinds every listener and re-samples
		// netCardState.
		netCardState = mWFManager.checkNetCardState();

		linkInfo = view.findViewById(R.id.LinkInfo);

		linkInfoSSID = (TextView) view.findViewById(R.id.LinkInfoSSID);
		linkInfoLevelImg = (RelativeLayout) view.findViewById(R.id.LinkLevelImg);
		
		linkConnStatusBar = (ImageView) view.findViewById(R.id.LinkConnStatus);
		linkSignalTxtView = (TextView) view.findViewById(R.id.LinkSignalTxt);

		infoTitleTxt = (TextView) view.findViewById(R.id.InfoTitleTxt);

		timerTxtView = (TextView) view.findViewById(R.id.Timer);
		coinBoxView = (LinearLayout) view.findViewById(R.id.CoinBox);
		loginBoxView = (LinearLayout) view.findViewById(R.id.LoginBox);

		coinTxtView = (TextView) view.findViewById(R.id.CoinValueTxt);

		linkLikesView = (LinearLayout) view.findViewById(R.id.LinkLikes);
		linkLikeBar = (LinearLayout) view.findViewById(R.id.LinkLikeBar);
		linkReportBar = (LinearLayout) view.findViewById(R.id.LinkReportBar);
		
		chargeTxtView = (TextView) view.findViewById(R.id.ChargeTxtView);	
		
		String timeStr;
		// appContext.time is counted in minutes: 135 gives " 2小时15分钟", 45 gives " 45分钟".
		if (appContext.time / 60 > 0) {// 时间转换
			timeStr = " " + appContext.time / 60 + "小时" + appContext.time % 60
					+ "分钟";
		} else {
			timeStr = " " + appContext.time % 60 + "分钟";
		}
		timerTxtView.setText(timeStr);
		
		// Two fixed decimals, so a coin value of 3.5 shows as "3.50".
		DecimalFormat df = new DecimalFormat("0.00");
		coinTxtView.setText(df.format(appContext.coin));

		linkSwitch = (Button) view.findViewById(R.id.LinkSwitch);

		itemWIFIBar = (ImageView) view.findViewById(R.id.LinkItemWIFIBar);
		View linkItemWIFI = view.findViewById(R.id.LinkItemWIFI);
		View itemSearchBar = view.findViewById(R.id.LinkInfoSearch);
		View refreshItem = view.findViewById(R.id.RefreshItem);
		
		// ENABLING counts as on for the switch icon, the same test updateLinkView uses.
		if (netCardState == WifiManager.WIFI_STATE_ENABLED || netCardState == WifiManager.WIFI_STATE_ENABLING) {
			itemWIFIBar.setImageLevel(1);
		} else {
			itemWIFIBar.setImageLevel(0);
		}

		loginBoxView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext, SigninActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.window_in_from_right,
						R.anim.window_out_to_left);
			}
		});

		linkItemWIFI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.loadingDialog("请稍后...");
				dialog.show();
				
				// The loading dialog stays up until the receiver's WIFI_STATE_CHANGED broadcast
				// reaches openNetwork or closeNetwork, which dismiss it; other wifi states have no
				// handler case.
				if ((mWFManager.checkNetCardState() == WifiManager.WIFI_STATE_ENABLED)
						|| (mWFManager.checkNetCardState() == WifiManager.WIFI_STATE_ENABLING)) {
					mWFManager.closeNetCard();
				} else {// 打开Wifi
					mWFManager.openNetCard();
				}
			}
		});
		
		linkReportBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.loginUid <= 0) {
					dialog.noticeDialog("请登录后再进行此操作。", "");
					dialog.show();
				} else {
					final View dialogView = LayoutInflater.from(activity).inflate(
							R.layout.dialog_report, null);
					final EditText reportContent = (EditText) dialogView
							.findViewById(R.id.ReportContent);
					final CheckBox reportReason1 = (CheckBox) dialogView
							.findViewById(R.id.ReportReason1);
					final CheckBox reportReason2 = (CheckBox) dialogView
							.findViewById(R.id.ReportReason2);
					final CheckBox reportReason3 = (CheckBox) dialogView
							.findViewById(R.id.ReportReason3);				

					// The report dialog is built on first use and reused on later opens.
					if (reportConfirmDialog == null) {
						reportConfirmDialog = new ConfirmDialog(activity,
								"举报 "+link.getSSID(), dialogView, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The checked reasons are joined with commas: reasons 1
										// and 3 give "1,3". With none checked, a notice appears
										// and the report dialog stays open.
										int nid = link.getID();
										String item = "";
										String reason = reportContent.getText().toString();
										
										if(reportReason1.isChecked()) {
											item = "1";
										}
										
										if(reportReason2.isChecked()) {
											if(item == "") {
												item += "2";
											} else {
												item += ",2";
											}												
										}
										
										if(reportReason3.isChecked()) {
											if(item == "") {
												item += "3";
											} else {
												item += ",3";
											}												
										}										
										
										if(StringUtil.isEmpty(item)) {
											dialog.noticeDialog("请选择举报选项。", "");
											dialog.show();
										} else {
											report(nid, item, reason);
											reportConfirmDialog.dismiss();
										}

									}
								});
					}
					reportConfirmDialog.setCanceledOnTouchOutside(false);
					reportConfirmDialog.show();
				}
			}
		});
		
		refreshItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current BSSID joins the skip list before another recommendation is
				// requested.
				reLinks.add(link.getBSSID());
				initData(true);
			}
		});
		
		// Calls turn(1) on the parent fragment, which must be a MainFragment or the cast throws.
		itemSearchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainFragment)InfoFragment.this.getParentFragment()).turn(1);
			}
		});

	}

	/**
	 * Redraws the link panel from link and netCardState: signal, frequency, location footer,
	 * connect button, IP, empty-state notice and the per-type lock, fee and rating views.
	 * isRefresh only chooses the empty notice's text, "none found" versus "still analysing". It
	 * ends by calling updateView.
	 */
	private void updateLinkView(boolean isRefresh) {
		View linkInfoFooter = view.findViewById(R.id.LinkInfoFooter);
		View linkEmptyNotice = view.findViewById(R.id.LinkEmptyNotice);
		TextView emptyNoticeTxt = (TextView) view.findViewById(R.id.EmptyNoticeTxt);
		LinearLayout lockBoxView = (LinearLayout) view.findViewById(R.id.LockBox);
		ImageView linkLockView = (ImageView) view.findViewById(R.id.LinkLock);
		ImageView linkKeyView = (ImageView) view.findViewById(R.id.LinkKey);
		ImageView linkAuthView = (ImageView) view.findViewById(R.id.LinkAuth);		
		TextView linkEncryptView = (TextView)view.findViewById(R.id.LinkCapabilities);
		TextView typeTxtView = (TextView) view.findViewById(R.id.LinkTypeTxt);
		TextView linkNIpView = (TextView)view.findViewById(R.id.LinkNIP);		
		TextView linkFreqTxtView = (TextView)view.findViewById(R.id.LinkFreqTxt);
		TextView linkLocationView = (TextView)view.findViewById(R.id.LinkLocation);		
		LinearLayout feeView = (LinearLayout) view.findViewById(R.id.LinkFeeBox);
		TextView feeValueView = (TextView) view.findViewById(R.id.LinkFeeValue);
		
		if(link == null) {
			link = new Link();
		}
		
		
		int type = link.getType();
		int level;
		// The placeholder SSID gets drawable level 200 and signalTxt[4]; otherwise
		// calculateSignalLevel with 4 levels yields 0–3, which indexes signalTxt directly.
		if ("未知".equals(link.getSSID())){
			level = 200;
		} else {
			level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
		}
		linkInfoLevelImg.getBackground().setLevel(level);
		linkSignalTxtView.setText("未知".equals(link.getSSID())?LinkList.signalTxt[4]:LinkList.signalTxt[level]);
		
		linkFreqTxtView.setText("频率:"+link.getFrequency());
		
		
		
		if(!StringUtil.isEmpty(link.getLocation())){
			linkInfoFooter.setVisibility(View.VISIBLE);
			linkLocationView.setText(link.getLocation());
		} else {
			linkInfoFooter.setVisibility(View.GONE);
		} 
		
		// Reset on each redraw and reads the field link at click time, so it acts on whichever
		// link is current then.
		linkSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (link.getLinkStatus()) {
					disconnect();
				} else {
					dialog.pLinkDetailDialog(link);
					dialog.show();
				}
			}
		});
		
		if(link.getLinkStatus()) {
			infoTitleTxt.setText(INFO_TITLE_CURR);
			linkSwitch.getBackground().setLevel(1);
			linkSwitch.setText("断 开 连 接");

			linkConnStatusBar.setVisibility(View.GONE);
			int nip, wip;
			WifiInfo wifiInfo = mWFManager.getCurrWifiInfo();
			nip = wifiInfo.getIpAddress();
			wip = wifiInfo.getNetworkId();
			if(nip!=0){ 
				link.setIP((nip & 0xff) + "." + (nip >> 8 & 0xff) + "."
						+ (nip >> 16 & 0xff) + "." + (nip >> 24 & 0xff));
				link.setNetIp((wip & 0xff) + "." + (wip >> 8 & 0xff) + "."
						+ (wip >> 16 & 0xff) + "." + (wip >> 24 & 0xff));
			}
			
			linkNIpView.setVisibility(View.VISIBLE);
			linkNIpView.setText("IP:"+link.getIP());
			
		} else {
			infoTitleTxt.setText(INFO_TITLE_COMM);
			linkSwitch.getBackground().setLevel(0);
			linkSwitch.setText("连 接 网 络");
			
			linkConnStatusBar.setVisibility(View.VISIBLE);
			
			linkNIpView.setVisibility(View.GONE);
		}		
		
		// With wifi off, or with only the placeholder SSID, the details and the connect button are
		// hidden in favour of a notice.
		if (netCardState == WifiManager.WIFI_STATE_ENABLED || netCardState == WifiManager.WIFI_STATE_ENABLING) {	
			if (link.getSSID().equals("未知")) {
				linkInfo.setVisibility(View.GONE);
				linkEmptyNotice.setVisibility(View.VISIBLE);
				linkSwitch.setVisibility(View.GONE);
				
				if(isRefresh) {
					emptyNoticeTxt.setText("所在的区域检查不到无线网络");
				} else {
					emptyNoticeTxt.setText("正在分析，请稍候 ...");
				}
			} else {
				linkInfo.setVisibility(View.VISIBLE);
				linkEmptyNotice.setVisibility(View.GONE);
				linkSwitch.setVisibility(View.VISIBLE);
			}
		} else {
			linkInfo.setVisibility(View.GONE);
			linkEmptyNotice.setVisibility(View.VISIBLE);
			emptyNoticeTxt.setText("当前WIFI开关已关闭，无法连接网络");
			linkSwitch.setVisibility(View.GONE);
		}	
		linkInfoSSID.setText(link.getSSID());
		linkLockView.setImageLevel(type);
		linkEncryptView.setText(link.getEncrypt());
		// Type 0 shows key and rating without lock or fee. Type 1 adds lock and fee, plus an auth
		// badge when getAuth() is 1. Type 2 shows the lock and hides key and rating. Other values
		// leave these views as they were.
		switch (type) {

		case 0:
			linkEncryptView.setVisibility(View.GONE);
			typeTxtView.setText(R.string.net_type_txt_nopasswd);
			linkKeyView.setVisibility(View.VISIBLE);
			linkKeyView.setImageResource(R.drawable.list_icon_key);
			linkAuthView.setVisibility(View.GONE);
			
			lockBoxView.setVisibility(View.INVISIBLE);
			linkLockView.setVisibility(View.GONE);	
			feeView.setVisibility(View.GONE);
			linkLikesView.setVisibility(View.VISIBLE);
			updateRating(link.getLike());
			break;

		case 1:
			linkEncryptView.setVisibility(View.VISIBLE);
			typeTxtView.setText(R.string.net_type_txt_share);
			linkKeyView.setVisibility(View.VISIBLE);
			linkKeyView.setImageResource(R.drawable.list_icon_key);
			lockBoxView.setVisibility(View.VISIBLE);
			linkLockView.setVisibility(View.VISIBLE);	
			feeView.setVisibility(View.VISIBLE);
			feeValueView.setText(""+link.getFee());
			if(link.getAuth() == 1) {
				linkAuthView.setVisibility(View.VISIBLE);
			} else {
				linkAuthView.setVisibility(View.GONE);
			}	
			linkLikesView.setVisibility(View.VISIBLE);
			updateRating(link.getLike());
			break;

		case 2:
			linkEncryptView.setVisibility(View.VISIBLE);
			typeTxtView.setText(R.string.net_type_txt_protect);
			
			linkKeyView.setVisibility(View.GONE);
			linkAuthView.setVisibility(View.GONE);
			
			lockBoxView.setVisibility(View.VISIBLE);
			linkLockView.setVisibility(View.VISIBLE);
			feeView.setVisibility(View.GONE);
			linkLikesView.setVisibility(View.GONE);
			
			break;
		}
		View avatarBox = view.findViewById(R.id.AvatarBox);
		// getFid() is used directly as a drawable resource id.
		avatarBox.setBackgroundResource(link.getFid());
		updateView();		
	}
	
    /**
     * Shows the login box or the coin box depending on loginUid, and loads the avatar
     * asynchronously with a default image. Exceptions are printed and ignored so that an avatar
     * failure does not abort the redraw.
     */
    private void updateView() {
    	ImageView avatarView = (ImageView)view.findViewById(R.id.Avatar);
    	
    	if (appContext.loginUid>0){
			loginBoxView.setVisibility(View.GONE);
			coinBoxView.setVisibility(View.VISIBLE);
		}else{
			loginBoxView.setVisibility(View.VISIBLE);
			coinBoxView.setVisibility(View.GONE);
		}
            
    	try {
			if(StringUtil.isEmpty(link.getAvatar())) {
				avatarView.setVisibility(View.GONE);
			} else {
				avatarView.setVisibility(View.VISIBLE);
				BitmapManager bitmapManager = new BitmapManager();
				bitmapManager.loadBitmap(link.getAvatar(), avatarView, BitmapFactory.decodeResource(
						getResources(), R.drawable.default_avatar));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}
    
    /**
     * Draws five icons, the first rating ones full: 3 gives three full and two empty, 5 or more
     * all full, 0 or less all empty. Tapping the bar opens the score dialog.
     */
    public void updateRating(int rating) {
		linkLikesView.removeAllViews();
		linkLikeBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.scoreDialog(link, "");
				dialog.show();
			}
		});
		
		for(int i = 0; i < 5; i++) {
			ImageView likeView = new ImageView(appContext);
			if(i < rating) {
				likeView.setImageResource(R.drawable.tmall_icon_rating_full);
			} else {
				likeView.setImageResource(R.drawable.tmall_icon_rating_empty);
			}
			linkLikesView.addView(likeView);
		}
    }
    
	/**
	 * Pulls time, coin and charge status from the bound service when it exists; a RemoteException
	 * keeps the previous values. It then redraws the balance and shows the time box only while
	 * charging.
	 */
	private void updateTime() {

		try {
			if (appContext.linkService != null) {
				appContext.time = appContext.linkService.getTime();
				appContext.coin = appContext.linkService.getCoin();
				appContext.isCharge = appContext.linkService.getChargeStatus();
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		DecimalFormat df = new DecimalFormat("0.00");
		coinTxtView.setText(df.format(appContext.coin));

		timerTxtView = (TextView) view.findViewById(R.id.Timer);
		timerBoxView = (LinearLayout) view.findViewById(R.id.TimeBox);
		if (appContext.isCharge) {
			chargeTxtView.setVisibility(View.VISIBLE);
			
			String s;
			if (appContext.time / 60 > 0) {// 时间转换
				s = " " + appContext.time / 60 + "小时" + appContext.time % 60
						+ "分钟";
			} else {
				s = " " + appContext.time % 60 + "分钟";
			}

			timerTxtView.setText(s);
			timerBoxView.setVisibility(View.VISIBLE);
		} else {
			chargeTxtView.setVisibility(View.GONE);
			timerBoxView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The network call runs on a worker thread and posts H_REPORT_RESULT back. On AppException the
	 * message carries no object, which the handler shows as a network failure.
	 */
	private void report(final int nid, final String item, final String reason) {
		dialog.loadingDialog("请稍等...");
		dialog.show();
		
		new Thread() {
			public void run() {
				try 	{
					Result res = ApiClient.reportLink(appContext, nid, item, reason);
					
					Message msg = new Message();
					msg.obj = res;
					msg.what = H_REPORT_RESULT;
					h.sendMessage(msg);
				} catch (AppException e) {
					h.sendEmptyMessage(H_REPORT_RESULT);
					e.printStackTrace();
				}

			}
		}.start();
	}
	

    /**
     * Fire-and-forget server report that reads srcLink, so it relies on initData having set it;
     * this class passes 0 at hand-over, -1 on timeout and 1 on connection.
     */
    private void verifyLink(final int status) {
		new Thread() {
			public void run() {
				try 	{
					ApiClient.verifyLink(appContext, srcLink.getSSID(), srcLink.getUid(), srcLink.getMD5(), status);					
				} catch (AppException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
   
	/**
	 * Refuses while the adapter is off or turning off. A type-1 link that is not a favourite, with
	 * too little balance, gets the pay prompt instead of a connect. Otherwise the platform connect
	 * starts and the receiver completes it.
	 */
	private void connect(Link link) {
		if (link != null) { 
			if ((mWFManager.checkNetCardState() == WifiManager.WIFI_STATE_DISABLED)
					|| (mWFManager.checkNetCardState() == WifiManager.WIFI_STATE_DISABLING)) {				
				dialog.noticeDialog("无线网处于关闭状态不能进行连接", "");
				dialog.show();
			} else {
				dialog.dismiss();
				dialog.loadingDialog("连接中，请稍候 ...");
				dialog.show();
				
				// Example: a fee of 50 needs a coin balance of at least 5.
				if(appContext.coin < (link.fee/10) && link.getType() == 1 && !link.getFavStatus()) {
					dialog.dismiss();
					
					final View dialogView = LayoutInflater.from(activity).inflate(
							R.layout.dialog_confirm_pay, null);
					
					if (confirmDialog == null) {
						confirmDialog = new ConfirmDialog(activity,
								"连接失败", dialogView, new View.OnClickListener() {
									
									@SuppressLint("NewApi") 
									@Override
									public void onClick(View v) {
										activity.startActivity(new Intent(activity, ProfilePay.class));
										activity.overridePendingTransition(R.anim.window_in_from_right,
												R.anim.window_out_to_left);
										
										confirmDialog.dismiss();
									}
								});
					}
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
				} else {
					// timeflag lets the 20-second timer report a failure, and isLinking makes the
					// receiver treat the next connected state as this attempt's completion.
					timeflag = true;
					mWFManager.Connect(link.getSSID(), link.getPasswd(), link.getEncrypt());
					appContext.isLinking = true;
					
					if (activity.link != null) {
						activity.link = null;
					}
				}
			}
		}
	}

	/**
	 * The loading dialog is replaced when the receiver's DISCONNECTED state reaches updateNetwork,
	 * which shows the success dialog.
	 */
	private void disconnect() {
		dialog.loadingDialog("请稍后...");
		dialog.show();
		
		mWFManager.disconnectWifi();
	}

	/**
	 * Redraws from the level stored in link, using the same 0–3 mapping as updateLinkView.
	 */
	private void updateRssi() {
		int level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
		linkInfoLevelImg.getBackground().setLevel(level);
		linkSignalTxtView.setText(LinkList.signalTxt[level]);
	}
	
	/**
	 * Runs when the adapter reports enabled: it clears the toggle's loading dialog, reloads the
	 * link and rebinds the views.
	 */
	private void openNetwork() {
		dialog.dismiss();
		initData(false);
		
		initView();
		itemWIFIBar.setImageLevel(1);
	}
	
	private void closeNetwork() {		
		dialog.dismiss();
		initData(false);
		
		initView();
		itemWIFIBar.setImageLevel(0);
	}
	
	/**
	 * status is null when the scan-results path posts this code, which takes the profile-update
	 * branch.
	 */
	private void updateNetwork(NetworkInfo.State status){
		if(status == NetworkInfo.State.DISCONNECTED) {
			dialog.successDialog("断开连接成功", 3, true);
			dialog.show();
		} else {
			activity.updateProfile();
		}
		
		initData(false);
		h.sendEmptyMessage(H_UPDATE_TIME);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appContext.unregisterReceiver(wifiBroadcastReceiver);
		MobclickAgent.onPageEnd("MainInfo"); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the 10-second loop and any pending timeout so neither posts to a destroyed
		// fragment.
		h.removeCallbacks(runnable);
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, so the view work dispatched
	 * here runs on that thread.
	 */
	public Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Raw WIFI_STATE_* values forwarded by the receiver; these two are the only ones
			// handled.
			case WifiManager.WIFI_STATE_DISABLED:
				closeNetwork();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				openNetwork();

				break;

			case H_LINK_CONNECT:
				connect((Link) msg.obj);
				break;

			case H_LINK_NETWORK_CHANGED:
				updateNetwork((NetworkInfo.State)msg.obj);
				break;

			case H_LINK_RSSI_CHANGED:
				updateRssi();
				break;

			case H_UPDATE_TIME:
				updateTime();
				break;
				
			case H_UPDATE_PROFILE:
				activity.updateProfile();
				break;
				
			case H_REPORT_RESULT:
				Result res = (Result)msg.obj;
				if(res != null) {
					if(res.OK()) {
						dialog.successDialog("操作成功！");
						dialog.show();
					} else {
						dialog.noticeDialog("操作失败，系统出错。", "");
						dialog.show();
					}
				} else {
					dialog.noticeDialog("操作失败，请检测网络是否畅通。", "");
					dialog.show();
				}
				break;

			// Posted by initData when the associated SSID already matches the stored link; the
			// object, if present, becomes the shown link.
			case 17:
				if (msg.obj != null) {
					link = (Link) msg.obj;
				}
				updateLinkView(true);
				UIHelper.loadingAnimationStop(activity);
				break;
			}

		}
	};
	
	/**
	 * Every 10 seconds, while the shown link is connected, it requests updateTime, and it
	 * reschedules itself unconditionally until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if(link != null && runFlag == 1) {
				if(link.getLinkStatus()) {
					Message msg = new Message();
			    	msg.what = H_UPDATE_TIME;
			    	msg.arg1 = 0;
					h.sendMessage(msg);		
				}				
			}
			h.postDelayed(this, 10000);
		}
	};
	
	/**
	 * Translates Wi-Fi broadcasts into handler messages, and on a connected state finishes the
	 * pending connect: config update, service sync and the success dialog.
	 */
	public BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String activeAction = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(activeAction)){
				// A missing extra is read as DISABLED.
				if(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED) == WifiManager.WIFI_STATE_DISABLED) {
					netState = true;
				}
				h.sendEmptyMessage(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(activeAction)){
				h.sendEmptyMessage(H_LINK_RSSI_CHANGED);
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(activeAction)){
				NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				Message msg = new Message();
				msg.obj = netInfo.getState();
				
				if(netInfo.isConnected()) {
					link.setLinkStatus(true);
					

					// isLinking is true only after connect() starts an attempt, so the config
					// update, service sync and success dialog happen once per attempt.
					if(appContext.isLinking) {
						if(link != null) {
							if (link.getType() == 1)
								mWFManager.updateConfig(link.getSSID());
						}
						
						appContext.isLinking = false;
						timeflag = false;
						reLinks.clear();
						if(appContext.linkService != null) {
							try {
								// A type-1 link still marked linkType 0 is upgraded to linkType 1
								// before it is stored and synced.
								if(link.getType() == 1 && link.getLinkType() == 0) {
									link.setLinkType(1);
								}
								
								appContext.link = link;
								appContext.linkService.sycLink(link);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}				
						
						// A favourite shared link used while logged out gets the
						// offline-connection prompt, which offers sign-in.
						if(link.getFavStatus() && (appContext.loginUid <= 0) && (link.getType() == 1)) {

							final View dialogView = LayoutInflater.from(activity).inflate(
									R.layout.dialog_confirm_offline, null);
							
							if (offlineConfirmDialog == null) {
								offlineConfirmDialog = new ConfirmDialog(activity,
										"离线连接", dialogView, new View.OnClickListener() {
											
											@SuppressLint("NewApi") 
											@Override
											public void onClick(View v) {
												activity.startActivity(new Intent(activity, SigninActivity.class));
												activity.overridePendingTransition(R.anim.window_in_from_right,
														R.anim.window_out_to_left);
												
												offlineConfirmDialog.dismiss();
											}
										});
							}
							offlineConfirmDialog.setCanceledOnTouchOutside(false);
							offlineConfirmDialog.show();								

						}
						dialog.successDialog(null);
						dialog.show();							
					} 
					
					if(linkType == 3 && appContext.linkService != null) {
						try {
							appContext.linkService.setLinkType(linkType);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					
					if(linkType == 3) {
						verifyLink(1);
					}
					
					msg.what = H_LINK_NETWORK_CHANGED;
					h.sendMessage(msg);
				} else if(netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
					link.setLinkStatus(false);
					if(!appContext.isLinking) {
						msg.what = H_LINK_NETWORK_CHANGED;
						h.sendMessage(msg);
					}										
				} else if (netInfo.isFailover() && dialog.isShowing()) {
					dialog.dismiss();
					dialog.failureDialog(null, link);
					dialog.show();
				}
				
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(activeAction)) {
				reLinks.clear();
			}  else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(activeAction)) {
				if(netState) {
					h.sendEmptyMessage(H_LINK_NETWORK_CHANGED);
					netState = false;
				}
			}
		}			
	};
	
	/**
	 * Creates the fragment with content stored in its arguments under "address".
	 */
	public static InfoFragment newInstance(String content) {  
        InfoFragment myFragment = new InfoFragment();  
  
        Bundle bundle = new Bundle();  
        bundle.putString("address", content);  
        myFragment.setArguments(bundle);  
  
        return myFragment;  
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the shown link under "SLINK" for onCreate and onActivityCreated to read back.
		outState.putSerializable("SLINK", link);
		super.onSaveInstanceState(outState);
	}	
	
	
}
