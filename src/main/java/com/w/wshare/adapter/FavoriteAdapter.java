/*
 * Binds a caller-owned list of saved Link entries to favorite_list_item rows, showing each entry's
 * SSID, lock state, signal bars, avatar and type label. In edit mode, a row's delete button first
 * asks AppContext to delete the favorite by BSSID, then removes the entry from that same list and
 * refreshes the view. setEditable only stores a flag that getView reads, so rows change only when
 * they are bound again. Row widgets are looked up once per inflated view and cached in a
 * ListItemView kept as the view's tag.
 */
package com.w.wshare.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.w.common.BitmapManager;
import com.w.common.util.StringUtil;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.bean.Link;
import com.w.wshare.ui.R;
import com.w.wshare.ui.UIDialog;

import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	
	protected static final String TAG = null;
	
	private LayoutInflater listContainer;
	private List<Link> listItems;
	/**
	 * Read on each getView call to choose between the delete button and the forward arrow for the
	 * row.
	 */
	private boolean isEdit = false;
	private AppContext appContext;
	private UIDialog dialog;
	
	public FavoriteAdapter(Activity acitivy, List<Link> data) {
		// The activity's Application is cast to AppContext, so this throws ClassCastException
		// unless AppContext is the app's declared application class.
		this.appContext = (AppContext) acitivy.getApplication();
		this.listContainer = LayoutInflater.from(appContext);
		this.listItems = data;
		dialog = new UIDialog(acitivy, R.style.Dialog);
	}
	
	protected static final int DIALOG_CONFIRM = 101;
	
	public void setEditable(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean getEditable() {
		return isEdit;
	}
	
	public int getCount() {
		// The count follows the shared list, so a row removed by the delete button disappears once
		// notifyDataSetChanged runs.
		return listItems.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row reuses the ListItemView stored in its tag, and its link-dependent widgets are
	 * set again below so they show this position's link.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.favorite_list_item, null);
			listItemView = new ListItemView();
			//自定义控件
			listItemView.linkDelBt = (Button) convertView.findViewById(R.id.LinkDelBt);
			listItemView.linkListGoto = (ImageView) convertView.findViewById(R.id.LinkListGoto);
			listItemView.SSID = (TextView) convertView.findViewById(R.id.LinkSSID);
			listItemView.linkTypeTxt = (TextView) convertView.findViewById(R.id.LinkTypeTxt);
			listItemView.linkAvatar = (ImageView) convertView.findViewById(R.id.LinkAvatar);
			listItemView.linkLock = (ImageView) convertView.findViewById(R.id.LinkLock);
			listItemView.linkLevelImg = (RelativeLayout) convertView.findViewById(R.id.LinkLevelImg);
			listItemView.linkLine = (LinearLayout) convertView.findViewById(R.id.LinkLine);
			convertView.setTag(listItemView);
			
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		int type;
		int level;
		// getCount is 0 for an empty list, so the list view does not normally ask for rows then;
		// this check guards the get(position) call anyway.
		if(listItems.size() > 0) {
			Link link = listItems.get(position);
			type = link.getType();
			// A stored level of 0 is treated as having no reading and becomes the marker 200,
			// which sets the background level and hides the arrow. Any other value is raw RSSI
			// mapped to a bar index from 0 to 3, for example -60 maps to 2.
			if(link.getLevel() == 0) {
				level = 200;
			} else {
				level = WifiManager.calculateSignalLevel(link.getLevel(), 4);
			}
			listItemView.SSID.setText(link.getSSID());
			// The link type is used directly as the lock drawable's image level.
			listItemView.linkLock.setImageLevel(type);
			listItemView.linkLevelImg.getBackground().setLevel(level);
			
			//无法连接
			if (level == 200) {
				listItemView.linkListGoto.setVisibility(View.INVISIBLE);
			} else {
				listItemView.linkListGoto.setVisibility(View.VISIBLE);
			}
			
			//设置头像
			if (StringUtil.isEmpty(link.getAvatar())) {
				int fid = link.getFid();
				listItemView.linkAvatar.setImageResource(fid);
			} else {
				BitmapManager bitmapManager =  new BitmapManager();
				bitmapManager.loadBitmap(link.getAvatar(), listItemView.linkAvatar, BitmapFactory.decodeResource(appContext.getResources(), R.drawable.default_avatar));
			}
			
			//设置类型文字
			if (type == 0) {
				listItemView.linkTypeTxt.setText(R.string.net_type_txt_nopasswd);
			} else if (type == 1) {
				listItemView.linkTypeTxt.setText(R.string.net_type_txt_share);
			} else if (type == 2) {
				listItemView.linkTypeTxt.setText(R.string.net_type_txt_protect);
			}
			
			// In edit mode the arrow is GONE whatever the level. The click listener is set again
			// on each bind, so a recycled button uses this row's position.
			if (isEdit) {
				listItemView.linkDelBt.setVisibility(View.VISIBLE);
				listItemView.linkListGoto.setVisibility(View.GONE);
				
				listItemView.linkDelBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						try {
							// A failed store delete is only printed, and the row stays.
							appContext.delFavorite(listItems.get(position).getBSSID());
							listItems.remove(position);
							notifyDataSetChanged();
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				});
				
			} else {
				listItemView.linkDelBt.setVisibility(View.GONE);
				// Outside edit mode the arrow follows the same level-200 rule as above, undoing a
				// GONE left from an earlier edit-mode bind of this view.
				listItemView.linkListGoto.setVisibility(level == 200 ? View.INVISIBLE : View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds one row's widgets so findViewById runs only when a row is first inflated.
	 */
	static class ListItemView{//自定义控件集合
		private TextView SSID;
		private TextView linkTypeTxt;
		private ImageView linkAvatar;
		private ImageView linkLock;
		private RelativeLayout linkLevelImg;
		private ImageView linkListGoto;
		private Button linkDelBt;
		private LinearLayout linkLine;
	}

}
