/*
 * Binds caller-owned Link entries to link_list_item rows showing SSID, encryption text, signal
 * bars and label, avatar, location, auth badge and fee, key and lock widgets that depend on the
 * link type. Each row also shows a mark when it matches the network the device is currently
 * connected to. On each bind, getView asks WFManager for the current WifiInfo, so the mark
 * reflects the connection at that moment. Type 0 and 1 rows also get a five-star like bar. Tapping
 * that bar opens the adapter's shared UIDialog as a score dialog for the row's link.
 */
package com.w.wshare.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w.common.BitmapManager;
import com.w.common.WFManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.ui.R;
import com.w.wshare.ui.UIDialog;

import java.util.List;

public class LinkListAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<Link> listItems;
	/**
	 * Built from the application context; getView uses it for the current WifiInfo and the wifi
	 * card state.
	 */
	private WFManager mWFManager;
	private AppContext appContext;
	private UIDialog dialog;
	private static final String TAG = null;

	public LinkListAdapter(Activity activity, List<Link> data) {
		// getApplicationContext is cast to AppContext, which throws ClassCastException unless
		// AppContext is the declared application class.
		this.appContext = (AppContext) activity.getApplicationContext();
		this.listContainer = LayoutInflater.from(appContext);
		this.listItems = data;
		mWFManager = new WFManager(appContext);
		// One dialog per adapter, reused for every row's score dialog; it is built on the activity
		// because a dialog window needs an activity to attach to.
		dialog = new UIDialog(activity, R.style.Dialog);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// The holder is created only for a newly inflated row; recycled rows get it back from the
		// view tag.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.link_list_item, null);
			listItemView = new ListItemView();
			// 自定义控件
			listItemView.SSID = (TextView) convertView.findViewById(R.id.LinkSSID);
			listItemView.typeTxtView = (TextView) convertView.findViewById(R.id.LinkTypeTxt);
			//signal value
			listItemView.signalView = (TextView) convertView.findViewById(R.id.LinkSignalTxt);
			listItemView.capabilities = (TextView) convertView.findViewById(R.id.LinkCapabilities);
			listItemView.levelImg = (RelativeLayout) convertView.findViewById(R.id.LinkLevelImg);
			// location box
			listItemView.locationBoxView = (LinearLayout) convertView.findViewById(R.id.LocationBox);
			listItemView.location = (TextView) convertView.findViewById(R.id.LinkLocation);
			listItemView.avatarView = (ImageView) convertView.findViewById(R.id.ListAvatar);
			listItemView.linkLockView = (ImageView) convertView.findViewById(R.id.LinkLock);
			listItemView.linkKeyView = (ImageView) convertView.findViewById(R.id.LinkKey);
			listItemView.linkAuthView = (ImageView) convertView.findViewById(R.id.LinkAuth);
			//likes
			listItemView.linkLikesView = (LinearLayout) convertView.findViewById(R.id.LinkLikes);
			listItemView.listItemLineView = (LinearLayout) convertView.findViewById(R.id.ListItemLineView);
			listItemView.linkSelectedView = (LinearLayout) convertView.findViewById(R.id.LinkSelected);
			listItemView.feeView = (LinearLayout) convertView.findViewById(R.id.LinkFeeBox);
			listItemView.feeValueView = (TextView) convertView.findViewById(R.id.LinkFeeValue);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		if (listItems.size() > 0) {
			// Fetched once for each row that is bound, not once per list refresh.
			WifiInfo wifiInfo = mWFManager.getCurrWifiInfo();
			final Link link = listItems.get(position);
			final int type = link.getType();
			// Raw RSSI is mapped to a bar index from 0 to 3, with no special case for 0 here. For
			// example, -60 gives 2. The same index selects the label from LinkList.signalTxt.
			final int level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
			final String capab = link.getEncrypt();

			listItemView.SSID.setText(link.getSSID());
			listItemView.capabilities.setText(capab);
			listItemView.levelImg.getBackground().setLevel(level);
			//设置头像
			if (StringUtil.isEmpty(link.getAvatar())) {
				int fid = link.getFid();
				listItemView.avatarView.setImageResource(fid);
			} else {
				BitmapManager bitmapManager =  new BitmapManager();
				bitmapManager.loadBitmap(link.getAvatar(), listItemView.avatarView, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_avatar));
			}
			// 设置锁
			listItemView.linkLockView.setImageLevel(type);
			// 设置信号强度
			listItemView.signalView.setText(LinkList.signalTxt[level]);
			// set location
			if (!StringUtil.isEmpty(link.getLocation())) {
				listItemView.location.setText(link.getLocation());
			}

			if (!StringUtil.isEmpty(link.getLocation())) {
				listItemView.locationBoxView.setVisibility(View.VISIBLE);
			} else {
				listItemView.locationBoxView.setVisibility(View.GONE);
			}

			// set auth
			if (link.getAuth() == 1) {
				listItemView.linkAuthView.setVisibility(View.VISIBLE);
			} else {
				listItemView.linkAuthView.setVisibility(View.GONE);
			}

			// The selected mark needs all of these: supplicant COMPLETED, card enabled, a
			// non-empty SSID, and a BSSID that matches this link and is not all zeros. Every other
			// path hides it.
			if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED && mWFManager.checkNetCardState() == WifiManager.WIFI_STATE_ENABLED) {
				if (!(StringUtil.isEmpty(wifiInfo.getSSID()))) { // 网络连接状态和当前连接wifi比较

					if (wifiInfo.getBSSID().equals(link.getBSSID()) && !wifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
						listItemView.linkSelectedView.setVisibility(View.VISIBLE);
					} else {
						listItemView.linkSelectedView.setVisibility(View.GONE);
					}
				} else {
					listItemView.linkSelectedView.setVisibility(View.GONE);
				}
			} else {
				listItemView.linkSelectedView.setVisibility(View.GONE);
			}

			// 设置类型文字
			if (type == 0) {

				listItemView.feeView.setVisibility(View.GONE);
				listItemView.linkKeyView.setVisibility(View.VISIBLE);
				listItemView.linkKeyView.setImageResource(R.drawable.list_icon_key);
				listItemView.capabilities.setVisibility(View.GONE);
				listItemView.typeTxtView.setText(R.string.net_type_txt_nopasswd);
			} else if (type == 1) {
				listItemView.feeView.setVisibility(View.VISIBLE);
				listItemView.linkKeyView.setVisibility(View.VISIBLE);
				listItemView.linkKeyView.setImageResource(R.drawable.list_icon_key);
				// Concatenating with an empty string passes a String to setText rather than a
				// number.
				listItemView.feeValueView.setText(link.getFee() + "");
				listItemView.capabilities.setVisibility(View.VISIBLE);
				listItemView.typeTxtView.setText(R.string.net_type_txt_share);
			} else if (type == 2) {
				listItemView.feeView.setVisibility(View.GONE);
				listItemView.linkKeyView.setVisibility(View.GONE);
				listItemView.capabilities.setVisibility(View.VISIBLE);
				listItemView.typeTxtView.setText(R.string.net_type_txt_protect);
			}

			// The lock icon is hidden only for type 0.
			if (type == 0) {
				listItemView.linkLockView.setVisibility(View.GONE);
			} else {
				listItemView.linkLockView.setVisibility(View.VISIBLE);
			}
			
			//remove If view exits. 
			listItemView.linkLikesView.removeAllViews();
			if(type == 1 || type == 0) {
				listItemView.linkLikesView.setVisibility(View.VISIBLE);
			} else {
				listItemView.linkLikesView.setVisibility(View.GONE);
				// Rows whose type is neither 0 nor 1 end here with the like box empty and hidden,
				// skipping the listener and stars.
				return convertView;
			}
			
			listItemView.linkLikesView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog receives the link captured when this row was bound, not a
					// position that is looked up later.
					dialog.scoreDialog(link, "");
					dialog.show();
				}
			});
			// Always five stars: the first getLike() of them are full and the rest are empty. For
			// example, like 3 gives full, full, full, empty, empty; a value of 5 or more gives
			// five full stars, and 0 or less gives five empty ones.
			for(int i = 0; i < 5; i++) {
				ImageView likeView = new ImageView(appContext);
				if(i < link.getLike()) {
					likeView.setImageResource(R.drawable.tmall_icon_rating_full);
				} else {
					likeView.setImageResource(R.drawable.tmall_icon_rating_empty);
				}
				listItemView.linkLikesView.addView(likeView);
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's widgets as the view tag, so lookups happen only on inflation.
	 */
	static class ListItemView { // 自定义控件集合
		private TextView SSID;
		private TextView typeTxtView;
		private TextView signalView;
		private TextView capabilities;
		private RelativeLayout levelImg;
		private ImageView avatarView;
		private ImageView linkKeyView;
		private ImageView linkLockView;
		private ImageView linkAuthView; 
		private TextView location;
		private TextView creator;
		private LinearLayout linkLikesView;
		private LinearLayout locationBoxView;
		private LinearLayout listItemLineView;
		private LinearLayout linkSelectedView;
		private LinearLayout feeView;
		private TextView feeValueView;
	}
}
