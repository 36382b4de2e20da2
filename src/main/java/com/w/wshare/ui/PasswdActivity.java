/*
 * Runs a password reset in three stages on one screen: mobile check, SMS code, then new password.
 * A mobile check on a worker thread calls ApiClient.verifyMobile and keeps the returned message as
 * a token. SMSSDK then sends and checks a code, and ApiClient.passwd finally receives the mobile,
 * the new password and that token. Worker threads and SMSSDK callbacks never touch views: they
 * post messages, SDK events go through handler into h, and h alone advances the stage and updates
 * the UI. The fields mobile and token carry state from earlier stages to the final request.
 */
package com.w.wshare.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PasswdActivity extends Activity {
	private static final String TAG = null;

	/**
	 * Passed with APPSECRET to SMSSDK.initSDK in initSDK, which must run before any code is
	 * requested or submitted.
	 */
	private static String APPKEY = "YOUR_APPKEY"; // 应用的APPKEY
	private static String APPSECRET = "YOUR_APPSECRET"; // 应用的APPSECRET

	/**
	 * Message codes read by h; each names the result of one stage, and H_UI_TIMER_UPDATE is one
	 * tick of the resend countdown.
	 */
	private final static int DIALOG_VERIFY_MOBILE_RESULT = 102;
	private final static int DIALOG_SEND_CODE_RESULT = 103;
	private final static int DIALOG_VERIFY_CODE_RESULT = 104;
	private final static int DIALOG_VERIFY_PASSWD_RESULT = 105;
	private final static int H_UI_TIMER_UPDATE = 106;

	private AppContext appContext;
	private UIDialog dialog;
	private LinearLayout verifyBox;
	private RelativeLayout codeBox;
	private LinearLayout passwdBox;
	private Button verifySwitch;
	private Button codeSwitch;
	private Button confirmSwitch;
	private EditText countryTxt;
	private EditText mobileTxt;
	private EditText codeTxt;
	private EditText newPasswdTxtView;
	private EditText confirmPasswdTxtView;
	/**
	 * Seconds left before a new code may be requested; initTime resets it to 60 and each timer
	 * tick lowers it by one.
	 */
	private int time = 60;
	private Timer timer;
	private Button barBtTool;
	private TextView title;
	private Button goBackBar;

	private String country = "";
	/**
	 * Set by sendCode from the mobile field and reused by verifyCode and the final
	 * ApiClient.passwd call.
	 */
	private String mobile = "";
	/**
	 * Filled from the message of a successful verifyMobile result and sent with the new password.
	 */
	private String token = "";
	private String code = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwd);

		appContext = (AppContext) getApplication();

		// These bars must be found before initIndexView runs, since it sets their text and click
		// listeners.
		title = (TextView) this.findViewById(R.id.TitleText);
		goBackBar = (Button) this.findViewById(R.id.NavGoBack);
		barBtTool = (Button) this.findViewById(R.id.BtTool);

		// initSDK registers the SMS callback before any view can start a request.
		initSDK();
		initIndexView();
	}

	/**
	 * Disables the resend button and starts a one-second tick that h turns into the countdown; any
	 * running timer is cancelled first so two never tick at once.
	 */
	private void initTime() {
		time = 60;
		codeSwitch.setEnabled(false);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The first tick fires at once, so with time at 60 the button shows 60 first; after the
		// sixtieth tick time reaches 0 and h re-enables the button.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(H_UI_TIMER_UPDATE);
			}
		}, 0, 1000);
	}

	private void initSDK() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		EventHandler eh = new EventHandler() {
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
	 * Binds every view and listener; h later rebinds verifySwitch, so the button set here starts
	 * the mobile check only until a code has been sent.
	 */
	public void initIndexView() {
		title.setText("找回密码");
		barBtTool.setText(" 登录 ");

		this.dialog = new UIDialog(this, R.style.Dialog);
		this.verifyBox = (LinearLayout) findViewById(R.id.VerifyBox);
		this.codeBox = (RelativeLayout) findViewById(R.id.CodeBox);
		this.passwdBox = (LinearLayout) findViewById(R.id.PasswdBox);
		this.countryTxt = (EditText) findViewById(R.id.Country);
		this.mobileTxt = (EditText) findViewById(R.id.Mobile);
		this.codeTxt = (EditText) findViewById(R.id.Code);
		this.newPasswdTxtView = (EditText) findViewById(R.id.NewPasswd);
		this.confirmPasswdTxtView = (EditText) findViewById(R.id.ConfirmPasswd);

		codeSwitch = (Button) findViewById(R.id.CodeSwitch);
		verifySwitch = (Button) findViewById(R.id.VerifySwitch);
		confirmSwitch = (Button) findViewById(R.id.ConfirmSwitch);

		final ImageView mobileClose = (ImageView) findViewById(R.id.MobileClose);
		final ImageView codeClose = (ImageView) findViewById(R.id.CodeClose);
		final ImageView newPasswdTxtClose = (ImageView) findViewById(R.id.NewPasswdClose);
		final ImageView confirmPasswdTxtClose = (ImageView) findViewById(R.id.ConfirmPasswdClose);

		// Each field's clear icon shows only while that field has focus and is not empty; the text
		// watchers below keep it in step while typing.
		mobileTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mobileTxt.getText().length() > 0) {
					mobileClose.setVisibility(View.VISIBLE);
				} else {
					mobileClose.setVisibility(View.GONE);
				}
			}

		});
		mobileTxt.requestFocus();
		mobileTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				// The check button needs at least 11 characters; with 10 it stays disabled.
				int len = mobileTxt.getText().length();
				if (len >= 11) {
					verifySwitch.setEnabled(true);
				} else {
					verifySwitch.setEnabled(false);
				}
				if (len > 0) {
					mobileClose.setVisibility(View.VISIBLE);
				} else {
					mobileClose.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});

		codeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && codeTxt.getText().length() > 0) {
					codeClose.setVisibility(View.VISIBLE);
				} else {
					codeClose.setVisibility(View.GONE);
				}
			}

		});
		codeTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
				int len = codeTxt.getText().length();
				// Four or more characters of code enable the same verifySwitch button used for the
				// mobile check.
				if (len >= 4) {
					verifySwitch.setEnabled(true);
				} else {
					verifySwitch.setEnabled(false);
				}
				if (len > 0) {
					codeClose.setVisibility(View.VISIBLE);
				} else {
					codeClose.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});

		newPasswdTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && newPasswdTxtView.getText().length() > 0) {
					newPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					newPasswdTxtClose.setVisibility(View.GONE);
				}
			}
		});
		newPasswdTxtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				int mLen = mobileTxt.getText().length();
				int newLen = newPasswdTxtView.getText().length();
				int confirmLen = confirmPasswdTxtView.getText().length();
				if (newLen > 0) {
					newPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					newPasswdTxtClose.setVisibility(View.GONE);
				}
				// The product of the three lengths is above zero only when none is empty; for
				// example 11 * 6 * 0 = 0 keeps the button off until the confirm field has text.
				confirmSwitch.setEnabled(mLen * newLen * confirmLen > 0);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});
		confirmPasswdTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && confirmPasswdTxtView.getText().length() > 0) {
					confirmPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					confirmPasswdTxtClose.setVisibility(View.GONE);
				}
			}
		});
		confirmPasswdTxtView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				int mLen = mobileTxt.getText().length();
				int newLen = newPasswdTxtView.getText().length();
				int confirmLen = confirmPasswdTxtView.getText().length();
				if (confirmLen > 0) {
					confirmPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					confirmPasswdTxtClose.setVisibility(View.GONE);
				}
				confirmSwitch.setEnabled(mLen * newLen * confirmLen > 0);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
		});

		mobileClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mobileTxt.setText("");
			}
		});

		codeClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeTxt.setText("");
			}
		});
		newPasswdTxtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newPasswdTxtView.setText("");
			}
		});
		confirmPasswdTxtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmPasswdTxtView.setText("");
			}
		});
		codeSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});
		// Passes the country field, although the SMS calls in sendCode and verifyCode always use
		// "86".
		verifySwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyMobile(countryTxt.getText().toString(), mobileTxt.getText().toString());
			}
		});
		confirmSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyPasswd();
			}
		});
		// Leaves for SigninActivity and finishes this screen so the back stack does not keep it.
		goBackBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PasswdActivity.this, SigninActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			}
		});
		barBtTool.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PasswdActivity.this, SigninActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			}
		});
	}

	/**
	 * Runs the API call off the main thread and hands the Result to h under
	 * DIALOG_VERIFY_MOBILE_RESULT; the loading dialog stays up until h replaces it.
	 */
	private void verifyMobile(final String country, final String mobile) {
		dialog.loadingDialog("正在验证，请稍等...");
		dialog.show();
		new Thread() {
			public void run() {
				Result res = new Result();
				try {
					res = ApiClient.verifyMobile(appContext, country, mobile, 0);
				} catch (AppException e) {
					e.printStackTrace();
					// Marks a local failure with -100, which h reports as a network problem rather
					// than an unregistered number.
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
	 * Called by h after the mobile check succeeds and by the resend button; the outcome arrives
	 * later through the SMSSDK callback as DIALOG_SEND_CODE_RESULT.
	 */
	private void sendCode() {
		dialog.loadingDialog("正在发送验证码，请稍等...");
		dialog.show();
		if (!TextUtils.isEmpty(mobileTxt.getText().toString())) {
			mobile = mobileTxt.getText().toString();
			SMSSDK.getVerificationCode("86", mobile);
		} else {
			Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Submits the typed code for the mobile kept by sendCode; handler turns the SDK answer into
	 * DIALOG_VERIFY_CODE_RESULT.
	 */
	private void verifyCode() {
		dialog.loadingDialog("请稍等...");
		dialog.show();
		if (!TextUtils.isEmpty(codeTxt.getText().toString())) {
			code = codeTxt.getText().toString();
			SMSSDK.submitVerificationCode("86", mobile, code);
		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks the network, length and match on the main thread and only then starts the request, so
	 * each failed check shows a notice and sends nothing.
	 */
	private void verifyPasswd() {
		dialog.loadingDialog("请稍等...");
		dialog.show();
		if (!appContext.isNetworkConnected()) {
			dialog.noticeDialog("抱歉，只能在联网环境下才能修改密码。", "");
			dialog.show();
			return;
		}
		String regStr = ""+ newPasswdTxtView.getText();
		// Accepts 6 to 20 characters inclusive: 5 is rejected, 20 is accepted.
		if(StringUtil.isEmpty(regStr) || newPasswdTxtView.getText().length() < 6 || newPasswdTxtView.getText().length() > 20) {
			dialog.noticeDialog("请输入符合规则的密码。", "");
			dialog.show();
			return;
		}
		String newPasswd = newPasswdTxtView.getText().toString();
		String confirmPasswd = confirmPasswdTxtView.getText().toString();
		if (!confirmPasswd.equals(newPasswd)) {
			dialog.noticeDialog("两次输入密码不一致", "");
			dialog.show();
			return;
		}
		new Thread() {
			public void run() {
				Result res = new Result();
				try {
					// The password is read again from the field at send time, together with the
					// mobile and token kept from earlier stages.
					res = ApiClient.passwd(appContext, mobile, ""+newPasswdTxtView.getText(), token);
				} catch (AppException e) {
					e.printStackTrace();
					res.setErrorCode(-100);
				}
				Message msg = new Message();
				msg.what = DIALOG_VERIFY_PASSWD_RESULT;
				msg.obj = res;
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Runs on the main thread and is the only place that moves the screen between stages and
	 * drives the countdown.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_VERIFY_MOBILE_RESULT: {
				Result res = (Result) msg.obj;
				if (res.OK()) {
					// The success message is kept as the token for ApiClient.passwd before the
					// code is requested.
					token = res.getMessage();
					sendCode();
				} else if (res.getCode() == -100) {
					dialog.noticeDialog("验证失败，请检测网络。", "");
					dialog.show();
					break;
				} else {
					dialog.noticeDialog("输入的手机号码未注册", "");
					dialog.show();
					break;
				}
				break;
			}
			// obj is true only when handler saw a completed code request; SDK errors are shown by
			// handler itself and never reach this case.
			case DIALOG_SEND_CODE_RESULT: {
				Boolean r = (Boolean) msg.obj;
				if (r) {
					dialog.successDialog("验证码已发送到您的手机。");
					dialog.show();

					codeBox.setVisibility(View.VISIBLE);
					codeBox.requestFocus();
					// The mobile is locked because verifyCode and the final request reuse the
					// value sent with this code.
					mobileTxt.setEnabled(false);
					initTime();
					codeTxt.requestFocus();
					codeTxt.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable arg0) {
							String t = codeTxt.getText().toString();
							if (t.length() >= 4) {
								verifySwitch.setEnabled(true);
							} else {
								verifySwitch.setEnabled(false);
							}
						}
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}
					});
					verifySwitch.setEnabled(false);
					// From here verifySwitch submits the code instead of checking the mobile, and
					// it stays off until four characters are typed.
					verifySwitch.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							verifyCode();
						}
					});
				} else {
					dialog.noticeDialog("发送验证码失败，请稍后再试", "");
					dialog.show();
				}
				break;
			}
			case DIALOG_VERIFY_CODE_RESULT: {
				Boolean cr = (Boolean) msg.obj;
				if (cr) {
					dialog.successDialog("手机号码验证成功");
					dialog.show();
					// Swapping the boxes moves the screen to the password stage, where
					// confirmSwitch takes over.
					verifyBox.setVisibility(View.GONE);
					passwdBox.setVisibility(View.VISIBLE);
				} else {
					dialog.noticeDialog("验证码无效", "");
					dialog.show();
				}
				break;
			}
			case DIALOG_VERIFY_PASSWD_RESULT: {
				Result pr = (Result) msg.obj;
				if (pr.OK()) {
					dialog.successDialog("找回密码成功。", 5000, true);
					dialog.show();
					// Navigation to sign-in waits until the success dialog is dismissed.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							Intent intent = new Intent(PasswdActivity.this, SigninActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
						}
					});
				} else if (pr.getCode() == -100) {
					dialog.noticeDialog("操作失败，请检测网络是否畅通。", "");
					dialog.show();
					break;
				} else {
					dialog.noticeDialog("找回密码失败，请稍后重试", "");
					dialog.show();
					break;
				}
				break;
			}
			case H_UI_TIMER_UPDATE: {
				// The current value is shown before it is lowered, so the label counts 60 down to
				// 1 and then changes to the resend text.
				codeSwitch.setText(time + "秒后可重发");
				time--;
				if (time == 0) {
					codeSwitch.setText("重新获取");
					codeSwitch.setEnabled(true);
					// Cancelling at zero stops the ticks; initTime starts a new timer on the next
					// request.
					timer.cancel();
					timer = null;
				}
				break;
			}
			}
		};
	};

	// Receives SMSSDK callbacks on the main thread and forwards results to h
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// Only completed events become stage messages for h; any other result falls to the
			// error branch whatever the event.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					Message msg1 = new Message();
					msg1.what = DIALOG_VERIFY_CODE_RESULT;
					msg1.obj = true;
					h.sendMessage(msg1);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Message msg2 = new Message();
					msg2.what = DIALOG_SEND_CODE_RESULT;
					msg2.obj = true;
					h.sendMessage(msg2);
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				String er = "";
				try {
					// The error text is read as JSON and its detail field shown; if data is not a
					// Throwable or the text does not parse, er stays empty and a general message
					// is used.
					JSONTokener errorParse = new JSONTokener(((Throwable) data).getMessage());
					er = ((JSONObject) errorParse.nextValue()).getString("detail");
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.noticeDialog(TextUtils.isEmpty(er) ? "验证失败，稍后重试" : er, "");
				dialog.show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session timing for MobclickAgent, paired with the calls in onPause.
		MobclickAgent.onPageStart("Passwd"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Passwd");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the SDK handlers stops callbacks from reaching this finished activity, and
		// cancelling the timer stops further ticks being posted to h.
		SMSSDK.unregisterAllEventHandler();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to SigninActivity like the bar buttons; the menu key skips the superclass and
		// returns false, and other keys keep the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, SigninActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			finish();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
