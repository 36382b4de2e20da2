/*
 * Binds service feed entries to list rows, reusing inflated rows through a holder kept in the
 * view's tag. The row label depends on whether the feed's uid equals its toUid. The avatar comes
 * from the feed's URL through a BitmapManager created for that bind, with the default avatar
 * decoded from resources as the third argument. A new-flag shows for status 1, and the creation
 * time is shown as year/month/day hour:minute.
 */
package com.w.wshare.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.common.BitmapManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.bean.ServiceFeedList;
import com.w.wshare.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileServiceListAdapter extends BaseAdapter {
	private static final String TAG = null;
	private LayoutInflater listContainer;// 视图容器
	private List<ServiceFeedList.Feed> listItems;// 数据集合
	/**
	 * Application context, used here only to reach resources for the default avatar.
	 */
	private AppContext appContext;

	public ProfileServiceListAdapter(Activity activity, List<ServiceFeedList.Feed> data) {
		this.appContext = (AppContext) activity.getApplicationContext();
		this.listContainer = LayoutInflater.from(appContext);
		// The list is kept as passed, so getCount reflects later changes to it.
		this.listItems = data;
	}

	public int getCount() {
		return this.listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView listItemView = null;

		// No recycled row: inflate one and cache its six child views in a holder set as the tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.profile_service_list_item, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.avatarView = (ImageView) convertView.findViewById(R.id.ListAvatar);
			listItemView.feedNewFlagView = (ImageView) convertView.findViewById(R.id.FeedNewFlag);
			listItemView.typeView = (TextView) convertView.findViewById(R.id.FeedType);
			listItemView.titleView = (TextView) convertView.findViewById(R.id.FeedTitle);
			listItemView.creatorView = (TextView) convertView.findViewById(R.id.FeedCreator);
			listItemView.createTimeView = (TextView) convertView.findViewById(R.id.FeedCreateTime);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (listItems.size() > 0) {
			ServiceFeedList.Feed feed = listItems.get(position);

			int uid = feed.getUid();
			int toUid = feed.getToUid();
			String type = "";
			// Equal uid and toUid give the "使用服务" label; any other pair gives "供应服务".
			if (uid == toUid)
				type = "使用服务";
			else
				type = "供应服务";
			// The creator text is the same fixed string for every row.
			String creator = "系统";
			String title = feed.getTitle();
			String url = feed.getAvatar();
			// An empty avatar URL shows the default avatar, so a recycled row drops the image from
			// its last use.
			if (!StringUtil.isEmpty(url)) {
				// A new BitmapManager is made for each bind that has a URL, and the default avatar
				// is decoded again each time.
				BitmapManager bmpManager = new BitmapManager();
				bmpManager.loadBitmap(url, listItemView.avatarView, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_avatar));
			} else {
				listItemView.avatarView.setImageResource(R.drawable.default_avatar);
			}

			// Unlike the pay list, status is only read here and never reset, so the flag shows on
			// every bind while status stays 1.
			if (feed.getStatus() == 1) {
				listItemView.feedNewFlagView.setVisibility(View.VISIBLE);
			} else {
				listItemView.feedNewFlagView.setVisibility(View.GONE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// Seconds times 1000L gives milliseconds as a long, so 86400 becomes 86400000.
			String createTime = sdf.format(new Date(feed.getCreateTime() * 1000L));

			// 设置文字和图片
			listItemView.typeView.setText(type);
			listItemView.titleView.setText(title);
			listItemView.creatorView.setText(creator);
			listItemView.createTimeView.setText(createTime);

		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		private ImageView avatarView;
		private ImageView feedNewFlagView;
		private TextView typeView;
		private TextView titleView;
		private TextView creatorView;
		private TextView createTimeView;
	}
}
