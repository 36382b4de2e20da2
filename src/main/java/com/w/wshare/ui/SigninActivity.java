/*
 * Signs a user in with an account and password, or turns a QQ or Weibo OAuth result into a server
 * verification, and then records the login in the application context. initIndexView wires the
 * form: text watchers enable the sign-in button only when both fields hold text, and clicks start
 * background threads that call appContext.login or appContext.verify. Those threads do not update
 * dialogs themselves; they post SUCCESS or NOTICE messages to the handler h, which shows dialogs
 * on the main thread and calls saveData on success. One UIDialog is reused for the loading, notice
 * and success states.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.ui.AccessTokenKeeper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.bean.Result;
import com.w.wshare.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends Activity
{
	private final static String TAG = null;
	private AppContext appContext; // 全局Context
	/**
	 * Screen to return to on back or Nav back. It starts as INFO and is replaced by the "Fragment"
	 * extra whenever the launching intent carries any extras.
	 */
	private String backFragment = "INFO";

	private AuthListener mLoginListener = new AuthListener();
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();

	/**
	 * Written only by mButtonClickListener.
	 */
	private Button mCurrentClickedButton;
	private UIDialog dialog;
	private TextView title;
	private Button goBackBar;
	private Button barBtTool;
	private Button forgetPasswdBox;
	private Tencent mTencent;
	/**
	 * Message codes for handler h. The worker threads use them to tell the main thread which
	 * dialog to show.
	 */
	private static final int DIALOG_SIGNIN_SUCCESS = 100;
	private static final int DIALOG_SIGNIN_NOTICE = 101;
	private static final int DIALOG_SIGNIN_LOADING = 102;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
			backFragment = bundle.getString("Fragment");
		appContext = (AppContext) getApplication();
		// Every dialog state in this activity goes through this single UIDialog. A later
		// noticeDialog or successDialog call replaces whatever it currently shows.
		dialog = new UIDialog(this, R.style.Dialog);

		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		forgetPasswdBox = (Button) findViewById(R.id.SigninForgetPasswdBox);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);

		// Runs after the title bar views above are found, because it sets their text and
		// listeners.
		initIndexView();
	}

	public void initIndexView()
	{
		title.setText("登录");
		barBtTool.setText(" 注册 ");

		final EditText accountTxtView = (EditText) findViewById(R.id.AccountTxt);
		final EditText passwdTxtView = (EditText) findViewById(R.id.PasswdTxt);
		final ImageView accountTxtClose = (ImageView) findViewById(R.id.AccountTxtClose);
		final ImageView passwdTxtClose = (ImageView) findViewById(R.id.PasswdTxtClose);
		final Button btSigninView = (Button) findViewById(R.id.SigninSwitch);
		final Button btTencentLoginView = (Button) findViewById(R.id.TencentLoginBt);

		goBackBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaves for the screen named by backFragment, the same target the hardware back
				// key uses.
				UIHelper.goBack(SigninActivity.this, backFragment);
			}
		});

		barBtTool.setOnClickListener(new View.OnClickListener()
		{

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SigninActivity.this, SignupActivity.class);
				SigninActivity.this.startActivity(intent);
				SigninActivity.this.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
				// Finishing means returning from sign-up does not come back to this screen.
				SigninActivity.this.finish();
			}
		});

		accountTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The clear icon shows only while the field is focused and non-empty. Losing focus
				// always hides it.
				if (hasFocus)
				{
					if (accountTxtView.getText().length() > 0)
						accountTxtClose.setVisibility(View.VISIBLE);
					else
						accountTxtClose.setVisibility(View.GONE);
				} else
					accountTxtClose.setVisibility(View.GONE);
			}
		});

		accountTxtView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int aLen = accountTxtView.getText().length();
				int pLen = passwdTxtView.getText().length();
				if (aLen > 0)
				{
					accountTxtClose.setVisibility(View.VISIBLE);
				} else
				{
					accountTxtClose.setVisibility(View.GONE);
				}
				// The product is positive only when both lengths are. For example, 3 × 0 = 0 keeps
				// the button disabled, and 3 × 5 = 15 enables it.
				btSigninView.setEnabled(aLen * pLen > 0);
			}
		});

		passwdTxtView.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (passwdTxtView.getText().length() > 0)
						passwdTxtClose.setVisibility(View.VISIBLE);
					else
						passwdTxtClose.setVisibility(View.GONE);
				} else
					passwdTxtClose.setVisibility(View.GONE);
			}
		});

		passwdTxtView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int aLen = accountTxtView.getText().length();
				int pLen = passwdTxtView.getText().length();
				if (pLen > 0)
				{
					passwdTxtClose.setVisibility(View.VISIBLE);
				} else
				{
					passwdTxtClose.setVisibility(View.GONE);
				}
				// Same rule as the account watcher, so either field can be the last one filled in.
				btSigninView.setEnabled(aLen * pLen > 0);
			}
		});

		accountTxtClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text fires the account watcher, which hides this icon and disables
				// the sign-in button.
				accountTxtView.setText("");
			}
		});

		passwdTxtClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				passwdTxtView.setText("");
			}
		});

		forgetPasswdBox.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SigninActivity.this, PasswdActivity.class);
				SigninActivity.this.startActivity(intent);
				SigninActivity.this.overridePendingTransition(R.anim.window_in_from_right, R.anim.window_out_to_left);
				SigninActivity.this.finish();
			}
		});

		btSigninView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Repeats the emptiness check the watchers already enforce, and answers with a
				// notice dialog instead of starting a request.
				if (StringUtil.isEmpty(accountTxtView.getText().toString()) || StringUtil.isEmpty(passwdTxtView.getText().toString()))
				{
					dialog.noticeDialog("抱歉，账号和密码不能为空。", "");
					dialog.show();
					return;
				}
				// The loading dialog is shown first. If there is no network, the next call
				// replaces it at once with a notice.
				dialog.loadingDialog("请稍后...");
				dialog.show();
				if (!appContext.isNetworkConnected())
				{
					dialog.noticeDialog("抱歉，只能在联网环境下才能登录。", "");
					dialog.show();
				} else
				{
					// appContext.login runs off the main thread. Its outcome reaches the UI only
					// through messages to h.
					new Thread()
					{
						public void run()
						{
							try
							{
								User user = appContext.login(accountTxtView.getText().toString(), passwdTxtView.getText().toString());
								Result res = user.getValidate();
								// A null validate result is treated like a connection failure (the
								// text means "failed to connect to the server"), the same as the
								// AppException path.
								if (res != null)
								{
									if (res.OK())
									{
										Message msg = new Message();
										msg.what = DIALOG_SIGNIN_SUCCESS;
										msg.obj = user;
										h.sendMessage(msg);
									} else
									{
										Message msg = new Message();
										msg.what = DIALOG_SIGNIN_NOTICE;
										msg.obj = res.getMessage();
										h.sendMessage(msg);
									}
								} else
								{
									Message msg = new Message();
									msg.what = DIALOG_SIGNIN_NOTICE;
									msg.obj = "连接服务器失败";
									h.sendMessage(msg);
								}
							} catch (AppException e)
							{
								e.printStackTrace();
								Message msg = new Message();
								msg.what = DIALOG_SIGNIN_NOTICE;
								msg.obj = "连接服务器失败";
								h.sendMessage(msg);
							}
						};
					}.start();
				}
			}
		});

		btTencentLoginView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same button toggles. It requests QQ login with scope "all" when there is no
				// valid session, and logs out of QQ otherwise.
				if (!mTencent.isSessionValid())
				{
					mTencent.login(SigninActivity.this, "all", loginListener);
					Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
				} else
				{
					mTencent.logout(SigninActivity.this);
				}
			}
		});
	}

	/**
	 * Shared by both OAuth paths. The caller passes the provider user id, the access token and a
	 * type code: Weibo passes 1 and QQ passes 2. The loading message is posted before the thread
	 * starts so the dialog appears at once.
	 */
	private void verify(final String fuid, final String token, final int ftype)
	{
		h.sendEmptyMessage(DIALOG_SIGNIN_LOADING);
		new Thread()
		{
			public void run()
			{
				try
				{
					User user = appContext.verify(fuid, token, ftype);
					Result res = user.getValidate();
					if (res.OK())
					{
						Message msg = new Message();
						msg.what = DIALOG_SIGNIN_SUCCESS;
						msg.obj = user;
						h.sendMessage(msg);
					} else
					{
						Message msg = new Message();
						msg.what = DIALOG_SIGNIN_NOTICE;
						msg.obj = res.getMessage();
						h.sendMessage(msg);
					}
				} catch (AppException e)
				{
					e.printStackTrace();
					Message msg = new Message();
					msg.what = DIALOG_SIGNIN_NOTICE;
					msg.obj = "连接服务器失败";
					h.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there. That is what
	 * lets the background threads hand their results to dialog code.
	 */
	public Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DIALOG_SIGNIN_SUCCESS:
				// saveData runs before the success dialog is shown. Its dialog.cancel closes the
				// loading state, and the success dialog is set up afterwards.
				saveData((User) msg.obj);
				dialog.successDialog("登录成功。", 5000, true);
				dialog.show();
				// After a successful login, closing the dialog always goes to PROFILE, whatever
				// backFragment holds.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						UIHelper.goBack(SigninActivity.this, "PROFILE");
					}
				});
				break;
			case DIALOG_SIGNIN_NOTICE:
				dialog.noticeDialog((String) msg.obj, "");
				dialog.show();
				break;
			case DIALOG_SIGNIN_LOADING:
				dialog.loadingDialog("登录中，请稍后 ...");
				dialog.show();
			// The loading case has no break and falls into default, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the main thread from handler h. It marks the profile for refresh, saves the login
	 * locally, then sends the stored cookie and the user's ids, coin and name to linkService. If a
	 * RemoteException occurs, the stack trace is printed and dialog.cancel is skipped.
	 */
	public void saveData(User user)
	{
		// 设置更新用户信息
		appContext.isUpdateProfile = true;
		// 保存登录信息
		appContext.saveLoginInfo(user);
		// 同步登录到服务
		try
		{
			appContext.linkService.sycLogin(appContext.getProperty("cookie"));
			appContext.linkService.setLoginInfo(user.getUid(), user.getSid(), user.getCoin(), user.getName());
			dialog.cancel();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Weibo authorization callback. A parsed token with a valid session is verified with type 1
	 * and saved through AccessTokenKeeper. Any other token is ignored without a message.
	 */
	private class AuthListener implements WeiboAuthListener
	{
		@Override
		public void onComplete(Bundle values)
		{
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid())
			{
				verify(accessToken.getUid(), accessToken.getToken(), 1);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			dialog.noticeDialog(e.getMessage(), "");
			dialog.show();
		}

		@Override
		public void onCancel()
		{
			Toast.makeText(SigninActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the Weibo logout response. Only a JSON "result" equal to "true", ignoring case,
	 * clears the saved token and shows success. Any other value does nothing, and unparsable JSON
	 * only prints a stack trace.
	 */
	private class LogOutRequestListener implements RequestListener
	{
		@Override
		public void onComplete(String response)
		{
			if (!TextUtils.isEmpty(response))
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value))
					{
						AccessTokenKeeper.clear(SigninActivity.this);
						dialog.successDialog(getResources().getString(R.string.weibosdk_demo_logout_success));
						dialog.show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			dialog.noticeDialog(getResources().getString(R.string.weibosdk_demo_logout_failed), "");
			dialog.show();
		}
	}

	/**
	 * Keeps a reference to the last Button it received a click from.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v instanceof Button)
			{
				mCurrentClickedButton = (Button) v;
			}
		}
	};

	/**
	 * QQ login callback. onComplete reads access_token and openid and verifies them with type 2,
	 * then calls the doComplete hook. If either key is missing, verify is skipped but doComplete
	 * still runs.
	 */
	private class BaseUiListener implements IUiListener
	{
		@Override
		public void onComplete(Object response)
		{
			try
			{
				String access_token = ((JSONObject) response).getString("access_token");
				String openid = ((JSONObject) response).getString("openid");
				verify(openid, access_token, 2);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values)
		{
		}

		@Override
		public void onError(UiError e)
		{
			dialog.noticeDialog("onError: " + e.errorDetail, "");
			dialog.show();
		}

		@Override
		public void onCancel()
		{
			dialog.noticeDialog("已取消", "");
			dialog.show();

		}
	};

	/**
	 * Listener passed to mTencent.login. On success it logs the elapsed-time mark and stores the
	 * token on mTencent.
	 */
	IUiListener loginListener = new BaseUiListener()
	{
		@Override
		protected void doComplete(JSONObject values)
		{
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
		}
	};

	/**
	 * Copies token, expiry and openid into mTencent only when all three are non-empty. Any
	 * exception, including a missing key, leaves mTencent unchanged.
	 */
	private void initOpenidAndToken(JSONObject jsonObject)
	{
		try
		{
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId))
			{
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e)
		{
		}
	}

	public void onResume()
	{
		super.onResume();
		// Umeng page tracking is paired: onResume starts the "Signin" page and onPause ends it.
		MobclickAgent.onPageStart("Signin");
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("Signin");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back navigates through UIHelper.goBack instead of the default finish. Returning false
		// skips super, so the framework's own back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			UIHelper.goBack(SigninActivity.this, backFragment);
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key is consumed by returning false before super is reached.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
