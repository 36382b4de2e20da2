/*
 * Builds the app's pop-up windows by swapping the content layout of one Dialog instance: a loading
 * spinner, success and failure notes, a network detail window with the Wi-Fi connect flow, a star
 * rating window, login and update prompts, and an ad exit screen. Timer tasks and the rating
 * thread switch layouts by posting DIALOG_OPEN_* codes to the Handler h, and handleMessage routes
 * each code to the matching method. A connect attempt runs detail window, then loading window with
 * a 20-second timeout, then, on timeout, failure note, then the detail window again. The fields
 * timeflag, score and origin are shared between these steps.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollalix.SollalixSSP.SollalixBanner;
import com.sollalix.SollalixSSP.SollalixBannerAdListener;
import com.sollalix.SollalixSSP.SollalixErrorCode;
import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.Result;
import com.w.wshare.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义控件：Dialog，用于广泛显示对话框
 * 
 */

public class UIDialog extends Dialog {

	protected final static String TAG = null;
	/**
	 * Shared timer used only for the connect timeout; its tasks cancel themselves rather than the
	 * timer, so the same timer can take the next attempt's task.
	 */
	private Timer timer = new Timer(false);
	protected static final int DIALOG_OPEN_SUCCESS = 1;
	protected static final int DIALOG_OPEN_FAILURE = 2;
	protected static final int DIALOG_OPEN_LOADING = 3;
	protected static final int DIALOG_OPEN_LINKINFO = 4;
	protected static final int DIALOG_OPEN_NOTICE = 5;
	/**
	 * Indexed by msg.arg1 for DIALOG_OPEN_FAILURE, so the only valid index is 0.
	 */
	private String[] dialogMsg = { "验证超时，请确认密码是否正确。" };
	private AppContext appContext;
	public Activity activity;
	/**
	 * Filled lazily by casting activity, so the exit and ad paths need the hosting activity to be
	 * a MainActivity.
	 */
	public MainActivity mActivity;
	private WFManager mWFManager;
	/**
	 * Star count chosen in scoreDialog; 0 means nothing picked, and submitting then just closes
	 * the window.
	 */
	private int score = 0;
	public SollalixBanner banner;
	private ConfirmDialog confirmDialog;
	/**
	 * True only while a connect timeout may still report failure; every layout method except
	 * loadingDialog, updateDialog and adExitDialog sets it to false, so reaching any of those
	 * other windows before 20 seconds silences the timeout.
	 */
	private boolean timeflag = true;
	/**
	 * Selects which AppContext linking flag a successful connect sets: 1 isLinking, 2
	 * isListLinking, 3 isRentLinking, 4 isMapLinking, and anything else isLinking.
	 */
	private int origin = 1;
	/**
	 * Runs on the looper of the thread that built the dialog, so timer and worker threads post
	 * here instead of calling setContentView themselves.
	 */
	public Handler h = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_OPEN_SUCCESS:
				successDialog((String) msg.obj);
				break;
			case DIALOG_OPEN_FAILURE:
				failureDialog(dialogMsg[msg.arg1], (Link) msg.obj);
				break;
			case DIALOG_OPEN_LOADING:
				loadingDialog((String) msg.obj);
				break;
			case DIALOG_OPEN_LINKINFO:
				pLinkDetailDialog((Link) msg.obj);
				break;
			case DIALOG_OPEN_NOTICE:
				noticeDialog((String) msg.obj, "");
			default:
				break;
			}
		};

	};

	public UIDialog(Activity cxt, int theme) {
		super(cxt, theme);
		activity = cxt;
		appContext = (AppContext) activity.getApplication();
	}
	
	/**
	 * Same as the two-argument form but records origin; origin stays 1 otherwise.
	 */
	public UIDialog(Activity cxt, int theme,int origin) {
		super(cxt, theme);
		this.origin = origin;
		activity = cxt;
		appContext = (AppContext) activity.getApplication();
	}

	/**
	 * The connect button in pLinkDetailDialog calls mWFManager, so that window needs one of the
	 * two constructors that take a WFManager.
	 */
	public UIDialog(Activity cxt, int theme, WFManager mWFManager) {
		super(cxt, theme);
		this.activity = cxt;
		this.mWFManager = mWFManager;
		appContext = (AppContext) activity.getApplication();

	}
	
	public UIDialog(Activity cxt, int theme, WFManager mWFManager,int origin) {
		super(cxt, theme);
		this.origin = origin;
		this.activity = cxt;
		this.mWFManager = mWFManager;
		appContext = (AppContext) activity.getApplication();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a dismiss listener that does nothing.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	}

	/**
	 * 广告退出程序窗口
	 * 
	 * 
	 */
	public void adExitDialog() {
		// Uses the full-screen ad layout; dismissing it resets MainActivity.isExit so the back key
		// in onKeyDown goes back to plain dismissing.
		setContentView(R.layout.dialog_ad_exit);

		if (mActivity == null)
			mActivity = (MainActivity) activity;
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				MainActivity.isExit = false;
			}
		});

		// 广告条
		banner = (SollalixBanner) findViewById(R.id.banner_main_container); // 获得广告条
		SollalixBannerAdListener mAdListener = new SollalixBannerAdListener() {

			@Override
			public void onBannerLoaded(SollalixBanner bannerAds) {
			}

			@Override
			public void onBannerFailed(SollalixBanner bannerAds,
					SollalixErrorCode errorCode) {
			}

			@Override
			public void onBannerClicked(SollalixBanner bannerAds) {
			}
		}; // 实现接口AppemsBannerAdLister监听接口
			// 一些初始化组件的操作
		banner.setTesting(false); // 关闭沙箱测试模式
		banner.isExpand(true); // 表示此广告位是否为满屏广告位
		banner.setBannerAdListener(mAdListener); // 加载监听

		// 广告接口,第2个参数为AppId
		banner.init(mActivity, "YOUR_SOLLALIX_APP_ID");

	}

	/**
	 * 加载窗口
	 * 
	 */
	public void loadingDialog(String title) {
		loadingDialog(title, 0);
	}
	
	/**
	 * 加载窗口
	 * 
	 */
	public void loadingDialog(String title,int time) {
		// Dismisses first so the spinner layout replaces whatever window was showing; the caller
		// must call show() again, as the connect flow does.
		dismiss();
		setContentView(R.layout.dialog_pre);
		setCanceledOnTouchOutside(false);
		View loadingView = findViewById(R.id.Loading);
		TextView loadingTitleView = (TextView)findViewById(R.id.LoadingTitle);
		// A null title keeps the text the layout already has.
		if(title!=null){
			loadingTitleView.setText(title);
		}
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingView
				.getBackground();
		// Stopping before starting restarts the frame animation from its first frame even if it
		// was already running.
		loadingAnimation.stop();
		loadingAnimation.start();
		setCancelable(false);// 设置为false禁止用户点击非dialog上的地方取消dialog
		// Zero or a negative time means no timeout; for example 15000 posts the timeout notice
		// after 15 seconds unless the dialog is reused before then.
		if(time>0){
			Timer timer = new Timer(false);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Cancelling the timer ends its thread; the dialog stays open. The notice is
					// then shown on the handler's thread.
					timer.cancel();
					Message msg = new Message();
					msg.what = DIALOG_OPEN_NOTICE;
					msg.obj = "抱歉，操作已超时。";
					h.sendMessage(msg);
				}
			}, time);
		}
	}
	
	
	
	
	
	/**
	 * 连接信息详情窗口
	 * 
	 */
	public void pLinkDetailDialog(final Link link) {
		// Clears timeflag so a pending timeout from an earlier attempt cannot report over this
		// fresh window.
		timeflag = false;
		setContentView(R.layout.dialog_popup_pre);
		final ImageView imgLinkKeyView = (ImageView) findViewById(R.id.LinkKey);
		final ImageView imgLinkLockView = (ImageView) findViewById(R.id.LinkLock);
		final TextView txtLinkTypeView = (TextView) findViewById(R.id.LinkTypeTxt);
		final TextView txtLinkMessageView = (TextView) findViewById(R.id.LinkMessageTxt);
		final TextView txtLinkNoticeView = (TextView) findViewById(R.id.LinkNoticeTxt);
		final TextView txtLinkNoticePreView = (TextView) findViewById(R.id.LinkNoticePreTxt);
		final RelativeLayout linkPasswdBox = (RelativeLayout) findViewById(R.id.LinkPasswdBox);
		final TextView txtLinkErrorView = (TextView) findViewById(R.id.LinkErrorTxt);
		final EditText etLinkPasswdView = (EditText) findViewById(R.id.LinkPasswdTxt);
		final ImageView imgLinkPasswdClose = (ImageView) findViewById(R.id.LinkPasswdTxtClose);
		final Button btLinkView = (Button) findViewById(R.id.BtLink);
		final Button btLinkCancelView = (Button) findViewById(R.id.BtCancel);
		final TextView linkSSIDView = (TextView) findViewById(R.id.LinkSSID);

		linkSSIDView.setText(link.getSSID());
		final int type = link.getType();
        // The link type doubles as the level of the lock drawable, so the drawable picks its image
        // by type 0, 1, 2 or other.
        imgLinkLockView.getBackground().setLevel(type);
        //初始化隐藏错误提示
        txtLinkErrorView.setVisibility(View.GONE);
		// Type 0 is open, 1 is paid with a stored password, 2 needs a typed password with the
		// connect button locked until text exists, and any other value shows the password box with
		// the button left enabled.
		switch (type) {
		case 0://无密码
			imgLinkKeyView.setVisibility(View.VISIBLE);
			imgLinkLockView.setVisibility(View.GONE);
			txtLinkNoticeView.setVisibility(View.GONE);
			txtLinkNoticePreView.setVisibility(View.GONE);
			linkPasswdBox.setVisibility(View.GONE);
			etLinkPasswdView.setVisibility(View.GONE);
			txtLinkTypeView.setText(R.string.net_type_txt_nopasswd);
			txtLinkMessageView.setText(R.string.net_type_msg_nopasswd);
			break;
		case 1://云币
			imgLinkKeyView.setVisibility(View.VISIBLE);
			imgLinkLockView.setVisibility(View.VISIBLE);
			txtLinkNoticeView.setVisibility(View.VISIBLE);
			// Shows the fee as a number followed by the coin unit; the password itself is never
			// shown for this type.
			txtLinkNoticeView.setText(link.fee+"云币");
			linkPasswdBox.setVisibility(View.GONE);
			etLinkPasswdView.setVisibility(View.GONE);
			txtLinkTypeView.setText(R.string.net_type_txt_share);
			txtLinkMessageView.setText(R.string.net_type_msg_share);
			break;
		case 2://已加密
			imgLinkKeyView.setVisibility(View.GONE);
			imgLinkLockView.setVisibility(View.VISIBLE);
			txtLinkNoticeView.setVisibility(View.GONE);
			txtLinkNoticePreView.setVisibility(View.GONE);
			//输入参数
			linkPasswdBox.setVisibility(View.VISIBLE);
			etLinkPasswdView.setVisibility(View.VISIBLE);
			//界面提示
			txtLinkTypeView.setText(R.string.net_type_txt_protect);
			txtLinkMessageView.setText(R.string.net_type_msg_protect);
			//设置按钮
			btLinkView.setEnabled(false);
			
			// The clear icon appears only while the field has focus and is not empty.
			etLinkPasswdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus && etLinkPasswdView.getText().length()>0){
						imgLinkPasswdClose.setVisibility(View.VISIBLE);
					}else{
						imgLinkPasswdClose.setVisibility(View.GONE);
					}
				}
			});

			//设置text移动结束执行
			etLinkPasswdView.requestFocus();
			// Keeps the clear icon and the connect button in step with the field: any text enables
			// both, and an empty field hides the icon and disables the button.
			etLinkPasswdView.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					int len = etLinkPasswdView.getText().length();
					if(len>0){
						imgLinkPasswdClose.setVisibility(View.VISIBLE);
						btLinkView.setEnabled(true);
					}else{
						imgLinkPasswdClose.setVisibility(View.GONE);
						btLinkView.setEnabled(false);
					}
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			// Clearing the text fires afterTextChanged, which then hides the icon and disables the
			// button again.
			imgLinkPasswdClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etLinkPasswdView.setText("");
				}
			});
			break;
		default:
			imgLinkKeyView.setVisibility(View.GONE);
			imgLinkLockView.setVisibility(View.VISIBLE);
			txtLinkNoticeView.setVisibility(View.GONE);
			linkPasswdBox.setVisibility(View.VISIBLE);
			etLinkPasswdView.setVisibility(View.VISIBLE);
			txtLinkTypeView.setText(R.string.net_type_txt_wlan);
			txtLinkMessageView.setText(R.string.net_type_msg_wlan);
		}

		//连接按钮的事件处理
		btLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 从窗口隐藏，实现函数中也可以实现
				InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's state, so it is only called while an input
				// is active, which makes the toggle close it.
				if(imm.isAcceptingText()){ // verify if the soft keyboard is open
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			    }

				// Connecting is refused while the Wi-Fi card is off or turning off; the analytics
				// event below is still recorded in that case.
				if(mWFManager.checkNetCardState()==WifiManager.WIFI_STATE_DISABLING || mWFManager.checkNetCardState()==WifiManager.WIFI_STATE_DISABLED ){
					UIHelper.ToastMessage(appContext, "无线网处于关闭状态不能进行连接");
				}else{
					WifiInfo wifiInfo = mWFManager.getCurrWifiInfo();
					
					String passwd;
					// Paid networks use the password stored on the link; every other type uses
					// what the user typed, which is empty for open networks.
					if (type == 1) {
						passwd = link.getPasswd();
					} else {
						passwd = etLinkPasswdView.getText().toString();
					}
	
					try{
						// Already joined to this access point when the BSSIDs match and the link's
						// BSSID is neither empty nor all zeros; the failure note then closes
						// itself after 2 seconds. Any exception in this check is ignored and the
						// connect goes ahead.
						if (wifiInfo.getBSSID().equals(link.getBSSID()) && !StringUtil.isEmpty(link.getBSSID()) && !link.getBSSID().equals("00:00:00:00:00:00")) {
							failureDialog("当前网络无需重新连接。", null);//已连接
							return;
						}
					}catch(Exception e){}
	
					//检查是否登录
					if(appContext.loginUid <= 0 && type==1){
						// A paid network needs a signed-in user; the current activity is finished
						// and sign-in opened instead.
						Intent intent = new Intent(activity,SigninActivity.class);
						activity.startActivity(intent);
						activity.finish();
						activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
						return;
					}else if(appContext.coin < link.fee/10 && type==1 && appContext.loginUid!=link.getUid()){
						UIDialog.this.dismiss();
						View confirmView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_pay, null);
						confirmDialog = new ConfirmDialog(activity,"连接失败", confirmView,
								new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										activity.startActivity(new Intent(activity, ProfilePay.class));
										activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
										confirmDialog.dismiss();
									}
								});
						confirmDialog.setCanceledOnTouchOutside(false);
						confirmDialog.show();
                        return;
					}else{
						//连接WIFI
						boolean result = mWFManager.Connect(link.getSSID(), passwd.trim(), link.getEncrypt());
						// A failed Connect call keeps the detail window open with an error line so
						// the user can retry.
						if (!result) {
							txtLinkErrorView.setVisibility(View.VISIBLE);
							txtLinkErrorView.setText("连接失败，请检验密码是否正确。");
						} else {

                            // Marks which screen started the connection, chosen by origin as set
                            // in the constructor.
                            switch (origin){
                                case 1:
                                    appContext.isLinking = true;
                                    break;
                                case 2:
                                    appContext.isListLinking = true;
                                    break;
                                case 3:
                                    appContext.isRentLinking = true;
                                    break;
                                case 4:
                                    appContext.isMapLinking = true;
                                    break;
                                default:
                                    appContext.isLinking = true;
                                    break;
                            }
							
		                    // Arms the timeout before switching to the loading window;
		                    // loadingDialog leaves timeflag alone, so it stays true until some
		                    // result window clears it.
		                    timeflag = true;// 能过timer超时报错
		                    timer.schedule(new TimerTask() {
			                    @Override
					            public void run() {
				                // Cancels only this task, not the shared timer.
				                cancel();
				                // After 20000 ms, if the dialog is still showing and no other
				                // window has cleared timeflag, posts the failure note with the
				                // link, which returns to this detail window 2 seconds later.
				                if (UIDialog.this.isShowing() && timeflag) {
					               Message msg = new Message();
					               msg.what = DIALOG_OPEN_FAILURE;
					               msg.arg1 = 0;
					               msg.obj = link;
					               h.sendMessage(msg);
				                }
			                }
		                    }, 20000);
		                    // Called without a time, so the loading window has no timeout of its
		                    // own and relies on the 20-second task above.
		                    loadingDialog("连接中，请稍候...");
		                    show();
						}
					}
	
				}
				//绑定到类型上
				HashMap<String, String> map = new HashMap<String, String>();
		    	// Reached unless one of the early returns above fired; the type is sent as a
		    	// string label with the click event.
		    	map.put("type", link.getType()+"");
		    	MobclickAgent.onEvent(appContext, "DialogLinkClick",map);
			}
		});

		btLinkCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 成功提示窗口
	 * 
	 */
	public void successDialog(String title) {
		// Shows for 2000 ms and closes on an outside tap; a null title gives the default success
		// text.
		successDialog(title, 2000, true);
	}

	/**
	 * 成功提示窗口
	 * 
	 */
	public void successDialog(String title,String text) {
		successDialog(title,text, 2000, true);
	}

	/**
	 * 成功提示窗口,配带文字
	 * 
	 * 
	 */
	public void successDialog(String title, int time, boolean isOutCancel) {
		successDialog(title,null,time,isOutCancel);
	}
	
	/**
	 * 成功提示窗口,配带文字
	 * 
	 * 
	 */
	public void successDialog(String title,String text, int time, boolean isOutCancel) {
		// Clears timeflag so a successful result silences a pending connect timeout.
		setContentView(R.layout.dialog_success);
		timeflag = false;
		setCanceledOnTouchOutside(isOutCancel);
		TextView dialogTitleView = (TextView) findViewById(R.id.DialogTitle);
		TextView dialogContentView = (TextView) findViewById(R.id.DialogContent);
		dialogTitleView.setText(title == null ? "恭喜，操作成功。" : title);
		// The content line stays as the layout has it unless text is given.
		if(text!=null){
			dialogContentView.setText(text);
			dialogContentView.setVisibility(View.VISIBLE);
		}
		// Dismisses after time ms, which is 2000 through the shorter overloads. Dialog.dismiss may
		// be called from the timer thread, whose timer then ends.
		Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				dismiss();
			}
		}, time);
	}

	/**
	 * 失败提示窗口
	 * 
	 * @param title
	 * @param link
	 */
	public void failureDialog(String title, final Link link) {
		// Clears timeflag; the note can be closed by an outside tap and otherwise acts after 2
		// seconds.
		setContentView(R.layout.dialog_failure);
		timeflag = false;
		setCanceledOnTouchOutside(true);
		TextView dialogTitleView = (TextView) findViewById(R.id.DialogTitle);
		dialogTitleView.setText(title == null ? "操作失败。" : title);
		final Timer timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				// With a link, the note goes back to that network's detail window through the
				// handler so the user can retry; without one it simply closes.
				if (link != null) {
					Message msg = new Message();
					msg.what = DIALOG_OPEN_LINKINFO;//open详情
					msg.obj = link;
					h.sendMessage(msg);
				} else {
					dismiss();
				}
			}
		}, 2000);
	}
	
	/**
	 * 登录通知窗口
	 * 
	 * @param content
	 * @param title
	 * @param fragment
	 */
	public void loginNotifyDialog(String content,String title,final String fragment) {
		// Cannot be closed by back or an outside tap; the only way on is the button, which opens
		// sign-in without closing this window.
		setContentView(R.layout.dialog_notify);
		timeflag = false;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		TextView dialogTitleView = (TextView) findViewById(R.id.NotifyTitle);
		TextView dialogContentView = (TextView) findViewById(R.id.NotifyTxt);
		TextView dialogButtonView = (TextView) findViewById(R.id.NotifyButton);
		dialogTitleView.setText(title == null ? "提示小助手" : title);
		dialogContentView.setText(content);
		dialogButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(appContext,SigninActivity.class);
				// The Fragment extra is added only for a non-empty name; otherwise sign-in opens
				// with no extras.
				if(!StringUtil.isEmpty(fragment)){
					Bundle b = new Bundle();
					b.putString("Fragment", fragment);
					intent.putExtras(b);
				}
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
			}
		});
	}

	/**
	 * 操作通知窗口
	 * 
	 */
	public void noticeDialog(String title, String content) {
		// Only the title is set; a null title gives the default prompt text. It closes on back or
		// an outside tap.
		setContentView(R.layout.dialog_notice);
		timeflag = false;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		TextView dialogTitleView = (TextView) findViewById(R.id.DialogTitle);
		dialogTitleView.setText(title == null ? "操作提示：" : title);
	}

	/**
	 * 评分小窗口
	 * 
	 * @param link
	 *            点评的网络
	 * @param title
	 *            提示信息
	 */
	public void scoreDialog(final Link link ,String title) {
		setContentView(R.layout.dialog_score);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		timeflag = false;
		TextView linkName = (TextView) findViewById(R.id.ScoreLinkName);
		TextView titleView = (TextView) findViewById(R.id.ScoreTitle);
		linkName.setText(link.getSSID());
		// An empty title gives the default prompt; any other value, including null, is passed to
		// setText as given.
		titleView.setText("".equals(title) ? "请点评" : title);
		
		final View rating1 = findViewById(R.id.rating1);
		final View rating2 = findViewById(R.id.rating2);
		final View rating3 = findViewById(R.id.rating3);
		final View rating4 = findViewById(R.id.rating4);
		final View rating5 = findViewById(R.id.rating5);

		final View[] ratings = { rating1, rating2, rating3, rating4, rating5 };
		// Resets the choice so a reused dialog starts with no stars picked.
		score = 0;
		
		// Each star stores its count in score and repaints the row; the other four stars follow
		// the same pattern.
		rating1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score = 1;
				rating(ratings, 1);
			}
		});
		rating2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score = 2;
				rating(ratings, 2);
			}
		});
		rating3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score = 3;
				rating(ratings, 3);
			}
		});
		rating4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score = 4;
				rating(ratings, 4);
			}
		});
		rating5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				score = 5;
				rating(ratings, 5);
			}
		});

		Button btRating = (Button) findViewById(R.id.BtRating);
		btRating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With a score, the window becomes a loading spinner while the rating is sent;
				// with none it just closes.
				if (score > 0) {
					UIDialog.this.dismiss();
					loadingDialog("请稍后...");//打开
					UIDialog.this.show();
					// The network call runs on its own thread, and its result reaches the dialog
					// as a handler message.
					new Thread() {
						@Override
						public void run() {
							try {
								Result res = ApiClient.rating(
										appContext, link.getBSSID(),
										score);
								if (res.OK()) {
									Message msg = new Message();
									msg.obj = "点评成功";
									msg.what = DIALOG_OPEN_SUCCESS;
									h.sendMessage(msg);

									// After success, reads the new score from the first params
									// entry and stores it on the link as its like value.
									link.setLike(StringUtil.toInt(((HashMap) res.getParams().get(0)).get("Score")));
								} else {
									Message msg = new Message();
									msg.obj = res.getMessage();
									msg.what = DIALOG_OPEN_NOTICE;
									h.sendMessage(msg);
								}
							} catch (AppException e) {
								e.printStackTrace();
								// On a request error the spinner is closed from this worker thread
								// with no message shown.
								UIDialog.this.dismiss();
							}
						}
					}.start();

				} else {
					UIDialog.this.dismiss();
				}
			}
		});
	}

	/**
	 * 更新提示窗口
	 */
	public void updateDialog(final Handler h) {
		// The one-argument form passes true, so cancelling also clears the update state.
		updateDialog(h, true);
	}

	public void updateDialog(final Handler h, final boolean flag) {
		setContentView(R.layout.dialog_update);// 自定义布局
		setCanceledOnTouchOutside(false);
		TextView dialogTitleView = (TextView) findViewById(R.id.DialogTitle);
		Button btDownloadUpdate = (Button) findViewById(R.id.BtDownloadUpdate);
		Button btDownloadCancel = (Button) findViewById(R.id.BtDownloadCancel);

		String title = "软件版本升级了";
		dialogTitleView.setText(title);

		btDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When flag is true, cancelling clears isUpdate and reports the same to
				// linkService; a RemoteException is only printed and the dialog still closes.
				if(flag){
					appContext.isUpdate = false;
					try {
						appContext.linkService.setUpdateStatus(false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				dismiss();
			}
		});

		btDownloadUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIDialog.this.dismiss();
                // Hands the download off to the caller's handler with code 21; this parameter h
                // shadows the dialog's own handler.
                h.sendEmptyMessage(21);
			}
		});
	}

	/**
	 * 点评
	 * 
	 * @param arr
	 * @param i
	 */
	private void rating(View[] arr, int i) {
		// Paints stars up to i as good and the rest as bad, so i = 3 gives good at indexes 0 to 2
		// and bad at 3 and 4. The array needs at least five views.
		for (int j = 0; j < 5; j++) {
			if (j <= (i - 1)) {
				arr[j].setBackgroundResource(R.drawable.star_good);
			} else {
				arr[j].setBackgroundResource(R.drawable.star_bad);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always yields false here; every other key goes to the default Dialog handling.
		boolean flag = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // While the exit window is up, back quits through MainActivity.exit instead of closing
	        // the dialog.
	        if(MainActivity.isExit){
	        	if (mActivity == null)
					mActivity = (MainActivity) activity;	
	        	mActivity.exit();
	        }else{
	        	// Dismisses and also cancels, so any cancel listener runs as well as the dismiss
	        	// listener.
	        	dismiss();
            	cancel();
	        }
	    } else {
	    	flag = super.onKeyDown(keyCode, event);
	    }
	    return flag;
	}

}
