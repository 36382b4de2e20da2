/*
 * Feedback form with a text field, a clear icon and a send button, all kept in step with the
 * field's contents. Sending shows a loading dialog and passes the text to feedback. That method
 * calls ApiClient.addFeedback on a worker thread and posts exactly one success or failure code to
 * handler h. The handler shows a thank-you dialog, whose dismissal returns to a fresh
 * ProfileSetting, or a failure notice that leaves the form in place. Every back path also restarts
 * ProfileSetting and finishes this activity.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Result;

/**
 * 意见反馈
 */
public class ProfileSettingFeedback extends Activity {
	
	private LinearLayout view;
	private TextView title;
	private Button goBackBar, barBtTool;
	private UIDialog dialog;// 自定义AlertDialog
	
	/**
	 * Codes the worker thread posts to h; they are the only values handled there.
	 */
	protected static final int DIALOG_OPEN_SUCCESS = 1;
	protected static final int DIALOG_OPEN_FAILURE = 2;
	
	private AppContext appContext;// 全局变量
	
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_OPEN_SUCCESS:
				dialog.successDialog("感谢您的宝贵意见。");
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@SuppressLint("NewApi")
					@Override
					public void onDismiss(DialogInterface arg0) {
						startActivity(new Intent(ProfileSettingFeedback.this, ProfileSetting.class));
						overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
						finish();
					}
				});
				break;
			case DIALOG_OPEN_FAILURE:
				// On failure the user stays on the form with the text intact, so it can be sent
				// again.
				dialog.noticeDialog("系统出错，暂不能提交意见。", "");
				dialog.show();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting_feedback);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		
		appContext = (AppContext) getApplication();

		dialog = new UIDialog(this, R.style.Dialog);//通用对话框
		initView();// 初始化视图
	}

	public void initView() {
		title.setText("意见反馈");
		barBtTool.setVisibility(View.GONE);
		// These views are looked up inside the container rather than the whole window.
		final Button  btConfirmSwitch = (Button) view
				.findViewById(R.id.ConfirmSwitch);
		final EditText txFeedback = (EditText) view
				.findViewById(R.id.ProfileSettingFeedback);
		final ImageView imgFeedbackTxtClose = (ImageView) view
				.findViewById(R.id.FeedbackTxtClose);
		
		txFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon appears only while the field is focused and non-empty; e.g. focus
				// moving away hides it even with text present.
				if (hasFocus && txFeedback.getText().length() > 0) {
					imgFeedbackTxtClose.setVisibility(View.VISIBLE);
				} else {
					imgFeedbackTxtClose.setVisibility(View.GONE);
				}
			}
		});
		
		txFeedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the field's length. Deleting the last character gives 0, which hides the
				// clear icon and disables send.
				int aLen = txFeedback.getText().length();
				imgFeedbackTxtClose.setVisibility(aLen > 0 ? View.VISIBLE : View.GONE);
				// The button's enabled state comes from the layout until the first text change
				// updates it.
				btConfirmSwitch.setEnabled(aLen > 0);
			}
		});
		
		imgFeedbackTxtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which hides the icon and disables the
				// send button.
				txFeedback.setText("");
			}
		});
		
		// Focus arrives while the field is empty, so the focus listener keeps the clear icon
		// hidden.
		txFeedback.requestFocus();//获取焦点
		
		// 发送按钮
		btConfirmSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Editable feedback = txFeedback.getText();
				// Text that StringUtil.isEmpty rejects produces a notice and no request.
				if (StringUtil.isEmpty(feedback.toString())) {
					dialog.noticeDialog("请填写意见反馈。", "");
					dialog.show();
				} else {
					// The same dialog is reused by the handler to show the outcome once the worker
					// posts its code.
					dialog.loadingDialog(null);
					dialog.show();
					feedback(feedback.toString());
				}
			}
		});

		// 返回
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				startActivity(new Intent(ProfileSettingFeedback.this, ProfileSetting.class));
				overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
				finish();
			}
		});
	}
	
	/**
	 * 提交意见反馈
	 */
	private void feedback(final String fTxt) {
		// The emptiness check is repeated here; empty input starts no thread and posts no message.
		if (!StringUtil.isEmpty(fTxt)) {
			new Thread() {
				public void run() {
					Result result;
					// The message is built before the try, so an OK result, a failed result and an
					// AppException each end in one sendMessage.
					Message msg = new Message();
					try {
						result = ApiClient.addFeedback(appContext, fTxt);
						if (result.OK())
							msg.what = DIALOG_OPEN_SUCCESS;
						else{
							msg.what = DIALOG_OPEN_FAILURE;
						}
					} catch (AppException e) {
						msg.what = DIALOG_OPEN_FAILURE;
						e.printStackTrace();
					}
					h.sendMessage(msg);
				}
			}.start();
		} 
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProfileSettingFeedback");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfileSettingFeedback");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 菜单、返回键响应
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same navigation as the back button; returning without super keeps the default back
		// handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, ProfileSetting.class));
			overridePendingTransition(R.anim.window_in_from_left, R.anim.window_out_to_right);
			finish();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
