/*
 * Shows the hotspots the server lists near the phone's last known location, filling in signal
 * level and frequency from the Wi-Fi scan. A tapped row opens UIDialog's detail dialog. loadData
 * fetches on a new thread and posts either the list or an AppException to handler h, which
 * replaces linkData on the main thread. linkBroadcastReceiver is registered only between onStart
 * and onStop. When a connection arrives while appContext.isListLinking is set, it makes the tapped
 * hotspot the current link in AppContext and in the LinkService.
 */
package com.w.wshare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.w.common.WFManager;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.adapter.LinkListAdapter;
import com.w.wshare.bean.Link;
import com.w.wshare.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 1 of the main pager: the shared hotspots near the user, from the server by the phone's
 * last known location, with the signal of those the scan sees. A row opens the connect dialog.
 */
public class LinkListFragment extends Fragment {

	private MainActivity activity;
	private AppContext appContext;
	private WFManager mWFManager;
	private UIDialog dialog;
	private PullToRefreshListView listView;
	private LinearLayout listEmptyView;
	private LinkListAdapter linkListAdapter;
	/**
	 * Shared with linkListAdapter and changed only inside h, on the main thread.
	 */
	private final List<Link> linkData = new ArrayList<Link>();
	/**
	 * The last tapped row, which is the same object held in linkData; it starts as an empty Link
	 * so the receiver never sees null.
	 */
	private Link cLink = new Link();

	public static LinkListFragment newInstance(String address) {
		LinkListFragment myFragment = new LinkListFragment();
		Bundle args = new Bundle();
		args.putString("address", address);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		appContext = (AppContext) activity.getApplication();
		mWFManager = new WFManager(appContext);
		dialog = new UIDialog(activity, R.style.Dialog, mWFManager, 2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.link_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.LinkListView);
		listEmptyView = (LinearLayout) view.findViewById(R.id.LinkListEmptyView);
		linkListAdapter = new LinkListAdapter(activity, linkData);
		listView.setAdapter(linkListAdapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Position 0 is the pull-to-refresh header.
				if (position > 0 && position <= linkData.size()) {
					// The index is shifted by the header row, so position 1 opens linkData[0].
					cLink = linkData.get(position - 1);
					// Each tap starts with the flag cleared, and the receiver acts only after it
					// has been set again.
					appContext.isListLinking = false;
					dialog.pLinkDetailDialog(cLink);
					dialog.show();
				}
			}
		});
		loadData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so broadcasts are handled only while the fragment
		// is started.
		activity.registerReceiver(linkBroadcastReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	@Override
	public void onStop() {
		super.onStop();
		activity.unregisterReceiver(linkBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainLinkList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainLinkList");
	}

	private Location lastLocation() {
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// The network provider is tried first and GPS second; without location permission the
			// SecurityException yields null, and the list then stays empty.
			return l != null ? l : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Fetches the hotspots around the last known location on a worker thread; without a location
	 * the list stays empty.
	 */
	private void loadData() {
		// The location is read on the calling thread before the worker starts, and the worker
		// captures it as a final value.
		final Location location = lastLocation();
		new Thread() {
			public void run() {
				Message msg = new Message();
				List<Link> links = new ArrayList<Link>();
				try {
					if (location != null) {
						// The server request runs on the worker thread; an AppException it throws
						// becomes the error message below.
						links = appContext.getLinkListByLocation(location.getLatitude(), location.getLongitude())
								.getLinklist();
					}
					List<ScanResult> scan = mWFManager.getScanResultList();
					for (Link link : links) {
						// Every hotspot from the server is marked type 1.
						link.setType(1);
						// A null scan leaves every level at 0; when several scan entries share a
						// BSSID, the last one wins.
						for (int i = 0; scan != null && i < scan.size(); i++) {
							// The comparison ignores case, so "AA:BB:…" in the scan matches
							// "aa:bb:…" from the server.
							if (scan.get(i).BSSID.equalsIgnoreCase(link.getBSSID())) {
								link.setLevel(scan.get(i).level);
								link.setFrequency(scan.get(i).frequency);
							}
						}
					}
					msg.obj = links;
				} catch (AppException e) {
					// what -1 marks an error, while a success keeps the default what of 0 and
					// carries the list.
					msg.what = -1;
					msg.obj = e;
				}
				h.sendMessage(msg);
			}
		}.start();
	}

	private Handler h = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				((AppException) msg.obj).makeToast(appContext);
			} else {
				// On success the whole list is replaced, and the adapter is notified because it
				// reads linkData directly.
				linkData.clear();
				linkData.addAll((List<Link>) msg.obj);
				linkListAdapter.notifyDataSetChanged();
			}
			// The empty view is also shown after an error if no earlier data is left.
			listEmptyView.setVisibility(linkData.isEmpty() ? View.VISIBLE : View.GONE);
			// The refresh header is reset on both success and error.
			listView.onRefreshComplete();
		}
	};

	/**
	 * A join started from this page's dialog makes the hotspot the current link.
	 */
	private BroadcastReceiver linkBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (netInfo != null && netInfo.isConnected() && appContext.isListLinking) {
				// The flag is cleared first, so later broadcasts for the same connection do not
				// repeat this work.
				appContext.isListLinking = false;
				cLink.setLinkStatus(true);
				cLink.setLinkType(1);
				mWFManager.updateConfig(cLink.getSSID());
				appContext.link = cLink;
				// When the service is not bound, only AppContext learns the new link.
				if (appContext.linkService != null) {
					try {
						appContext.linkService.sycLink(cLink);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (dialog.isShowing()) {
					dialog.successDialog("已连接成功。", 5000, true);
				}
				// cLink is an element of linkData, so redrawing the list shows its new connected
				// state.
				linkListAdapter.notifyDataSetChanged();
			}
		}
	};
}
