/*
 * Runs the coin top-up screen. The user picks an amount from AMOUNTS and a payment type from
 * PAY_TYPES in two list dialogs, and both choices are kept in fields. Next checks both, shows the
 * loading dialog and hands them to pay. On a worker thread, pay creates the order, pays it through
 * PayGateway and reads the new balance. It reports back through Handler h, which runs on the main
 * thread and swaps the loading dialog for a success or notice dialog.
 */
package com.w.wshare.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.api.URLs;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.Result;

import billing.PayGateway;

/**
 * Top-up: pick an amount of coins and a way to pay, create the order on the server, then pay it
 * through the payment gateway. The screen says whether the payment went through.
 */
public class ProfilePay extends ProfileBaseActivity {

	/**
	 * Coin amounts offered in the amount dialog. The dialog's row index picks the entry, so row 2
	 * sets amount to 50.
	 */
	static final int[] AMOUNTS = { 10, 20, 50, 100 };
	/**
	 * Payment types. The chosen row index, not the label, is what the order request sends as
	 * "type".
	 */
	static final String[] PAY_TYPES = { "支付宝" };

	private AppContext appContext;
	private UIDialog dialog;
	private TextView amountValue;
	private TextView typeValue;
	/**
	 * 0 means no amount chosen yet. The Next handler refuses to pay until a positive value is set.
	 */
	private int amount = 0;
	/**
	 * -1 means no payment type chosen yet. Any index from the type dialog is 0 or more.
	 */
	private int payType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_pay);
		appContext = (AppContext) getApplication();
		// One dialog object is reused for the loading, notice and success states. Each state is
		// set up first and then shown.
		dialog = new UIDialog(this, R.style.Dialog);
		((TextView) findViewById(R.id.TitleText)).setText("充值");
		findViewById(R.id.BtTool).setVisibility(View.GONE);
		amountValue = (TextView) findViewById(R.id.ProfilePayAmountValue);
		typeValue = (TextView) findViewById(R.id.ProfilePayTypeValue);
		((Button) findViewById(R.id.NavGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfilePay.this, "PROFILE");
			}
		});
		findViewById(R.id.ProfilePayAmount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items = new String[AMOUNTS.length];
				for (int i = 0; i < items.length; i++) {
					items[i] = AMOUNTS[i] + " 云币";
				}
				// Labels are built from AMOUNTS in the same order, so which maps straight back to
				// the coin value.
				new AlertDialog.Builder(ProfilePay.this).setTitle("充值金额")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								amount = AMOUNTS[which];
								amountValue.setText(AMOUNTS[which] + " 云币");
							}
						}).show();
			}
		});
		findViewById(R.id.ProfilePayType).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ProfilePay.this).setTitle("支付方式")
						.setItems(PAY_TYPES, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								payType = which;
								typeValue.setText(PAY_TYPES[which]);
							}
						}).show();
			}
		});
		((Button) findViewById(R.id.BtPayNext)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both choices must be made before any network work starts. Otherwise a notice is
				// shown and nothing is sent.
				if (amount <= 0 || payType < 0) {
					dialog.noticeDialog("请选择充值金额和支付方式", "");
					dialog.show();
					return;
				}
				// The loading dialog stays up until the handler replaces it with the result.
				dialog.loadingDialog("正在支付，请稍候...");
				dialog.show();
				pay(amount, payType);
			}
		});
	}

	/**
	 * Creates the order, pays it, and when paid reads the new balance back from the server.
	 */
	private void pay(final int coin, final int type) {
		// The server and gateway calls block, so they run off the main thread. The outcome is
		// always posted back as a single message.
		new Thread() {
			public void run() {
				// A message starts as what 0, the failure case. Only the paid path sets what to 1.
				Message msg = h.obtainMessage(0);
				try {
					Result order = ApiClient.result(appContext, URLs.PROFILE_ORDER_CREATE, "coin", coin, "type", type);
					// A null result or one that is not OK ends the attempt. The server's own
					// message is shown when there is one.
					if (order == null || !order.OK()) {
						msg.obj = order == null ? "订单创建失败" : order.getMessage();
					} else if (PayGateway.PAID.equals(PayGateway.pay(URLs.ALIPAY_ORDER_RESPONSE,
							order.getParams("OrderId"), coin))) {
						// Passing true reloads the profile from the server, so the balance shown
						// is the server's view after payment. It is copied into appContext and,
						// when bound, into linkService.
						Profile profile = appContext.getProfile(true);
						appContext.coin = profile.getCoin();
						if (appContext.linkService != null) {
							appContext.linkService.setCoin(appContext.coin);
						}
						msg.what = 1;
						// The balance is shown with two decimals, so 12.5 coins reads "12.50".
						msg.obj = "充值成功，当前余额 " + String.format("%.2f", appContext.coin) + " 云币";
					} else {
						// Any gateway answer other than PAID keeps the order id in the text, so
						// the user can tell which order is left unpaid.
						msg.obj = "支付未完成，订单 " + order.getParams("OrderId") + " 未付款";
					}
				} catch (AppException e) {
					// AppException is the failure that ApiClient and getProfile raise on network
					// or server errors.
					msg.obj = "充值失败，请检测网络是否畅通。";
				} catch (RemoteException e) {
					msg.what = 1;
					msg.obj = "充值成功";
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the activity, before onCreate runs, on the main looper. So handleMessage can
	 * touch the dialog even though pay posts from another thread.
	 */
	private final Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Set only on success, so other screens know to reload the profile.
				appContext.isUpdateProfile = true;
				dialog.successDialog((String) msg.obj);
			} else {
				dialog.noticeDialog((String) msg.obj, "");
			}
			dialog.show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking is paired here and in onPause, so the time spent on this screen
		// is counted between the two.
		MobclickAgent.onPageStart("ProfilePay");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProfilePay");
		MobclickAgent.onPause(this);
	}
}
