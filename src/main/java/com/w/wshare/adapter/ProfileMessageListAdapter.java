/*
 * Renders MessageList.MSG items as profile_message_list_item rows with a read or unread icon, the
 * title, a sender line and a short creation time. The sender is labeled as the system when the
 * message's uid equals appContext.loginUid or is 0; otherwise the numeric uid is shown. Row
 * widgets are cached in a holder stored as the view's tag.
 */
package com.w.wshare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.bean.MessageList;
import com.w.wshare.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfileMessageListAdapter extends BaseAdapter{
	private static final String TAG = null;
	
	private LayoutInflater listContainer;
	private List<MessageList.MSG> listItems;
	private AppContext appContext;
	
	public ProfileMessageListAdapter(Activity activity, List<MessageList.MSG> data) {
		// Throws ClassCastException unless AppContext is the declared application class.
		this.appContext = (AppContext) activity.getApplicationContext();
		listContainer = LayoutInflater.from(appContext);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		String creator = null;
		String createTime = null;
		String title = null;
		
		ListItemView listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.profile_message_list_item, null);
			listItemView = new ListItemView();
			//自定义控件
			listItemView.messageNewFlagView = (ImageView) convertView.findViewById(R.id.MessageNewFlag);
			listItemView.titleView = (TextView) convertView.findViewById(R.id.MessageTitle);
			listItemView.creatorView = (TextView) convertView.findViewById(R.id.MessageCreator);
			listItemView.createTimeView = (TextView) convertView.findViewById(R.id.MessageCreateTime);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		if(listItems.size() > 0) {
			MessageList.MSG message = listItems.get(position);
			int fuid = message.getUid();
			int tuid = message.getToUid();
			
			// Both the logged-in user's uid and uid 0 produce the system label. For example, uid 0
			// gives "From:系统", and uid 1234 from someone else gives "From:1234".
			if(fuid == appContext.loginUid || fuid == 0) { //from me or system
				creator = "From:系统";
			} else {
				creator = "From:"+ fuid;
			}
			
			title = message.getTitle();
			
			// Only status 1 shows the ic_messages icon; every other status shows the read icon.
			if(message.getStatus() == 1) {
				listItemView.messageNewFlagView.setImageResource(R.drawable.ic_messages);
			} else {
				listItemView.messageNewFlagView.setImageResource(R.drawable.userinfo_messages_read_nor);
			}

			// A new formatter is built per row, using the default locale and time zone, with
			// month/day and hour:minute but no year.
			SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd HH:mm");
			// The creation time is in seconds; multiplying by 1000L makes the product a long, so
			// it cannot overflow int. For example, 100 seconds becomes 100000 milliseconds.
			createTime = dFormat.format(new Date(message.getCreateTime()*1000L));
			
			listItemView.titleView.setText(title);
			listItemView.creatorView.setText(creator);
			listItemView.createTimeView.setText(createTime);
		}
		return convertView;
	}

	/**
	 * Holds the row's widgets as the view tag.
	 */
	static class ListItemView{//自定义控件集合
		private ImageView  messageNewFlagView;
		private TextView titleView;
		private TextView creatorView;
		private TextView createTimeView;
	}
}
