/*
 * Binds services to list rows, reusing inflated rows through a holder kept in the view's tag. Each
 * row shows the service name, its price as a whole number of hundredths followed by a currency
 * suffix, and a picture. The picture is loaded from the service URL through one BitmapManager
 * shared by all rows, or is a built-in face when no usable URL exists. The service object is left
 * as the picture view's tag.
 */
package com.w.wshare.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.common.BitmapManager;
import com.w.common.util.StringUtil;
import com.w.wshare.bean.ServiceList;
import com.w.wshare.ui.R;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
	private static final String TAG = null;
	private LayoutInflater listContainer;// 视图容器
	private List<ServiceList.Service> listItems;// 数据集合
	/**
	 * One manager for the whole adapter, made with a loading bitmap decoded once in the
	 * constructor.
	 */
	private BitmapManager bmpManager;

	public ServiceListAdapter(Context context, List<ServiceList.Service> data) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_dface_loading));
	}

	/**
	 * The list is kept as passed, so the count follows later changes to it.
	 */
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

		// No recycled row: inflate one and look up its three bound child views once.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.service_list_item, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.name = (TextView) convertView.findViewById(R.id.service_listitem_name);
			listItemView.price = (TextView) convertView.findViewById(R.id.service_listitem_price);
			listItemView.picture = (ImageView) convertView.findViewById(R.id.service_picture);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (listItems.size() > 0) {
			ServiceList.Service service = listItems.get(position);
			int price = 0;
			try {
				// The price is scaled by 100 and rounded, so "1.15" shows 115 and "0.019" shows
				// 2. If the conversion throws, the price stays 0.
				price = (int) Math.round(StringUtil.toDouble(service.getPrice()) * 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			listItemView.name.setText(service.getName());
			// The scaled price is joined to the suffix, so a price of "2.5" shows as 250 followed
			// by "云币".
			listItemView.price.setText(price + "云币");
			String urlString = service.getPicture();
			// Empty or missing URLs and "portrait.gif" use the built-in face.
			if (StringUtil.isEmpty(urlString) || urlString.endsWith("portrait.gif")) {
				listItemView.picture.setImageResource(R.drawable.widget_dface);
			} else {
				// Crop scaling is set only on this branch, before the remote image is loaded.
				listItemView.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bmpManager.loadBitmap(urlString, listItemView.picture);
			}
			// Lets code holding the picture view get back the service it shows.
			listItemView.picture.setTag(service);
		}

		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		public ImageView gender;
		public ImageView storeLogo;
		public TextView name;
		public TextView price;
		public ImageView picture;
	}
}
