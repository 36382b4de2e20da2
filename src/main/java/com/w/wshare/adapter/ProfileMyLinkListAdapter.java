/*
 * Lists the user's own Link entries in profile_mylink_list_item rows with the SSID, a verify icon,
 * an auth badge and an on/off SwitchView tied to each link's status. Switching a row updates the
 * in-memory link, then sends ApiClient.updateNetStatus on a new background thread. In edit mode,
 * the delete button removes the row immediately, then calls ApiClient.delNet on another thread.
 * The list belongs to the caller and is changed in place, and setEditable takes effect only when
 * rows are bound again.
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
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.ui.R;
import com.w.wshare.ui.UIDialog;
import com.w.wshare.widget.SwitchView;

import java.util.List;

public class ProfileMyLinkListAdapter extends BaseAdapter {
	
	protected static final String TAG = null;
	
	private LayoutInflater listContainer;
	private List<Link> listItems;
	private boolean isEdit = false;
	private AppContext appContext;
	private UIDialog dialog;
	
	public ProfileMyLinkListAdapter(Activity activity, List<Link>  data) {
		// The Application is cast to AppContext, which throws ClassCastException unless that is
		// the declared application class.
		this.appContext = (AppContext) activity.getApplication();
		listContainer = LayoutInflater.from(appContext);
		listItems = data;
		dialog = new UIDialog(activity, R.style.Dialog);
	}
	
	protected static final int DIALOG_CONFIRM = 101;
	
	public void setEditable(boolean isEdit){
		this.isEdit = isEdit;
	}
	
	public boolean getEditable(){
		return isEdit;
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
		ListItemView  listItemView = null;
		

		
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.profile_mylink_list_item, null);
			listItemView = new ListItemView();
			//自定义控件
			listItemView.linkListVerifyBt = (ImageView) convertView.findViewById(R.id.MyLinkListVerifyBt);
			listItemView.linkDelBt = (ImageView) convertView.findViewById(R.id.LinkDelBt);
			listItemView.linkListGoto = (ImageView) convertView.findViewById(R.id.LinkListGoto);
			listItemView.SSID = (TextView) convertView.findViewById(R.id.ProfileLinkListSSID);
			listItemView.switchBtView = (SwitchView) convertView.findViewById(R.id.LinkSwitchBtView);
			listItemView.linkAuthView = (ImageView) convertView.findViewById(R.id.LinkAuth); 
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		
		//设置文字和图片
		if(listItems.size() > 0) {
			final Link link = listItems.get(position);
			
			listItemView.SSID.setText(link.getSSID());
			// Verify value 1 maps to image level 1; any other value maps to 0.
			listItemView.linkListVerifyBt.setImageLevel(link.getVerify()==1?1:0);
			
			if (link.getAuth() == 1) {
				listItemView.linkAuthView.setVisibility(View.VISIBLE);
			} else {
				listItemView.linkAuthView.setVisibility(View.GONE);
			}

			// Status 1 turns the switch on and anything else turns it off. The listener is
			// replaced on each bind, so a recycled switch reports to this row's position and link.
			listItemView.switchBtView.setStatus((link.getStatus() == 1)?true:false);
			listItemView.switchBtView.setOnSwitchChangedListener(new SwitchView.OnSwitchChangedListener() {
				
				@Override
				public void onSwitchChanged(SwitchView obj, final int status) {
					// The local entry is updated on the UI thread before the request starts; if
					// updateNetStatus throws, the exception is only printed and the local status
					// stays changed.
					listItems.get(position).setStatus(status);

					
					// A new plain Thread is started for each toggle, and no result or error is
					// passed back to the UI.
					new Thread() {
						public void run() {
							try {
								ApiClient.updateNetStatus(appContext, link.getID(), status);
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
					}.start();

					
				}
			});
			
			if (isEdit) {
				listItemView.linkDelBt.setVisibility(View.VISIBLE);
				listItemView.linkListGoto.setVisibility(View.GONE);
				
				listItemView.linkDelBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is removed and the list refreshed before the server delete,
						// which uses the link captured at bind time. If delNet throws, the row
						// stays gone locally and the exception is only printed.
						listItems.remove(position);
						notifyDataSetChanged();
						
						new Thread() {
							public void run() {
								try {
									ApiClient.delNet(appContext, link.getID());
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
					
				});
			} else {
				// Outside edit mode the arrow is always shown, replacing a GONE left from an
				// edit-mode bind.
				listItemView.linkDelBt.setVisibility(View.GONE);
				listItemView.linkListGoto.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's widgets as the view tag so they are looked up once per inflated row.
	 */
	static class ListItemView{//自定义控件集合
		private TextView SSID;
		private ImageView linkListVerifyBt;
		private ImageView linkListGoto;
		private ImageView linkDelBt;
		private ImageView linkAuthView;
		private SwitchView switchBtView;
	}

}
