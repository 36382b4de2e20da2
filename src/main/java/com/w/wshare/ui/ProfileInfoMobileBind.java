/*
 * Walks the user through binding a new phone number to the logged-in account in three stages: a
 * server check that the number is free, an SMS code sent and checked through SMSSDK, and a server
 * call that stores the number. Worker threads and SDK callbacks never touch views directly. They
 * post to handler h (server results and countdown ticks) or to handler (SDK events), and handler
 * forwards SDK outcomes on to h. The mobile field is set only in sendCode and is what verifyCode
 * and updateMobile use, so those steps rely on sendCode having run first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Result;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfileInfoMobileBind extends Activity {
	private static final String TAG = null;

	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	/**
	 * Message codes read in h.handleMessage; each one picks the branch that reacts to one step's
	 * outcome.
	 */
	private static final int DIALOG_VERIFY_MOBILE_RESULT = 102;
	private static final int DIALOG_SEND_CODE_RESULT = 103;
	private static final int DIALOG_VERIFY_CODE_RESULT = 104;
	private static final int DIALOG_UPDATE_MOBILE_RESULT = 105;
	private static final int H_UI_TIMER_UPDATE = 106;
	
	private AppContext appContext;
	private UIDialog dialog;
	private TextView title;
	private Button barBtTool;
	private Button goBackBar;
	private EditText countryTxt;
	private EditText mobileTxt;
	private EditText codeTxt;
	private ImageView mobileClose;
	private ImageView codeTxtClose;
	private RelativeLayout codeBox;
	private Button codeSwitch;
	private Button verifySwitch;
	/**
	 * Seconds left before the code can be resent; initTime resets it to 60 and each timer tick
	 * lowers it by one.
	 */
	private int time = 60;
	private Timer timer;
	private String country = "";
	/**
	 * The number that the SMS code was requested for, captured in sendCode; later steps use this
	 * rather than re-reading the text box.
	 */
	private String mobile = "";
	private String code = "";

	/**
	 * Runs on the main thread, so every branch may update views and dialogs; server and SDK
	 * outcomes all end up here.
	 */
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_VERIFY_MOBILE_RESULT: {
				Result res = (Result) msg.obj;
				// An OK result from the availability check means the number is already bound, so
				// the flow stops here; any other result moves on to sending the code.
				if (res.OK()) {

					dialog.noticeDialog("手机号已绑定了其他帐号", "");
					dialog.show();

				} else {

					// -100 is the code the worker threads set when ApiClient throws AppException,
					// so it is reported as a network problem.
					if (res.getCode() == -100) {
						dialog.noticeDialog("验证失败，请检测网络。", "");
						dialog.show();
					} else {

						sendCode();
					}

				}
				break;
			}
			case DIALOG_SEND_CODE_RESULT: {
				Boolean r = (Boolean) msg.obj;
				if (r) {
					dialog.successDialog("验证码已发送到您的手机。");
					dialog.show();
					// Reveals the code box and locks the number so it can't change after the code
					// was sent for it.
					codeBox.setVisibility(View.VISIBLE);
					codeTxt.requestFocus();
					mobileTxt.setEnabled(false);
					verifySwitch.setText("完 成 绑 定");
					initTime();

					// The button is re-pointed from verifyMobile to verifyCode and stays disabled
					// until the code watcher sees at least four characters.
					verifySwitch.setEnabled(false);
					verifySwitch.setOnClickListener(new View.OnClickListener() {
						@Override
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
					updateMobile();
				} else {
					dialog.noticeDialog("验证码无效", "");
					dialog.show();
				}
				break;
			}
			case DIALOG_UPDATE_MOBILE_RESULT: {
				Result pr = (Result) msg.obj;
				if (pr.OK()) {
					dialog.successDialog("绑定手机号成功。");
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							// Runs only after the success dialog closes, so the cached profile and
							// the move back to ProfileInfoMobile follow the user's
							// acknowledgement.
							appContext.profile.getUser().setMobile(mobile);

							Intent intent = new Intent(
									ProfileInfoMobileBind.this,
									ProfileInfoMobile.class);
							startActivity(intent);
							finish();
							overridePendingTransition(
									R.anim.window_in_from_left,
									R.anim.window_out_to_right);
						}

					});
				} else {

					if (pr.getCode() == -100) {
						dialog.noticeDialog("操作失败，请检测网络是否畅通。", "");
						dialog.show();
					} else {
						dialog.noticeDialog("绑定手机号失败，请稍后重试", "");
						dialog.show();
					}
				}

				break;
			}
			// Ticks arrive once a second from the timer in initTime. The first tick shows 60 and
			// leaves time at 59, and the sixtieth shows 1 and drops time to 0. That tick restores
			// the resend label, re-enables the button and stops the timer.
			case H_UI_TIMER_UPDATE: {
				codeSwitch.setText(time + "秒后可重发");
				time--;
				if (time == 0) {
					codeSwitch.setText("重新获取");
					codeSwitch.setEnabled(true);
					timer.cancel();
					timer = null;
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_info_mobile_bind);

		appContext = (AppContext) getApplication();

		dialog = new UIDialog(this, R.style.Dialog);

		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);

		barBtTool = (Button) findViewById(R.id.BtTool);
		barBtTool.setVisibility(View.GONE);
		initSDK();
		initIndexView();
	}

	/**
	 * Any earlier timer is cancelled first so two countdowns never lower time at once.
	 */
	private void initTime() {
		time = 60;
		codeSwitch.setEnabled(false);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// The TimerTask runs on the timer's own thread, so it only posts to h; the first tick
		// fires at once, then one every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				h.sendEmptyMessage(H_UI_TIMER_UPDATE);
			}
		}, 0, 1000);
	}

	private void initSDK() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// The SDK's result arguments are copied into arg1, arg2 and obj and posted to handler, so
		// they are dealt with on the main thread.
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

	public void initIndexView() {

		title.setText("绑定手机号");

		codeBox = (RelativeLayout) findViewById(R.id.CodeBox);

		countryTxt = (EditText) findViewById(R.id.Country);
		mobileTxt = (EditText) findViewById(R.id.Mobile);
		codeTxt = (EditText) findViewById(R.id.Code);
		mobileClose = (ImageView) findViewById(R.id.MobileClose);
		codeTxtClose = (ImageView) findViewById(R.id.CodeClose);
		codeSwitch = (Button) findViewById(R.id.CodeSwitch);
		verifySwitch = (Button) findViewById(R.id.VerifySwitch);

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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				int len = mobileTxt.getText().length();
				// Eleven digits is the threshold for enabling the button that starts the check;
				// shorter input keeps it disabled.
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
		});

		codeTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && codeTxt.getText().length() > 0) {
					codeTxtClose.setVisibility(View.VISIBLE);
				} else {
					codeTxtClose.setVisibility(View.GONE);
				}
			}
		});

		codeTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				int len = codeTxt.getText().length();
				// This watcher and the mobile watcher both toggle verifySwitch. Once the code box
				// is shown the number field is disabled, so only this one governs the button.
				if (len >= 4) {
					verifySwitch.setEnabled(true);
				} else {
					verifySwitch.setEnabled(false);
				}

				if (len > 0) {
					codeTxtClose.setVisibility(View.VISIBLE);
				} else {
					codeTxtClose.setVisibility(View.GONE);
				}

			}
		});

		mobileClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mobileTxt.setText("");
			}
		});

		codeTxtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				codeTxt.setText("");
			}
		});

		codeSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendCode();
			}
		});

		// This first listener starts the check. After the code is sent, h replaces it with one
		// that calls verifyCode.
		verifySwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyMobile(countryTxt.getText().toString(), mobileTxt
						.getText().toString());
			}
		});

		goBackBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProfileInfoMobileBind.this,
						ProfileInfoMobile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.window_in_from_left,
						R.anim.window_out_to_right);
				finish();
			}
		});
	}

	private void verifyMobile(String country, String mobile) {

		// Re-entering the number already on the profile gets a notice without any server call.
		if (mobile.equals(appContext.profile.getUser().getMobile())) {

			dialog.noticeDialog("此手机号已绑定您的帐号。", "");
			dialog.show();
		} else {

			dialog.loadingDialog("正在验证，请稍等...");
			dialog.show();

			new Thread() {
				public void run() {

					Result res = new Result();
					try {
						res = ApiClient.verifyMobile(appContext, country,
								mobile, appContext.loginUid);
					} catch (AppException e) {
						e.printStackTrace();
						// A failed call leaves an empty Result marked -100, so h can tell a
						// network failure apart from a server answer.
						res.setErrorCode(-100);
					}
					Message msg = new Message();
					msg.what = DIALOG_VERIFY_MOBILE_RESULT;
					msg.obj = res;
					h.sendMessage(msg);
				}
			}.start();
		}

	}

	private void sendCode() {

		dialog.loadingDialog("正在发送验证码，请稍等...");
		dialog.show();

		// On an empty number the loading dialog was already shown and only a toast is added.
		// Otherwise SMSSDK answers later through the event handler set up in initSDK.
		if (!TextUtils.isEmpty(mobileTxt.getText().toString())) {

			mobile = mobileTxt.getText().toString();

			// 请求发送短信验证码
			SMSSDK.getVerificationCode("86", mobile);

		} else {
			Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private void verifyCode() {

		// Submits the code for the number stored by sendCode; the SDK verdict arrives later
		// through handler.
		dialog.loadingDialog("验证中，请稍等...");
		dialog.show();

		if (!TextUtils.isEmpty(codeTxt.getText().toString())) {

			code = codeTxt.getText().toString();
			// 进入验证码验证
			SMSSDK.submitVerificationCode("86", mobile, code);
		} else {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
		}
	}

	private void updateMobile() {
		dialog.loadingDialog("绑定中，请稍等...");
		dialog.show();
		// The network check runs before any thread starts, so offline use gets an immediate notice
		// in place of a -100 result.
		if (!appContext.isNetworkConnected()) {
			dialog.noticeDialog("抱歉，只能在联网环境下才能绑定手机。", "");
			dialog.show();
		} else {

			new Thread() {
				public void run() {
					Result res = new Result();
					try {
						// Sends the number captured when the code was requested, which matches the
						// one the code was verified for.
						res = ApiClient.mobile(appContext, countryTxt.getText().toString(), mobile);
					} catch (AppException e) {
						e.printStackTrace();
						res.setErrorCode(-100);
					}
					Message msg = new Message();
					msg.what = DIALOG_UPDATE_MOBILE_RESULT;
					msg.obj = res;
					h.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Turns SMSSDK callbacks into h messages. A completed code submission leads to updateMobile,
	 * and a completed code request leads to showing the code box.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

					Message msg1 = new Message();
					msg1.what = DIALOG_VERIFY_CODE_RESULT;
					msg1.obj = true;
					h.sendMessage(msg1);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Message msg1 = new Message();
					msg1.what = DIALOG_SEND_CODE_RESULT;
					msg1.obj = true;
					h.sendMessage(msg1);
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					Toast.makeText(getApplicationContext(), "获取国家列表成功", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// On failure data is treated as a Throwable whose message is JSON with a detail
				// field. If the cast or parsing fails, er keeps its initial value and the generic
				// message is shown.
				String er = "";
				try {
					JSONTokener errorParse = new JSONTokener(((Throwable) data).getMessage());
					er = ((JSONObject) errorParse.nextValue())
							.getString("detail");
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.noticeDialog(er == "" ? "验证失败，稍后重试" : er, "");
				dialog.show();
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileInfoMobileBind");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileInfoMobileBind");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SDK handlers and stops the countdown so neither posts to this activity
		// after it is destroyed.
		SMSSDK.unregisterAllEventHandler();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back opens ProfileInfoMobile explicitly, not just closing this screen. Menu skips the
		// superclass and returns false, and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ProfileInfoMobileBind.this,
					ProfileInfoMobile.class);
			startActivity(intent);
			overridePendingTransition(R.anim.window_in_from_left,
					R.anim.window_out_to_right);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
