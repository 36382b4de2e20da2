/*
 * Runs a three-step phone signup screen: check the number against the app server, confirm it with
 * an SMS code through SMSSDK, then create the account. Each slow step runs off the main thread or
 * inside the SDK and reports back as a Message. SMSSDK callbacks go through handler, which turns
 * them into result codes for h, and h is the single place that changes boxes, buttons, dialogs and
 * the resend countdown. The order is verifyMobile, then sendCode, then verifyCode, then register,
 * and each step is started from h when the one before it succeeds.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Result;
import com.w.wshare.bean.User;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 注册
 */
public class SignupActivity extends Activity{

	private final static String TAG = null;
	
    // 倒计时刷新--Msg.what属性
	private static final int H_UI_TIMER_UPDATE = 107;
	
	/**
	 * Passed to SMSSDK.initSDK in initSDK; together these two values identify the app to the SMS
	 * service.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	
	// 消息提示框类型
	private static final int DIALOG_VERIFY_MOBILE_RESULT = 102;
	private static final int DIALOG_SEND_CODE_RESULT = 103;
	private static final int DIALOG_VERIFY_CODE_RESULT = 104;
	private static final int DIALOG_SIGNUP_SUCCESS = 105;
	private static final int DIALOG_SIGNUP_NOTICE = 106;
	
	/**
	 * One dialog is shared by every step, so each new loading, notice or success call replaces
	 * whatever it showed before.
	 */
	private UIDialog dialog;        // Dialog消息提示框
	
	/**
	 * Only one countdown timer exists at a time: initTime cancels the old one, and h clears the
	 * field when the count reaches zero.
	 */
	private Timer timer;// 计时器
	
	private TextView title;//标题
	private Button barBtTool;//右导航
	private Button goBackBar;//返回上级 
	
	private Button codeSwitch;
	private Button verifySwitch;
	private Button signupSwitch;
	private EditText accountTxtView;
	private EditText usernameTxtView;
	private EditText passwdTxtView;

	private LinearLayout verifyBox;
	private RelativeLayout codeBox;
	private LinearLayout signupBox;
	private EditText countryTxt;
	private EditText mobileTxt;
	private EditText codeTxt;
	/**
	 * Seconds left before the code can be requested again; initTime sets it back to 60, and each
	 * tick handled by h lowers it by one.
	 */
	private int time = 60;
	private String country = "";
	/**
	 * Copied from the phone field in sendCode; verifyCode and the code-verified case in h reuse
	 * it, so later edits to the field do not change it.
	 */
	private String mobile = "";
	private String code = "";
	private Drawable	mobileTxtLeft;
	private Drawable	mobileTxtRight;
	/**
	 * Holds the message text from the server check when the number is not yet registered.
	 */
	private String token = "";
	private boolean ready;
	private AppContext appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		
		appContext = (AppContext) getApplication();
		// The dialog is created before initIndexView, because the view listeners and the handlers
		// assume it exists.
		dialog = new UIDialog(this, R.style.Dialog);
		
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		// The SDK must be initialised and its event handler registered before any button can
		// request or submit a code.
		initSDK();
		initIndexView();
	}
	
	/** 初始化定时器 */
	private void initTime(){
		time = 60;
		// The resend button stays disabled until the countdown reaches zero.
		codeSwitch.setEnabled(false);
		if (timer != null) {    	
			timer.cancel();
			timer = null;    	
		}
		timer = new Timer();
	    // The delay of 0 fires the first tick at once, and later ticks follow every 1000 ms on the
	    // Timer thread. The task only posts to h, so the button text is always changed on the main
	    // thread.
	    timer.schedule(new TimerTask(){
			@Override
			public void run() {
			    h.sendEmptyMessage(H_UI_TIMER_UPDATE);
			}
	    }, 0, 1000);
	}

	/** 初始化验证SDK */
	private void initSDK(){
		// 初始化短信SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// afterEvent packs the SDK event id into arg1, the result into arg2 and the payload into
		// obj, then hands them to handler, which reads them back in the same slots.
		EventHandler eh= new EventHandler(){

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh); 	
	}
	
	/**
	 * 绑定控件
	 */
	public void initIndexView()
	{
		title.setText("注册");
		barBtTool.setText(" 登录 ");
		verifyBox = (LinearLayout)findViewById(R.id.VerifyBox);
		codeBox = (RelativeLayout)findViewById(R.id.CodeBox);
		signupBox = (LinearLayout)findViewById(R.id.SignupBox);
		countryTxt = (EditText)findViewById(R.id.Country);
		mobileTxt=(EditText)findViewById(R.id.Mobile);
		codeTxt=(EditText)findViewById(R.id.Code);
		accountTxtView =(EditText)findViewById(R.id.AccountTxt);
		usernameTxtView =(EditText)findViewById(R.id.UsernameTxt);
		passwdTxtView =(EditText)findViewById(R.id.PasswdTxt);
		
		mobileTxtRight = getResources().getDrawable(R.drawable.item_select);
		mobileTxtLeft = getResources().getDrawable(R.drawable.sign_mobile);
		// setCompoundDrawables draws nothing without bounds, so each icon gets its intrinsic
		// minimum size here before it is put on the account field.
		mobileTxtRight.setBounds(0, 0, mobileTxtRight.getMinimumWidth() , mobileTxtRight.getMinimumHeight());
		mobileTxtLeft.setBounds(0, 0, mobileTxtLeft.getMinimumWidth(), mobileTxtLeft.getMinimumHeight());

		final ImageView mobileClose = (ImageView)findViewById(R.id.MobileClose);
		final ImageView codeClose = (ImageView)findViewById(R.id.CodeClose);
		final ImageView usernameTxtClose = (ImageView)findViewById(R.id.UsernameTxtClose);
		final ImageView passwdTxtClose = (ImageView)findViewById(R.id.PasswdTxtClose);
		
		codeSwitch = (Button)findViewById(R.id.CodeSwitch);
		verifySwitch = (Button)findViewById(R.id.VerifySwitch);
		signupSwitch = (Button)findViewById(R.id.SignupSwitch);
		
        // The clear icon shows only while the field has focus and holds text; the text watcher
        // below also turns it on or off as the text changes.
        mobileTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && mobileTxt.getText().length() > 0) {                               
                	mobileClose.setVisibility(View.VISIBLE);
                } else {
                    mobileClose.setVisibility(View.GONE);
                }
			}
        });
        
        mobileTxt.requestFocus();
        mobileTxt.addTextChangedListener(new TextWatcher(){
        	@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
            @Override
			public void afterTextChanged(Editable arg0) {
				// An 11-character number enables the verify button, and 10 characters disables it.
				// The code field's watcher drives the same button with a threshold of 4, so the
				// field edited last decides its state.
				int len = mobileTxt.getText().length();
				if(len >= 11){
					verifySwitch.setEnabled(true);
				}else{
					verifySwitch.setEnabled(false);
				}
				if (len > 0) {
					mobileClose.setVisibility(View.VISIBLE);
                } else {
                	mobileClose.setVisibility(View.GONE);
                }
			}
        });
        
        codeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && codeTxt.getText().length() > 0) {                               
                	codeClose.setVisibility(View.VISIBLE);
                } else {
                    codeClose.setVisibility(View.GONE);
                }
			}
        });
        
        // On the phone-verification step this listener enables the button at 4 or more characters.
        // Another listener with the same rule is added in h once a code has been sent.
        codeTxt.addTextChangedListener(new TextWatcher(){
        	@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
            @Override
			public void afterTextChanged(Editable arg0) {
				int len = codeTxt.getText().length();
				if(len >= 4){
					verifySwitch.setEnabled(true);
				}else{
					verifySwitch.setEnabled(false);
				}
				if (len > 0) {
					codeClose.setVisibility(View.VISIBLE);
                } else {
                	codeClose.setVisibility(View.GONE);
                }
			}
        });
        
        usernameTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
                if (arg1 && usernameTxtView.getText().length() > 0) {                               
                	usernameTxtClose.setVisibility(View.VISIBLE);
                } else {
                	usernameTxtClose.setVisibility(View.GONE);
                }
			}
        	
        });
        
        usernameTxtView.addTextChangedListener(new TextWatcher(){  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count){}  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
            @Override
			public void afterTextChanged(Editable arg0) {
				int mLen = mobileTxt.getText().length();
				int uLen = usernameTxtView.getText().length();
				int pLen = passwdTxtView.getText().length();
				if(uLen > 0){
					usernameTxtClose.setVisibility(View.VISIBLE);
				}else{
					usernameTxtClose.setVisibility(View.GONE);
				}
				boolean enable = false;
				// Lengths are never negative, so the product is positive only when all three are
				// non-empty: 11*3*6 is 198 and enables the button, while 11*0*6 is 0 and disables
				// it. The first factor is the phone field, not the account field.
				if(mLen*uLen*pLen > 0){
					enable = true;
				}
				signupSwitch.setEnabled(enable);
			} 
       }); 
        
        passwdTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
                if (arg1 && passwdTxtView.getText().length() > 0) {                               
                	passwdTxtClose.setVisibility(View.VISIBLE);
                } else {
                	passwdTxtClose.setVisibility(View.GONE);
                }
			}
        	
        });
        
        passwdTxtView.addTextChangedListener(new TextWatcher(){  
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count){}  
            
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
            @Override
			public void afterTextChanged(Editable arg0) {
				int mLen = mobileTxt.getText().length();
				int uLen = usernameTxtView.getText().length();
				int pLen = passwdTxtView.getText().length();
				if(pLen > 0){
					passwdTxtClose.setVisibility(View.VISIBLE);
				}else{
					passwdTxtClose.setVisibility(View.GONE);
				}
				boolean enable = false;
				// Same all-three-non-empty rule as the username watcher, so editing either field
				// brings the signup button up to date.
				if(mLen*uLen*pLen > 0){
					enable = true;
				}
				signupSwitch.setEnabled(enable);
			} 
       }); 
        
		codeSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCode();
			}
		}); 
        
        // At first this button runs the server check. Once a code has been sent, h gives it a new
        // listener that submits the code instead.
        verifySwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verifyMobile(countryTxt.getText().toString(),mobileTxt.getText().toString());
			}
		}); 
        
        signupSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		}); 
        
        mobileClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mobileTxt.setText("");
			}
		}); 
        
        codeClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeTxt.setText("");
			}
		});
        
        usernameTxtClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				usernameTxtView.setText("");
			}
		});
        
        passwdTxtClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				passwdTxtView.setText("");
			}
		});
        
		//返回按钮
		goBackBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The back arrow and the login button both open the sign-in screen and close this
				// one, with the same slide animation as the hardware back key.
				Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
				startActivity(intent);
				//关闭窗口
				finish();		
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			}
		});
		//登录
		barBtTool.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
				startActivity(intent);
				//关闭窗口
				finish();		
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			}
		});

	}
	
	/**
	 * 打开验证手机号码盒子
	 */
	private void openVerifyBox(){
		// Shows only the phone-verification box and hides the code and signup boxes.
		verifyBox.setVisibility(View.VISIBLE);
		codeBox.setVisibility(View.GONE);
		signupBox.setVisibility(View.GONE);
	}
	
	/**
	 * 验证手机号码
	 */
	private void verifyMobile(final String country,final String mobile){
		dialog.loadingDialog("正在验证，请稍等...");
		dialog.show();
		// The network call runs on a new thread, and its Result is handed to h on the main thread.
		// A Result that was never filled in still reaches h, so the loading dialog always gets a
		// follow-up.
		new Thread() {
			public void run() {
				Result res = new Result();
				try {
					res = ApiClient.verifyMobile(appContext,country, mobile,0);
				} catch (AppException e) {
					e.printStackTrace();
					// -100 is set here when ApiClient throws, and h reads this code as a network
					// failure rather than a server answer.
					res.setErrorCode(-100);
				}
				Message msg = new Message();
				msg.what = DIALOG_VERIFY_MOBILE_RESULT;
				msg.obj = res;
				h.sendMessage(msg);
			}
		}.start();
		
	}
	
	/**
	 * 发送验证码
	 */
	private void sendCode(){
		dialog.loadingDialog("正在发送验证码，请稍等...");
		dialog.show();
        // On success the SDK answers later through eh and handler. The loading dialog stays up
        // until that answer replaces it.
        if (!TextUtils.isEmpty(mobileTxt.getText().toString())){
        	
			mobile = mobileTxt.getText().toString();
			// The country code is fixed at "86". The country field is not passed to the SDK.
			SMSSDK.getVerificationCode("86", mobile);
		} else {
			Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 验证code
	 */
	private void verifyCode(){
		dialog.loadingDialog("正在验证，请稍等...");
		dialog.show();
		// Submits the code together with the number saved by sendCode, not the current text of the
		// phone field.
		if (!TextUtils.isEmpty(codeTxt.getText().toString())){
			code = codeTxt.getText().toString();
			SMSSDK.submitVerificationCode("86", mobile, code);
		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 注册
	 */
	private void register(){
		dialog.loadingDialog("正在注册，请稍等...");
		dialog.show();
		// These checks run on the main thread before any work starts. Each failure puts a notice
		// into the shared dialog in place of the loading text and stops the signup.
		if (!appContext.isNetworkConnected()) {
    		dialog.noticeDialog("抱歉，只能在联网环境下才能注册。", "");
    		dialog.show();
    		return; 
    	} 
		if (StringUtil.isEmpty(accountTxtView.getText() + "")) {
    		dialog.noticeDialog("请填写手机号码并进行验证。", "");
    		dialog.show();
    		return; 
		}
		if (StringUtil.isEmpty(usernameTxtView.getText() + "")) {
    		dialog.noticeDialog("请填写姓名。", "");
    		dialog.show();
    		return; 
		}  
		if (StringUtil.isEmpty(passwdTxtView.getText() + "")) {
    		dialog.noticeDialog("请设置密码。", "");
    		dialog.show();
    		return; 
		}
		new Thread(){
	        public void run() {
	            try {
	    			// Blocking call on the worker thread. Only the outcome is sent to h: the User
	    			// on success, or a String message on rejection or failure.
	    			User user = appContext.register(accountTxtView.getText() + "" ,usernameTxtView.getText() + "" ,passwdTxtView.getText() + "");
	    			Result res = user.getValidate();
	    			if(res.OK()){
						Message msg =new Message();
						msg.what = DIALOG_SIGNUP_SUCCESS;
						msg.obj = user;
						h.sendMessage(msg);	
	    			}else{
						Message msg = new Message();
						msg.what = DIALOG_SIGNUP_NOTICE;
						// For code -1 every "." in the server message becomes a line break, so
						// "a.b" is shown as "a" and "b" on two lines. Any other code shows the
						// message as it came.
						if(res.getCode() == -1){
							msg.obj = res.getMessage().replace(".", "\n");
						}else{
							msg.obj = res.getMessage();
						}
						h.sendMessage(msg);
	    			}
	    		} catch (AppException e) {
	    			e.printStackTrace();
	    			Message msg = new Message();
	    			// An AppException takes the same notice path as a server rejection, but with a
	    			// fixed connection-failure text.
	    			msg.what = DIALOG_SIGNUP_NOTICE;
	    			msg.obj = "连接服务器失败";
	    			h.sendMessage(msg);
	    		}
	        };
	    }.start();		
	}
	
	// 处理界面消息
	public Handler h = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        // Runs on the thread that built the activity, which is the main thread, so it can
	        // touch views. It takes timer ticks, the server check result, the SDK results that
	        // handler converts, and the signup outcome.
	        switch (msg.what) {
	            case H_UI_TIMER_UPDATE:
	            	// Worked count: tick n shows 61-n and leaves time at 60-n. The 60th tick,
	            	// about 59 s after the start, shows "1秒后可重发", brings time to 0, and at once
	            	// replaces the text with the retry label and enables the button again.
	            	codeSwitch.setText(time+"秒后可重发");
	                time--;
	                if (time == 0) {
	                	codeSwitch.setText("重新获取");
	                	codeSwitch.setEnabled(true);
	                	timer.cancel();
	                    timer=null;
	                }
	                break;
	            case DIALOG_VERIFY_MOBILE_RESULT:// 验证手机号码结果
	            	Result res = (Result)msg.obj;
		            // A Result that is OK means the number is already taken, so the flow stops.
		            // Any other code except -100 means the number is free, and sending the code
		            // begins at once.
		            if (res.OK()) {  
		    			dialog.noticeDialog("输入的手机号码已注册", "");
		        		dialog.show();
		        		break;
		            }else if(res.getCode() == -100){
		        		dialog.noticeDialog("验证失败，请检测网络。", "");
		        		dialog.show();
		        		break;
		            }else{
		            	token = res.getMessage();
		            	sendCode();
		            }
		            break;
	            case DIALOG_SEND_CODE_RESULT:// 发送验证码结果
		            // handler only ever sends true for this code, so the failure branch is reached
		            // only if another sender posts false.
		            Boolean r = (Boolean)msg.obj;
		            if (r) {  
		        		dialog.successDialog("验证码已发送到您的手机。");
		        		dialog.show();
		        		codeBox.setVisibility(View.VISIBLE);
		        		codeBox.requestFocus();
		        		// Locks the phone field so the number that receives the code cannot be
		        		// edited while the code box is in use.
		        		mobileTxt.setEnabled(false);
		        		initTime();
						codeTxt.requestFocus();
						codeTxt.addTextChangedListener(new TextWatcher(){
				        	@Override
							public void onTextChanged(CharSequence s, int start, int before, int count){}  
				            
				            @Override  
				            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
							
				            @Override
							public void afterTextChanged(Editable arg0) {
								String t = codeTxt.getText().toString();
								if(t.length() >= 4){
									verifySwitch.setEnabled(true);
								}else{
									verifySwitch.setEnabled(false);
								}
							}
						});	
						// The verify button starts disabled for the code step and comes back once
						// 4 characters are typed. Its click now calls verifyCode in place of the
						// server check.
						verifySwitch.setEnabled(false);
						verifySwitch.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								verifyCode();
							}
						}); 
		            }else{
		        		dialog.noticeDialog("发送验证码失败，请稍后再试", "");
		        		dialog.show();
		            }
		            break;	
	            case DIALOG_VERIFY_CODE_RESULT:// 验证码结果
		            Boolean cr = (Boolean)msg.obj;
		            if (cr) {  
		        		dialog.successDialog("手机号码验证成功");
		        		dialog.show();
		        		// Fills the account field with the verified number and adds the bounded
		        		// icons. The verify box is then swapped for the signup form, so the second
		        		// and third steps are never shown together.
		        		accountTxtView.setText(mobile);
		        		accountTxtView.setCompoundDrawables(mobileTxtLeft, null, mobileTxtRight, null);
		        		verifyBox.setVisibility(View.GONE);
		        		signupBox.setVisibility(View.VISIBLE);
		            }else{
		        		dialog.noticeDialog("验证码无效", "");
		        		dialog.show();
		            }
		            break;	
	            case DIALOG_SIGNUP_SUCCESS:// 注册成功
	            	// saveData closes the dialog only after both service calls succeed. The
	            	// dismiss listener added below then returns to the caller with "PROFILE".
	            	saveData((User) msg.obj);
	        		dialog.successDialog("注册成功。",5000,true);
	        		dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							UIHelper.goBack(SignupActivity.this, "PROFILE");
						}
					});
		        break;
	            case DIALOG_SIGNUP_NOTICE:// 注册失败
	        		// The notice text is put into the shared dialog, which is usually still
	        		// showing from register.
	        		dialog.noticeDialog((String)msg.obj, "");
	        		break;
	        	}
	        }	
	};
	

	/**
	 * Turns raw SMSSDK events into the DIALOG_* codes that h handles. A completed code submission
	 * and a completed send each post true to h. Every non-complete result is handled here
	 * directly.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        int event = msg.arg1;
	        int result = msg.arg2;
	        Object data = msg.obj;
	        if (result == SMSSDK.RESULT_COMPLETE) {
	            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	                //验证码校验成功，通知界面
	                Message msg1 = new Message();
	                msg1.what = DIALOG_VERIFY_CODE_RESULT;
	    			msg1.obj = true;
	    			h.sendMessage(msg1);
	                return;
	            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
	            	Message msg2 = new Message();
	            	msg2.what = DIALOG_SEND_CODE_RESULT;
	    			msg2.obj = true;
	    			h.sendMessage(msg2);
	            } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
	                //获取国家列表成功
	            	Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
	            }
	        } else {
	        	String er = "";
	            //根据服务器返回的错误信息，给出提示
	            try {
	                // The SDK failure payload is treated as a Throwable whose message is a JSON
	                // object with a "detail" field. Any cast, parse or key failure is caught, er
	                // stays at its initial value, and the generic retry text is shown.
	                JSONTokener errorParse = new JSONTokener(((Throwable) data).getMessage());
	                JSONObject error = (JSONObject) errorParse.nextValue();
	                er = error.getString("detail");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	    		dialog.noticeDialog(er == "" ? "验证失败，稍后重试" : er, "");
	    		dialog.show();
	        }
	    }
	};

	/**
	 * 保存到本地
	 */
	public void saveData(User user){
		// Marks the profile for refresh and saves the login locally first, so the local copy stays
		// even if the remote calls below throw.
		appContext.isUpdateProfile = true;
		appContext.saveLoginInfo(user);
		try {
	    	//同步登录Cookie
			appContext.linkService.sycLogin(appContext.getProperty("cookie"));
	    	//将登录信息保存到服务中 
			appContext.linkService.setLoginInfo(user.getUid(),user.getSid(),user.getCoin(),user.getName());
			// Reached only when both linkService calls return normally. After a RemoteException
			// the dialog stays open.
			dialog.cancel();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		//友盟统计页面
		MobclickAgent.onPageStart("Signup");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计页面
    	MobclickAgent.onPageEnd("Signup");
    	MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removes the SDK callbacks so that eh cannot post into this activity's handlers after it
		// is destroyed.
		SMSSDK.unregisterAllEventHandler();
		// Stops a countdown that is still running, so that no more ticks are posted to h after
		// destroy.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back does the same as the back arrow: it opens the sign-in screen, finishes this one,
		// and returns false instead of letting the default back handling run. The menu key also
		// returns false, and every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			//打开登录页面
			Intent intent = new Intent(SignupActivity.this, SigninActivity.class);
			startActivity(intent);
	        overridePendingTransition(R.anim.window_in_from_left,R.anim.window_out_to_right);
			//关闭窗口
			finish();		
			return false;
			
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
