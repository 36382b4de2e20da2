/*
 * Exercises the hotspot features against a shadowed Wi-Fi card, location service and server:
 * connecting to the current network, rating and reporting it, sharing one's own hotspot, the
 * nearby and rent lists, favourites and the QR code round trip. The helpers set the scene before
 * the screens read it. scan builds a network, air decides what is on the air and what is joined,
 * joined also sends the network-state broadcast, and shared adds another account's hotspot to the
 * server. configured reads the card's saved networks, which is where a connect request becomes
 * visible.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.bean.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import camera.CameraStandIn;
import server.ApiServer;

/** Hotspots: the current Wi-Fi, the lists, my hotspots, favourites and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest extends UiTestBase {

	private static ScanResult scan(String ssid, String bssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.level = level;
		// 2412 MHz is the first 2.4 GHz channel, and every scanned network here uses it.
		r.frequency = 2412;
		return r;
	}

	private static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** The Wi-Fi card sees these networks and is joined to none, or to the given one. */
	private static void air(ScanResult joined, ScanResult... seen) {
		shadowOf(wifi()).setScanResults(Arrays.asList(seen));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// COMPLETED marks a finished association and DISCONNECTED none; SSID, BSSID and signal
		// strength are copied only when a network is joined.
		shadowOf(info).setSupplicantState(joined == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
		if (joined != null) {
			shadowOf(info).setSSID(joined.SSID);
			shadowOf(info).setBSSID(joined.BSSID);
			shadowOf(info).setRssi(joined.level);
		}
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** The card reports that it joined the network. */
	private static void joined(ScanResult net) {
		air(net, net);
		Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The broadcast carries a connected Wi-Fi NetworkInfo as the platform's own would. Idling
		// afterwards lets receivers on the main looper run before the caller checks the outcome.
		i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app().sendBroadcast(i);
		idle(200);
	}

	private static boolean configured(String ssid) {
		for (WifiConfiguration c : wifi().getConfiguredNetworks()) {
			// WifiConfiguration keeps the SSID wrapped in double quotes, so Cafe is matched as
			// "Cafe".
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** Another user shares a hotspot on the server. */
	private ApiServer.Net shared(String ssid, String bssid, int fee) {
		ApiServer.Net n = new ApiServer.Net();
		// Ids start at 900 and grow with the server's net count, so two hotspots shared in one
		// test get different ids.
		n.id = 900 + server.nets.size();
		// Owner uid 999 is an account other than the signed-in one, and the report check later
		// looks for a message sent to it.
		n.uid = 999;
		n.ssid = ssid;
		n.bssid = bssid;
		n.encrypt = "WPA";
		n.passwd = "sharedpw1";
		n.fee = fee;
		n.lat = 31.2304;
		n.lon = 121.4737;
		n.location = "人民广场";
		// Locking on the server object keeps the addition from interleaving with other code that
		// synchronizes on it.
		synchronized (server) {
			server.nets.add(n);
		}
		return n;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void currentWifiConnectsRatesAndReports() throws Exception {
		AppContext app = app();
		ApiServer.Net cafe = shared("Cafe", "aa:00:00:00:00:01", 20);
		ScanResult cafeAir = scan("Cafe", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40);
		ScanResult home = scan("Home", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP]", -60);
		air(null, cafeAir, home);
		MainActivity main = openMain();
		User user = signedIn("13800000031", "leo");
		server.user(user.getUid()).coin = 5;
		app.coin = 5;
		// Of the two networks on the air, the card shows Cafe, the shared one with the stronger
		// signal (-40 against -60).
		assertTrue(AppHost.waitFor(5000, () -> "Cafe".equals(((TextView) main.findViewById(R.id.LinkInfoSSID)).getText().toString())));

		click(main, R.id.LinkSwitch);
		((TextView) dialog().findViewById(R.id.BtLink)).performClick();
		idle(100);
		// Pressing connect only saves the network configuration, and the link counts as up only
		// after joined reports the association.
		assertTrue(configured("Cafe"));
		joined(cafeAir);
		assertTrue(AppHost.waitFor(5000, () -> app.link != null && app.link.getLinkStatus()));
		assertEquals("Cafe", app.linkService.getLink().getSSID());

		click(main, R.id.LinkLikeBar);
		dialog().findViewById(R.id.rating4).performClick();
		dialog().findViewById(R.id.BtRating).performClick();
		assertTrue(dialogSays("点评成功"));
		// ratingsOf gives back the stars this user awarded, 4 from the fourth star.
		assertEquals(Integer.valueOf(4), cafe.ratingsOf(user.getUid()));

		click(main, R.id.LinkReportBar);
		Dialog report = dialog();
		report.findViewById(R.id.btn_dialog_ok).performClick();
		// A report sent with no reason ticked is refused with a prompt and nothing is recorded.
		assertTrue(dialogSays("请选择举报选项。"));
		((CheckBox) report.findViewById(R.id.ReportReason2)).setChecked(true);
		report.findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(dialogSays("操作成功！"));
		// The report is stored as the reason number followed by a colon, "2:" for the second box,
		// and the hotspot's owner is sent a message about it.
		assertEquals("2:", cafe.reports.get(0));
		assertTrue(server.messages.stream().anyMatch(m -> m.touid == 999 && m.title.equals("热点被举报")));
	}

	@Test
	public void protectedNetworkNeedsAPasswordThatFits() {
		ScanResult home = scan("Home", "aa:00:00:00:00:03", "[WPA2-PSK-CCMP]", -50);
		air(null, home);
		MainActivity main = openMain();
		assertTrue(AppHost.waitFor(5000, () -> "Home".equals(((TextView) main.findViewById(R.id.LinkInfoSSID)).getText().toString())));
		click(main, R.id.LinkSwitch);
		((TextView) dialog().findViewById(R.id.LinkPasswdTxt)).setText("short");
		dialog().findViewById(R.id.BtLink).performClick();
		TextView error = (TextView) dialog().findViewById(R.id.LinkErrorTxt);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("连接失败，请检验密码是否正确。", error.getText().toString());
		((TextView) dialog().findViewById(R.id.LinkPasswdTxt)).setText("homepass1");
		dialog().findViewById(R.id.BtLink).performClick();
		assertTrue(configured("Home"));
	}

	private static View row(ListView list, int position) {
		// populateItems makes the shadow build the list's rows, so getChildAt has a row to return.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void shareMyHotspotThenSwitchAndDeleteIt() throws Exception {
		AppContext app = app();
		ScanResult mine = scan("MyNet", "aa:00:00:00:00:11", "[WPA2-PSK-CCMP]", -45);
		air(null, mine);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is switched on so the screen can ask for a location fix.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		openMain();
		User user = signedIn("13800000032", "mia");
		ProfileMyLinkInfo info = open(ProfileMyLinkInfo.class, new Intent());
		click(info, R.id.MyWifiSSID);
		// The picker of seen networks is the first child put into the screen's Container.
		ListView picker = (ListView) ((android.view.ViewGroup) info.findViewById(R.id.Container)).getChildAt(0);
		picker.performItemClick(row(picker, 0), 0, 0);
		idle(100);
		assertEquals("MyNet", ((TextView) info.findViewById(R.id.MyWifiSSIDValue)).getText().toString());

		click(info, R.id.BindingSwitch);
		// Binding first asks for a location and waits for it. The fix simulated next fills the
		// location field, which then starts with 31.23.
		assertTrue(dialogSays("正在获取位置信息，请稍候..."));
		dialog().dismiss();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf(lm).simulateLocation(here);
		assertTrue(AppHost.waitFor(5000, () -> ((TextView) info.findViewById(R.id.MyWifiLocationValue)).getText().toString().startsWith("31.23")));

		click(info, R.id.MyWifiItemFee);
		Dialog fee = dialog();
		android.view.ViewGroup stepper = (android.view.ViewGroup) ((android.view.ViewGroup) fee.findViewById(R.id.ProfileMyLinkFeeBox)).getChildAt(0);
		// Two taps on the stepper's third child raise the fee to the 20 read back below.
		stepper.getChildAt(2).performClick();
		stepper.getChildAt(2).performClick();
		fee.findViewById(R.id.btn_dialog_ok).performClick();
		click(info, R.id.MyWifiItemPasswd);
		type(info, R.id.MyWifiPasswdText, "mynetpw1");
		type(info, R.id.MyWifiPasswdTextAgain, "mynetpw1");
		click(info, R.id.ConfirmSwitch);
		assertEquals("20", ((TextView) info.findViewById(R.id.MyWifiFeeValue)).getText().toString());

		click(info, R.id.BindingSwitch);
		assertTrue(configured("MyNet"));
		// With the server down the card still joins, but the bind request that follows the join
		// fails and is reported; a second attempt with the server back succeeds.
		serverDown();
		joined(mine);
		assertTrue(dialogSays("操作失败，请检测网络。"));
		serverUp();
		click(info, R.id.BindingSwitch);
		joined(mine);
		assertTrue(dialogSays("绑定成功"));
		// The server record holds what the screen collected: owner, password, fee and position,
		// with the location text taken from the coordinates.
		ApiServer.Net net = server.netByBssid("aa:00:00:00:00:11");
		assertEquals(user.getUid(), net.uid);
		assertEquals("mynetpw1", net.passwd);
		assertEquals(20, net.fee);
		assertEquals(31.2304, net.lat, 0.0001);
		assertTrue(net.location.startsWith("31.23"));

		ProfileMyLinkList list = open(ProfileMyLinkList.class, new Intent());
		ListView rows = (ListView) list.findViewById(R.id.ProfileMyLinkListView);
		assertTrue(AppHost.waitFor(5000, () -> rows.getAdapter().getCount() >= 2));
		View first = row(rows, 1);
		assertEquals("MyNet", ((TextView) first.findViewById(R.id.ProfileLinkListSSID)).getText().toString());
		first.findViewById(R.id.LinkSwitchBtView).performClick();
		// The row's switch turns sharing off on the server, which shows as status 0.
		assertTrue(AppHost.waitFor(5000, () -> net.status == 0));
		click(list, R.id.BtTool);
		// Row 1 is fetched again because BtTool changes the rows to show their delete button.
		row(rows, 1).findViewById(R.id.LinkDelBt).performClick();
		assertTrue(AppHost.waitFor(5000, () -> server.netByBssid("aa:00:00:00:00:11") == null));
	}

	@Test
	public void myHotspotScreenLetsGoOfWifiAndLocationWhenLeft() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		openMain();
		signedIn("13800000036", "quinn");
		ActivityController<ProfileMyLinkInfo> info = Robolectric.buildActivity(ProfileMyLinkInfo.class).setup();
		idle(100);
		// Opening the screen registers for location updates. Pausing must drop every receiver tied
		// to the activity, and destroying must drop the location listener.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		info.pause();
		assertFalse(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(r -> r.context == info.get()));
		info.stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void nearbyAndRentListsShowSharedHotspotsAndAskForCoins() throws Exception {
		AppContext app = app();
		ApiServer.Net far = shared("Cafe", "aa:00:00:00:00:21", 50);
		// The hotspot is moved to 39.9042, 116.4074 and the device placed at 39.9045, 116.4070,
		// about 0.0003 and 0.0004 degrees apart, tens of metres, and it appears in the nearby
		// list.
		far.lat = 39.9042;
		far.lon = 116.4074;
		ScanResult cafe = scan("Cafe", "aa:00:00:00:00:21", "[WPA2-PSK-CCMP]", -40);
		air(null, cafe, scan("Open", "aa:00:00:00:00:22", "[ESS]", -70));
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9045);
		here.setLongitude(116.4070);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		MainActivity main = openMain();
		signedIn("13800000033", "ned");

		click(main, R.id.MainSubNavLinkList);
		ListView near = (ListView) main.findViewById(R.id.LinkListView);
		// The nearby list settles at two rows and the rent list at three, with Cafe at row 1 in
		// each.
		assertTrue(AppHost.waitFor(5000, () -> near.getAdapter().getCount() == 2));
		assertEquals("Cafe", ((TextView) row(near, 1).findViewById(R.id.LinkSSID)).getText().toString());

		click(main, R.id.MainSubNavRent);
		ListView rent = (ListView) main.findViewById(R.id.LinkListRentView);
		assertTrue(AppHost.waitFor(5000, () -> rent.getAdapter().getCount() == 3));
		assertEquals("Cafe", ((TextView) row(rent, 1).findViewById(R.id.LinkSSID)).getText().toString());
		rent.performItemClick(row(rent, 1), 1, 0);
		dialog().findViewById(R.id.BtLink).performClick();
		idle(100);
		// Before app.coin is set, the connect attempt ends in a failure dialog whose OK button
		// closes it.
		assertEquals("连接失败", ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
		dialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertFalse(dialog().isShowing());

		// With 5 coins in the app, the same choice saves and joins the network.
		app.coin = 5;
		rent.performItemClick(row(rent, 1), 1, 0);
		dialog().findViewById(R.id.BtLink).performClick();
		assertTrue(configured("Cafe"));
		joined(cafe);
		assertTrue(AppHost.waitFor(5000, () -> app.link != null && "Cafe".equals(app.link.getSSID())));
	}

	@Test
	public void favouritePickedIsConnectedFromMain() throws Exception {
		AppContext app = app();
		shared("Cafe", "aa:00:00:00:00:31", 0);
		air(null, scan("Cafe", "aa:00:00:00:00:31", "[WPA2-PSK-CCMP]", -40));
		// Two favourites are saved under the favorite key before the main screen starts: Cafe,
		// which is on the air and shared, and a bare BSSID that is never seen.
		LinkList saved = new LinkList();
		Link fav = new Link();
		fav.setSSID("Cafe");
		fav.setBSSID("aa:00:00:00:00:31");
		saved.getLinklist().add(fav);
		Link far = new Link();
		far.setBSSID("aa:00:00:00:00:32");
		saved.getLinklist().add(far);
		app.saveObject(saved, "favorite");
		ActivityController<MainActivity> mainController = startMain();
		signedIn("13800000034", "olga");

		// The main screen is paused and stopped so it can later take the picked favourite as a new
		// intent, as when returning to it.
		mainController.pause().stop();
		FavoriteActivity favs = open(FavoriteActivity.class, new Intent());
		ListView list = (ListView) favs.findViewById(R.id.FavoriteView);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() >= 3));
		// The unseen favourite's row hides its goto view and answers a tap with the out-of-range
		// message.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.LinkListGoto).getVisibility());
		list.performItemClick(row(list, 2), 2, 0);
		assertTrue(dialogSays("所选网络不在信号覆盖范围内。"));
		list.performItemClick(row(list, 1), 1, 0);
		Intent picked = shadowOf(favs).getNextStartedActivity();
		Link link = (Link) picked.getSerializableExtra("favLink");
		// The favourite handed back is filled in from the server's shared record, carrying its
		// password and type 1.
		assertEquals("sharedpw1", link.getPasswd());
		assertEquals(1, link.getType());
		mainController.newIntent(picked).restart().resume();
		idle(300);
		assertTrue(configured("Cafe"));
	}

	@Test
	public void qrCodeOfMyLinkIsScannedAndVerified() throws Exception {
		AppContext app = app();
		ActivityController<MainActivity> mainController = startMain();
		User user = signedIn("13800000035", "pete");
		mainController.pause().stop();
		Link home = new Link();
		home.setSSID("Home");
		home.setBSSID("aa:00:00:00:00:41");
		home.setEncrypt("WPA");
		home.setLinkStatus(true);
		app.link = home;
		// Without a password the QR image is hidden; a second screen opened after the password is
		// set shows the code.
		assertEquals(View.GONE, open(ProfileQRCode.class, new Intent()).findViewById(R.id.QRImage).getVisibility());
		home.setPasswd("homepass1");

		ProfileQRCode qr = open(ProfileQRCode.class, new Intent());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.QRImage)).getDrawable()).getBitmap();

		CaptureActivity capture = open(CaptureActivity.class, new Intent());
		// CameraStandIn feeds frames to the scanner. A blank 200 by 200 frame leaves it showing
		// its not-recognised text, and the real code ends the scan.
		CameraStandIn.show(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		assertTrue(AppHost.waitFor(3000, () -> ((TextView) capture.findViewById(R.id.viewfinder_view)).getText().toString().startsWith("未识别")));
		CameraStandIn.show(code);
		assertTrue(AppHost.waitFor(3000, capture::isFinishing));
		Intent scanned = shadowOf(capture).getNextStartedActivity();
		// The scanner passes the result on in the link extra of the activity it starts.
		assertNotNull(scanned.getStringExtra("link"));

		mainController.newIntent(scanned).restart().resume();
		assertTrue(AppHost.waitFor(5000, () -> !server.verifies.isEmpty()));
		// The first verify report starts with the SSID and this user's uid and ends in 0. A second
		// one, ending in 1, comes once the card reports joining Home, even with linkService
		// cleared.
		assertTrue(server.verifies.get(0).startsWith("Home," + user.getUid() + ","));
		assertTrue(server.verifies.get(0).endsWith(",0"));
		assertTrue(configured("Home"));
		app.linkService = null;
		joined(scan("Home", "aa:00:00:00:00:41", "[WPA2-PSK-CCMP]", -40));
		assertTrue(AppHost.waitFor(5000, () -> server.verifies.size() == 2 && server.verifies.get(1).endsWith(",1")));
	}
}
