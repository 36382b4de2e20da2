/*
 * A screen for binding a new Wi-Fi network or editing a bound one. It swaps the index form, a
 * password form and a scan list inside one container, and edits the working link mLink. The bind
 * button checks that the network is in range, tries to connect, and starts a 15-second timeout. A
 * connection broadcast then uploads the link on a background thread. The Result comes back through
 * handler h, which saves the profile and returns to the link list. Location comes from AMap
 * updates that are reverse geocoded into the address label.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.ProfileLinkListAdapter;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.Result;
import com.w.wshare.widget.AddAndSubView;
import com.w.wshare.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileMyLinkInfo extends ProfileBaseActivity implements
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Message codes handled by h. The value -1 is also sent by setNet when the upload throws.
	 */
	protected static final int UI_UPDATE = 1;
	protected static final int UI_UPDATE_NET = 2;
	protected static final int UI_UPDATE_LOCATION = 3;
	protected static final int DIALOG_OPEN_FAILURE = 4;
	protected static final int UI_SHOW_FEE_DIALOG = 5;

	/**
	 * Passed to AddAndSubView together with the current fee. DATA_FEE_MAX_NUM is also the cap the
	 * fee dialog enforces before it accepts a value.
	 */
	protected static final int DATA_FEE_INIT_NUM = 10;
	protected static final int DATA_FEE_MAX_NUM = 100;
	private AppContext appContext;
	private WFManager mWFManager;
	/**
	 * When the intent carries a link, link and mLink are the same object, so edits to mLink show
	 * through link. They only diverge when a scan result replaces mLink or setNet replaces link.
	 */
	private Link link;
	private Link mLink;
	private LinearLayout view;
	private TextView title;
	/**
	 * Looked up in updateView, so this stays null until the first UI_UPDATE message has been
	 * handled.
	 */
	private TextView txtMyWifiLocationValue;
	private Button goBackBar;
	private List<ScanResult> listResult;
	private UIDialog dialog;
	/**
	 * True when the incoming link has an SSID other than "未知". It switches the index between edit
	 * mode and add mode.
	 */
	private boolean isUpdate;
	private Profile profile;
	/**
	 * Indexed by link status: 0 is off and 1 is on.
	 */
	private String status[] = { "关闭", "启动" };

	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Last coordinates, taken from the saved link or from the latest location update. They are
	 * copied into mLink when the user binds.
	 */
	private LatLonPoint latLonPoint = null;
	
	/**
	 * 0为加载完成，1为加载中
	 */
	private int locationStatus = 0;

	/**
	 * One non-daemon timer serves every verification attempt and is cancelled in onDestroy.
	 * timeflag is cleared on a successful connection so that a pending timeout posts nothing.
	 */
	private Timer timer = new Timer(false);
	private boolean timeflag = true;

	/**
	 * Kept in a field so the confirm listener can dismiss the dialog it belongs to.
	 */
	private ConfirmDialog confirmDialog;

	/**
	 * Created on the main thread, so its messages (from initData, the fee bar, the timer task and
	 * the setNet thread) all run on the UI thread.
	 */
	public Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UI_UPDATE:
				updateView(link);
				break;
			case UI_UPDATE_LOCATION:
				updateLocation(link);
				break;
			case UI_UPDATE_NET:
				Result res = (Result) msg.obj; 
				// The first entry of the profile's link list is replaced by mLink, or mLink is
				// appended when the list is empty. setLink and saveObject run only when the Result
				// is OK.
				List<Link> l = profile.getLink();
				if (l.size() > 0) {
					l.set(0, mLink);
				} else {
					l.add(mLink);
				}
				if(res.OK()){
					profile.setLink(l);
					appContext.saveObject(profile, "profile_"
							+ profile.getUid());
					dialog.successDialog(res.getMessage());
					dialog.show();
					// After the success dialog closes, the user goes back to the link list and
					// this screen finishes.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@SuppressLint("NewApi")
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							Intent intent = new Intent(appContext,
									ProfileMyLinkList.class);
							startActivity(intent);
							finish();
							overridePendingTransition(
									R.anim.window_in_from_left,
									R.anim.window_out_to_right);
						}
					});
				}else{
					dialog.noticeDialog(res.getMessage(), "");
					dialog.show();
				}
				break;
			case DIALOG_OPEN_FAILURE:
				// Posted by the 15-second timer task in VerifyLink.
				dialog.noticeDialog("验证超时，请检测密码是否正确。", "");
				dialog.show();
				break;
			case -1:
				// Posted by setNet when ApiClient throws an AppException.
				dialog.noticeDialog("操作失败，请检测网络。", "");
				dialog.show();
				break;
			case UI_SHOW_FEE_DIALOG:
				showFeeDialog();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are set up before initData. The UI_UPDATE messages that initData
		// posts are handled only after onCreate returns, so the index layout already exists when
		// updateView runs.
		this.setContentView(R.layout.profile_my_wifi);
		appContext = (AppContext) getApplication();
		mWFManager = new WFManager(appContext);
		dialog = new UIDialog(ProfileMyLinkInfo.this, R.style.Dialog,
				mWFManager);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		initData();
		initIndexView();
	}

	/**
	 * Rebuilds the index layout and rebinds every listener, goBackBar included. Only the fee, auth
	 * and verify fields come from mLink here. Callers follow it with updateView(mLink) to fill in
	 * the SSID, password, status and location.
	 */
	public void initIndexView() {
		title.setText(isUpdate ? mLink.getSSID() : "添加网络");
		view.removeAllViews();
		view.addView(View.inflate(ProfileMyLinkInfo.this,
				R.layout.profile_my_wifi_index, null));

		View barMyWifiSSID = view.findViewById(R.id.MyWifiSSID);
		View barMyWifiStatus = view.findViewById(R.id.MyWifiStatus);
		View barMyWifiPasswd = view.findViewById(R.id.MyWifiItemPasswd);
		View barMyWifiFee = view.findViewById(R.id.MyWifiItemFee);
		View barMyWifiLocation = view.findViewById(R.id.MyWifiLocation);
		View barMyWifiVerify = view.findViewById(R.id.MyWifiVerify);
		View barMyWifiAuthView = view.findViewById(R.id.MyWifiAuth);

		View lineMyWifiAuthBar = view.findViewById(R.id.MyWifiAuthBar);
		View lineMyWifiVerifyBar = view
				.findViewById(R.id.MyWifiVerifyBar);

		ImageView barMyWifiAuthImg = (ImageView) view
				.findViewById(R.id.MyLinkListAuthBt);
		ImageView barMyWifiSSIDGoto = (ImageView) view
				.findViewById(R.id.MyWifiSSIDGoto);
		ImageView btLinkListVerify = (ImageView) view
				.findViewById(R.id.MyLinkListVerifyBt);

		Button btWifiBindSwitch = (Button) view.findViewById(R.id.BindingSwitch);
		final TextView txtMyWifiStatus = (TextView) view
				.findViewById(R.id.MyWifiStatusValue);
		final TextView txtMyWifiFeeValue = (TextView) view
				.findViewById(R.id.MyWifiFeeValue);

		btWifiBindSwitch.setText(isUpdate ? "修 改" : "绑 定");
		barMyWifiSSIDGoto.setVisibility(isUpdate ? View.INVISIBLE : View.VISIBLE);
		barMyWifiAuthImg.setImageLevel(mLink.getAuth());
		txtMyWifiFeeValue.setText("" + mLink.getFee());
		if (isUpdate) {
			barMyWifiAuthView.setVisibility(View.VISIBLE);
			barMyWifiVerify.setVisibility(View.VISIBLE);
			// The verify image shows level 1 only for verify == 1. Any other value shows level 0.
			if (mLink.getVerify() == 1) {
				btLinkListVerify.setImageLevel(1);
			} else {
				btLinkListVerify.setImageLevel(0);
			}
		} else {
			barMyWifiVerify.setVisibility(View.GONE);
			barMyWifiAuthView.setVisibility(View.GONE);
			lineMyWifiAuthBar.setVisibility(View.GONE);
			lineMyWifiVerifyBar.setVisibility(View.GONE);
		}

		goBackBar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// fragment comes from ProfileBaseActivity. When it is set, it is passed on to the
				// list as the "item" extra.
				if (fragment == null) {
					Intent intent = new Intent(appContext,
							ProfileMyLinkList.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(appContext,
							ProfileMyLinkList.class);
					Bundle bundle = new Bundle();
					bundle.putString("item", fragment);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				overridePendingTransition(R.anim.window_in_from_left,
						R.anim.window_out_to_right);
				finish();
			}
		});

		barMyWifiSSID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a network is only possible in add mode. In edit mode the SSID is fixed.
				if (!isUpdate) {
					initWifiListView();
				}
			}
		});
		
		barMyWifiFee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.sendEmptyMessage(UI_SHOW_FEE_DIALOG);
			}
		});
		barMyWifiStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked index doubles as the status value, so it sets both the label and
				// mLink's status to 0 or 1.
				new AlertDialog.Builder(ProfileMyLinkInfo.this).setTitle("网络状态")
						.setItems(status, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								txtMyWifiStatus.setText(status[which]);
								mLink.setStatus(which);
								dialog.dismiss();
							}
						}).show();
			}
		});

		barMyWifiPasswd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initPasswdView();
			}
		});

		barMyWifiLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the location proxy already exists, getLocation only marks loading, and the
				// label waits for the next periodic update.
				txtMyWifiLocationValue.setText("正在获取...");
				getLocation();
			}
		});

		btWifiBindSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While locationStatus is 1 (from getLocation until a geocode succeeds), binding
				// is refused.
				if (locationStatus == 1) {
					dialog.noticeDialog("正在获取位置信息，请稍候...", "");
					dialog.show();
				} else {
					dialog.loadingDialog(null);
					dialog.show();
					boolean inSignal = false;
					if (StringUtil.isEmpty(mLink.getSSID())
							|| mLink.getSSID().equals("未知")) {
						dialog.noticeDialog("请先选择网络", "");
						dialog.show();
					} else {
						// The whole scan list is searched. The BSSID is filled from the first
						// matching result, and only when mLink has none yet.
						listResult = mWFManager.getScanResult();
						if (listResult != null) {
							for (int i = 0; i < listResult.size(); i++) {
								ScanResult mScanResult = listResult.get(i);
								if (mLink.getSSID().equals(mScanResult.SSID)) {
									inSignal = true;
									if(StringUtil.isEmpty(mLink.BSSID)){
										mLink.setBSSID(mScanResult.BSSID);
									}
								}
							}
						}
						if (!inSignal) {
							dialog.noticeDialog("必须在此无线网络信号覆盖范围内才能操作，\n如果SSID已变更，请先删除后重新添加。",
									"");
							dialog.show();
						} else {
							String location = txtMyWifiLocationValue.getText()
									+ "";
							// The loading text set by the location bar is stored as an empty
							// location.
							mLink.setLocation((location.equals("正在获取...")) ? ""
									: location);
							mLink.setLat(latLonPoint.getLatitude());
							mLink.setLon(latLonPoint.getLongitude());
							
							// The fee is read back from the label, which showFeeDialog updates
							// only when it accepts a value.
							mLink.setFee(StringUtil.toInt(txtMyWifiFeeValue.getText()));
							// The Wi-Fi manager must accept the SSID, password and encryption
							// before VerifyLink starts the real connection.
							if (mWFManager.checkConnect(mLink.getSSID(),
									mLink.getPasswd(),mLink.getEncrypt())) {
								VerifyLink();
							} else {
								dialog.noticeDialog("绑定失败，请检测密码是否正确", "");
								dialog.show();
							}
						}

					}
				}
			}
		});
	}

	/**
	 * Fills the index labels from l. A null SSID leaves the label as the layout set it, and "未知"
	 * is shown as "请选择". A non-empty password is shown only as six asterisks.
	 */
	public void updateView(Link l) {
		TextView txtMyWifiSSID = (TextView) view
				.findViewById(R.id.MyWifiSSIDValue);
		final TextView txtMyWifiStatus = (TextView) view
				.findViewById(R.id.MyWifiStatusValue);
		TextView txtMyWifiPasswdValue = (TextView) view
				.findViewById(R.id.MyWifiPasswdValue);
		// A rebuilt index screen keeps the location text that was shown before.
		CharSequence located = txtMyWifiLocationValue == null ? null : txtMyWifiLocationValue.getText();
		txtMyWifiLocationValue = (TextView) view
				.findViewById(R.id.MyWifiLocationValue);
		if (located != null) {
			txtMyWifiLocationValue.setText(located);
		}

		String ssid = l.getSSID();
		String passwd = l.getPasswd();
		if (ssid != null) {
			if (ssid.equals("未知")) {
				ssid = "请选择";
			}
			txtMyWifiSSID.setText(ssid);
		}

		if (passwd != null && !StringUtil.isEmpty(passwd)) {
			txtMyWifiPasswdValue.setText("******");
		} else {
			txtMyWifiPasswdValue.setText("请设置密码");
		}

		// Any status other than 1 maps to index 0, so the array is never indexed out of range.
		txtMyWifiStatus.setText(status[l.getStatus() == 1 ? 1 : 0]);

	}

	/**
	 * A password form. Its back button returns to the index without touching mLink, and a matching
	 * pair of entries becomes mLink's password.
	 */
	public void initPasswdView() {
		title.setText("修改密码");
		view.removeAllViews();
		view.addView(View.inflate(ProfileMyLinkInfo.this,
				R.layout.profile_my_wifi_passwd, null));

		final Button btConfirmSwitch = (Button) view
				.findViewById(R.id.ConfirmSwitch);
		final EditText etMyWifiPasswdText = (EditText) view
				.findViewById(R.id.MyWifiPasswdText);
		final EditText etMyWifiPasswdTextAgain = (EditText) view
				.findViewById(R.id.MyWifiPasswdTextAgain);
		final ImageView imgPasswdTxtClose = (ImageView) view
				.findViewById(R.id.PasswdTxtClose);
		final ImageView imgConfirmPasswdTxtClose = (ImageView) view
				.findViewById(R.id.ConfirmPasswdTxtClose);

		imgPasswdTxtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMyWifiPasswdText.setText("");
			}
		});
		imgConfirmPasswdTxtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMyWifiPasswdTextAgain.setText("");
			}
		});
		etMyWifiPasswdText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The clear icon shows only while the field is focused and non-empty.
						if (hasFocus && etMyWifiPasswdText.getText().length() > 0) {
							imgPasswdTxtClose.setVisibility(View.VISIBLE);
						} else {
							imgPasswdTxtClose.setVisibility(View.GONE);
						}
					}
				});
		etMyWifiPasswdText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int aLen = etMyWifiPasswdText.getText().length();
				int pLen = etMyWifiPasswdTextAgain.getText().length();
				if (aLen > 0) {
					imgPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					imgPasswdTxtClose.setVisibility(View.GONE);
				}
				// The product is positive only when both fields have text. For example, 4 × 0 = 0
				// keeps the button disabled, while 4 × 6 = 24 enables it.
				btConfirmSwitch.setEnabled(aLen * pLen > 0);
			}
		});
		etMyWifiPasswdText.requestFocus();
		etMyWifiPasswdTextAgain
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& etMyWifiPasswdTextAgain.getText().length() > 0) {
							imgConfirmPasswdTxtClose.setVisibility(View.VISIBLE);
						} else {
							imgConfirmPasswdTxtClose.setVisibility(View.GONE);
						}
					}
				});
		etMyWifiPasswdTextAgain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int aLen = etMyWifiPasswdTextAgain.getText().length();
				int pLen = etMyWifiPasswdText.getText().length();
				if (aLen > 0) {
					imgConfirmPasswdTxtClose.setVisibility(View.VISIBLE);
				} else {
					imgConfirmPasswdTxtClose.setVisibility(View.GONE);
				}
				btConfirmSwitch.setEnabled(aLen * pLen > 0);
			}
		});

		// Rebinds the shared back bar to return to the index. initIndexView sets it back to
		// leaving the screen.
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initIndexView();
				updateView(mLink);
			}
		});
		btConfirmSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passwd = etMyWifiPasswdText.getText().toString();
				String passwdAgain = etMyWifiPasswdTextAgain.getText()
						.toString();
				// On a mismatch, mLink is left as it was and the form stays open.
				if (passwd.equals(passwdAgain)) {
					mLink.setPasswd(passwd);
					initIndexView();
					updateView(mLink);
				} else {
					dialog.noticeDialog("两次输入密码不一致", "");
					dialog.show();
				}
			}
		});
	}

	/**
	 * getWifiData refreshes listResult while it builds the adapter, so the clicked position p
	 * indexes the same scan results that the rows show.
	 */
	public void initWifiListView() {
		ListView listView = new ListView(ProfileMyLinkInfo.this);
		ProfileLinkListAdapter linkListAdapter = new ProfileLinkListAdapter(
				ProfileMyLinkInfo.this, getWifiData());
		listView.setAdapter(linkListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int p,
					long id) {
				ScanResult mScanResult = listResult.get(p);
				// Picking a network makes a fresh mLink. It keeps link's ID, has an empty
				// password, status 1 and link type 3, and no longer shares an object with link.
				mLink = new Link();
				mLink.setID(link.getID());
				mLink.setSSID(mScanResult.SSID);
				mLink.setBSSID(mScanResult.BSSID);
				mLink.setCapabilities(mScanResult.capabilities);
				mLink.setFrequency(mScanResult.frequency);
				mLink.setLevel(mScanResult.level);
				mLink.setCreator(mScanResult.describeContents());
				mLink.setPasswd("");
				mLink.setStatus(1);
				mLink.setLinkType(3);
				initIndexView();
				updateView(mLink);
			}
		});
		listView.setDividerHeight(0);
		view.removeAllViews();
		view.addView(listView);
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initIndexView();
				updateView(mLink);
			}
		});
	}

	private void VerifyLink() {
		// A connection is attempted only when the card is neither disabling nor disabled.
		// Otherwise only a toast is shown.
		if (mWFManager.checkNetCardState() != WifiManager.WIFI_STATE_DISABLING
				&& mWFManager.checkNetCardState() != WifiManager.WIFI_STATE_DISABLED) {
			timeflag = true;
			// A one-shot task 15 000 ms later reports a timeout if the dialog is still showing and
			// no connection broadcast has cleared timeflag.
			timer.schedule(new TimerTask() {
				public void run() {
					this.cancel();
					if (dialog.isShowing() && timeflag) {
						Message msg = new Message();
						msg.what = DIALOG_OPEN_FAILURE;
						h.sendMessage(msg);
					}
				}
			}, 1000 * 15);
			dialog.loadingDialog("验证中，请稍后 ...");
			dialog.show();
			mLink.setLinkType(3);
			// Type 1 makes the receiver call updateConfig once connected. The result of Connect
			// arrives only through linkBroadcastReceiver.
			mLink.setType(1);
			mWFManager.Connect(mLink.getSSID(), mLink.getPasswd(),mLink.getEncrypt());
		} else {
			UIHelper.ToastMessage(appContext, "无线网处于关闭状态不能进行连接");
		}
	}

	private void updateLocation(Link l) {
		// A saved address wins. Only a link without one starts location updates.
		if (!StringUtil.isEmpty(l.getLocation())) {
			latLonPoint = new LatLonPoint(l.getLat(), l.getLon());
			txtMyWifiLocationValue.setText(l.getLocation());
		} else {
			getLocation();
		}
	}

	/**
	 * 数据初始化函数
	 */
	private void initData() {
		// Without a "link" extra, two separate blank links are made, so link and mLink never share
		// state in add mode.
		link = mLink = (Link) this.getIntent().getSerializableExtra("link");
		if (link == null) {
			mLink = new Link();
			link = new Link();
		}

		try {
			profile = appContext.getProfile(false);
		} catch (AppException e) {
			e.printStackTrace();
		}
		// Decided once here. Choosing a scan result later does not switch the screen into edit
		// mode.
		isUpdate = !StringUtil.isEmpty(mLink.getSSID()) && !mLink.getSSID().equals("未知");
		// Both messages are queued and handled after initIndexView has inflated the index.
		h.sendEmptyMessage(ProfileMyLinkInfo.UI_UPDATE);
		h.sendEmptyMessage(ProfileMyLinkInfo.UI_UPDATE_LOCATION);

	}

	/**
	 * Builds one map per scan result, with key "Title" holding the SSID, in listResult order. A
	 * null scan gives an empty list.
	 */
	private List<Map<String, Object>> getWifiData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		listResult = mWFManager.getScanResult();
		if (listResult != null) {
			for (int i = 0; i < listResult.size(); i++) {
				ScanResult mScanResult = listResult.get(i);
				map = new HashMap<String, Object>();
				map.put("Title", mScanResult.SSID);
				list.add(map);
			}
			return list;
		} else {
			return list;
		}

	}

	/**
	 * The fee is only written to the label and mLink, and the dialog only closes, once the value is
	 * valid. Each correction keeps the dialog open. Values above 100 become 100 and values below 0
	 * become 0. Otherwise the value is rounded down to a multiple of 10, e.g. 57 becomes 50.
	 */
	private void showFeeDialog() {
		View feeView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_fee,
				null);
		final TextView txtMyWifiFeeValue =  (TextView) view
				.findViewById(R.id.MyWifiFeeValue);
		LinearLayout feeBox = (LinearLayout) feeView.findViewById(R.id.ProfileMyLinkFeeBox); 
		
		// The stepper starts from the fee label's current value, parsed by StringUtil.toInt.
		final AddAndSubView addAndSubView = new AddAndSubView(appContext,
				StringUtil.toInt(txtMyWifiFeeValue.getText()), DATA_FEE_INIT_NUM,
				DATA_FEE_MAX_NUM);
		addAndSubView.setButtonBgResource(R.drawable.icon_plus,
				R.drawable.icon_minus);
		feeBox.addView(addAndSubView);
		
		confirmDialog = new ConfirmDialog(this, "租费",feeView , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int fee = addAndSubView.getNum();
				if(fee>DATA_FEE_MAX_NUM){
					addAndSubView.setNum(DATA_FEE_MAX_NUM);
					UIHelper.ToastMessage(appContext, "所设置的租费值必须在 0 - 200 之间（含200）。");
				}else if(fee<0){
					addAndSubView.setNum(0);
					UIHelper.ToastMessage(appContext, "所设置的租费值必须在 0 - 200 之间（含200）。");
				}else if(fee%10>0){
					fee-=(fee%10);
					addAndSubView.setNum(fee);
					UIHelper.ToastMessage(appContext, "所设置的租费值必须为10的倍数。");
				}else{
					txtMyWifiFeeValue.setText(fee+"");
					mLink.setFee(fee);
					confirmDialog.dismiss();
				}
			}
		});
		confirmDialog.show();

	}

	/**
	 * Runs the ApiClient upload off the main thread and reports to h by message. On success, link
	 * becomes the uploaded l.
	 */
	private void setNet(final Handler handler, final int uid, final Link l) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Turns the location loading text into an empty string before upload, the same
					// rule the bind button applies.
					if (l.getLocation().equals("正在获取...")) {
						l.setLocation("");
					}
					Result res = ApiClient.setNet(appContext, uid, l);
					msg.what = UI_UPDATE_NET;
					msg.obj = res;
					link = l;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 makes h tell the user that the upload failed.
					msg.what = -1;
					msg.obj = e;
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The location proxy is created once and then keeps sending updates every 5000 ms or 10 m,
	 * until the screen is destroyed. Later calls only mark loading.
	 */
	private void getLocation(){
		// Marks loading on every call. The proxy is only created and subscribed the first time.
		locationStatus = 1;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}
	
	/**
	 * The result arrives asynchronously in onRegeocodeSearched, since this activity is the search
	 * listener.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 0 with a formatted address updates the label and clears loading. Any other
		// outcome leaves locationStatus at 1 until a later update geocodes successfully.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				txtMyWifiLocationValue.setText(addressName);
				locationStatus = 0;
			}
		}
	}

	/**
	 * Converts the search-API point into the maps-API LatLng type, keeping latitude and longitude.
	 */
	public static LatLng convertToLatLng(LatLonPoint loc) {
		return new LatLng(loc.getLatitude(), loc.getLongitude());
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Each AMap update replaces latLonPoint and starts a new reverse geocode, so the label follows
	 * the latest position.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			latLonPoint = new LatLonPoint(aLocation.getLatitude(),
					aLocation.getLongitude());
			getAddress(latLonPoint);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	/**
	 * Back goes to the link list when there is no fragment, and otherwise to MainActivity with
	 * "item". The menu key returns false without calling super. Any other key goes to super.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment == null) {
				Intent intent = new Intent(appContext, ProfileMyLinkList.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("item", fragment);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.window_in_from_left,
					R.anim.window_out_to_right);
			finish();

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private  BroadcastReceiver linkBroadcastReceiver = new  BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the network-state branch does work. Connected finishes verification, and
			// failover shows the failure dialog.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {

			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {

			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				// 网络连接状态改变的广播
				NetworkInfo netInfo = intent
				.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (netInfo.isConnected()) {
					// Set to type 1 by VerifyLink, so the config update happens after this screen
					// started the connection.
					if(mLink.getType() == 1){
						mWFManager.updateConfig(mLink.getSSID());	
					}
					if (dialog.isShowing() && mLink.getLinkType() == 3) {
						// Clearing timeflag before the upload stops the pending 15-second task
						// from posting a timeout.
						timeflag = false;
						dialog.successDialog("验证成功");
						setNet(h, profile.getUid(), mLink);
					}
				} else if (netInfo.isFailover()) {
					// The failure dialog appears only while a verification dialog is still
					// showing.
					if (dialog.isShowing()) {
						dialog.failureDialog("验证失败，请检测密码是否正确。", mLink);
						dialog.show();
					}
				}
			}
		}
	};
	/**
	 * The receiver is registered on every resume and unregistered on pause, and verification
	 * results depend on it being registered.
	 */
	@Override
	public void onResume() {
		super.onResume();
        // Registered on each resume and unregistered in onPause, so broadcasts are not seen while
        // paused.
        IntentFilter wifiFilter = new IntentFilter();
		// WIFI网络监听
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 网络状态
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 网卡状态
		registerReceiver(linkBroadcastReceiver, wifiFilter);
		
		// Page tracking starts here and ends in onPause.
		MobclickAgent.onPageStart("ProfileMyLinkInfo"); // 统计页面 
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(linkBroadcastReceiver);
		MobclickAgent.onPageEnd("ProfileMyLinkInfo"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending timeout and stops the AMap updates that getLocation started.
		timer.cancel();
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
		}
	}
}
