/*
 * Binds a list of pay records to list rows, reusing each inflated row through a holder kept in the
 * view's tag. Each row shows a label chosen by the record's tid, the coin amount to two decimals,
 * and the creation time as month/day hour:minute. Binding a record whose status is 1 shows the
 * new-flag, clears that status and lowers the pay count in the application profile's notice.
 * getView therefore changes shared state, while getItem and getItemId return null and 0.
 */
package com.w.wshare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.bean.PayList;
import com.w.wshare.ui.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfilePayListAdapter extends BaseAdapter {
	private static final String TAG = null;
	private LayoutInflater listContainer;// 视图容器
	private List<PayList.Pay> listItems;// 数据集合
	/**
	 * Application context cast to AppContext, used for its profile notice in getView.
	 */
	private AppContext appContext;

	public ProfilePayListAdapter(Activity activity, List<PayList.Pay> data) {
		this.appContext = (AppContext) activity.getApplicationContext();
		this.listContainer = LayoutInflater.from(appContext);
		// The list is kept as passed, not copied, so getCount follows later changes to it.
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

		// No recycled row: inflate one and cache its child views in a holder so later binds skip
		// findViewById.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.profile_my_purse_list_item, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.newFlagView = (ImageView) convertView.findViewById(R.id.PayNewFlag);
			listItemView.typeView = (TextView) convertView.findViewById(R.id.PayType);
			listItemView.coinView = (TextView) convertView.findViewById(R.id.PayCoin);
			listItemView.createTimeView = (TextView) convertView.findViewById(R.id.PayTime);
			listItemView.payListBoxView = (RelativeLayout) convertView.findViewById(R.id.PayListBox);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The size check only skips empty lists; position must still be below the list size.
		if (listItems.size() > 0) {
			PayList.Pay pay = listItems.get(position);

			int uid = pay.getUid();
			int tid = pay.getTid();
			String type = "";
			double coin = pay.getCoin();

			// Any tid other than 1, 2, 3, 4 or 9 leaves the label empty.
			switch (tid) {
			case 1:
				type = "充值 ";
				break;
			case 2:
				type = "支出 ";
				break;
			case 3:
				type = "收入 ";
				break;
			case 4:
				type = "预收入 ";
				break;
			case 9:
				type = "支付信息服务费";
				break;
			}

			if (pay.getStatus() == 1) {
				listItemView.newFlagView.setVisibility(View.VISIBLE);
				// Counted once: the record is marked seen, and the count never drops below 0.
				pay.setStatus(0);
				appContext.profile.getNotice().setPayCount(Math.max(0, appContext.profile.getNotice().getPayCount() - 1));
			} else {
				listItemView.newFlagView.setVisibility(View.GONE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
			// The creation time is in seconds; the 1000L factor makes the product a long
			// millisecond value, so 60 becomes 60000.
			String createTime = sdf.format(new Date(pay.getCreateTime() * 1000L));

			// Always two decimals, so a coin of 3.5 shows "3.50" and 2 shows "2.00".
			DecimalFormat df = new DecimalFormat("0.00");

			listItemView.typeView.setText(type);
			listItemView.coinView.setText(df.format(coin));
			listItemView.createTimeView.setText(createTime);

		}

		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as the row's tag.
	 */
	static class ListItemView { // 自定义控件集合
		private ImageView newFlagView;
		private TextView typeView;
		private TextView coinView;
		private TextView createTimeView;
		private RelativeLayout payListBoxView;
	}
}
