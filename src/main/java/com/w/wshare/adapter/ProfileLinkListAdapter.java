/*
 * Shows a list of maps as profile_my_wifi_item rows, each displaying only the value under the
 * "Title" key in its SSID text view. Row widgets are found once per inflated view and reused
 * through the view tag.
 */
package com.w.wshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.w.wshare.ui.R;

import java.util.List;
import java.util.Map;

public class ProfileLinkListAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;
	
	public ProfileLinkListAdapter(Context context, List<Map<String, Object>> data) {
		listContainer = LayoutInflater.from(context);
		listItems = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.profile_my_wifi_item, null);
			listItemView = new ListItemView();
			//自定义控件
			listItemView.linkListView = (LinearLayout) convertView.findViewById(R.id.ProfileLinkList);
			listItemView.SSID = (TextView) convertView.findViewById(R.id.ProfileLinkListSSID);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		if(listItems.size() > 0) {
			Map<String, Object>link = listItems.get(position);
			// The "Title" value is cast to CharSequence, so any other type throws
			// ClassCastException. A missing key yields null, which TextView shows as empty text.
			listItemView.SSID.setText((CharSequence) link.get("Title"));
		}
		return convertView;
	}

	/**
	 * Holds the two looked-up widgets as the row view's tag.
	 */
	static class ListItemView{//自定义控件集合
		private LinearLayout linkListView;
		private TextView SSID;
	}

}
