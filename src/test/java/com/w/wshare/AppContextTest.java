/*
 * Tests AppContext and ApiClient against the local server started by ServerTestBase. The tests
 * cover registration, login and the profile, sharing and listing hotspots, matching a scanned
 * network, network failure as AppException, and hourly charging of a rented hotspot. Each test
 * registers its own phone numbers, so tests that share the server within the class do not clash.
 */
package com.w.wshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.w.common.WFManager;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Link;
import com.w.wshare.bean.LinkList;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.Result;
import com.w.wshare.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppContext and ApiClient against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest extends ServerTestBase {

	@Test
	public void registerThenLoginThenProfile() throws Exception {
		AppContext app = app();
		User reg = app.register("13800000001", "alice", "secret1");
		assertTrue(reg.getValidate().OK());
		assertTrue(reg.getUid() > 0);
		// After logout the profile comes back with uid 0, which is the logged-out state.
		app.Logout();
		assertEquals(0, app.getProfile(true).getUid());

		User user = app.login("13800000001", "secret1");
		assertTrue(user.getValidate().OK());
		// The login stores the session cookie, which later requests need.
		assertNotNull(app.getProperty("cookie"));
		app.saveLoginInfo(user);
		Profile profile = app.getProfile(true);
		assertEquals(user.getUid(), profile.getUid());
		assertEquals("alice", profile.getName());
		// The test expects the server to give a new account one system notice.
		assertEquals(1, profile.getNotice().getSysCount());

		// A second registration with the same phone number must be refused.
		User again = app.register("13800000001", "bob", "other12");
		assertFalse(again.getValidate().OK());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AppContext app = app();
		app.register("13800000002", "carol", "secret2");
		User user = app.login("13800000002", "wrong");
		assertFalse(user.getValidate().OK());
		assertEquals("账号或密码错误", user.getValidate().getMessage());
		assertEquals(0, user.getUid());
	}

	/** The owner shares a WPA hotspot with password1 at a fee of 20, switched on. */
	private static Result share(AppContext app, User owner, String ssid, String bssid) throws Exception {
		Link l = new Link();
		l.setSSID(ssid);
		l.setBSSID(bssid);
		l.setCapabilities("[WPA2-PSK-CCMP]");
		l.setPasswd("password1");
		l.setFee(20);
		l.setStatus(1);
		return ApiClient.setNet(app, owner.getUid(), l);
	}

	@Test
	public void sharedHotspotIsFoundInTheLists() throws Exception {
		AppContext app = app();
		User owner = app.register("13800000003", "dave", "secret3");
		assertTrue(share(app, owner, "Cafe", "aa:bb:cc:dd:ee:01").OK());

		LinkList mine = app.getMyLinkList(true, -1);
		assertEquals("Cafe", mine.getLinklist().get(0).getSSID());
		int id = mine.getLinklist().get(0).getID();

		// The unknown BSSID matches nothing, so only the shared one comes back, with its password
		// and fee.
		LinkList near = app.getLinkList(new String[] { "aa:bb:cc:dd:ee:01", "00:00:00:00:00:00" }, true);
		assertEquals(1, near.getLinklist().size());
		assertEquals("password1", near.getLinklist().get(0).getPasswd());
		assertEquals(20, near.getLinklist().get(0).getFee());

		// Status 0 switches the share off, after which the nearby lookup no longer returns it.
		ApiClient.updateNetStatus(app, id, 0);
		assertEquals(0, app.getLinkList(new String[] { "aa:bb:cc:dd:ee:01" }, true).getLinklist().size());
	}

	@Test
	public void linkMatchedOnTheJoinedBssidIsConnected() {
		AppContext app = app();
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.BSSID = "aa:bb:cc:dd:ee:51";
		home.capabilities = "[ESS]";
		// The shadowed WifiManager reports this single network as the scan result.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(home));
		List<Link> found = new ArrayList<>();
		// match reports through the handler, so the lambda collects the Link that arrives on the
		// main looper.
		app.match("aa:bb:cc:dd:ee:51", new Handler(Looper.getMainLooper(), m -> found.add((Link) m.obj)), new WFManager(app), 0);
		// waitFor runs the main looper, which is needed for the handler's message to be delivered.
		assertTrue(AppHost.waitFor(5000, () -> !found.isEmpty()));
		assertTrue(found.get(0).getLinkStatus());
	}

	@Test
	public void serverErrorIsAnAppException() throws Exception {
		// Pointing the proxy at port 1 makes the request fail to connect. The finally block
		// restores the server's port for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			app().getProfile(true);
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_NETWORK, e.getType());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void paidHotspotChargesEachHourBegunToItsOwner() throws Exception {
		AppContext app = app();
		User owner = app.register("13800000041", "quinn", "secret1");
		share(app, owner, "Paid", "aa:bb:cc:dd:ee:41");
		Link rented = app.getMyLinkList(true, -1).getLinklist().get(0);
		rented.setType(1);
		rented.setLinkStatus(true);

		User user = app.register("13800000042", "rose", "secret1");
		app.saveLoginInfo(user);
		// The renter starts with 3 coins.
		server.user(user.getUid()).coin = 3;
		app.link = rented;
		app.chargeMinute();
		// The first minute of a paid link takes 2 coins at once, leaving 1.0, and sets isCharge.
		assertEquals(1.0, app.coin, 0.001);
		assertTrue(app.isCharge);
		for (int i = 0; i < 59; i++) {
			app.chargeMinute();
		}
		// Minutes 2 to 60 fall in the hour already paid, so the balance stays at 1.0.
		assertEquals(1.0, server.user(user.getUid()).coin, 0.001);
		// The owner gets a "热点被租用" message and a payment of type 4 worth the 2 coins charged.
		assertTrue(server.messages.stream().anyMatch(m -> m.touid == owner.getUid() && m.title.equals("热点被租用")));
		assertTrue(server.pays.stream().anyMatch(p -> p.uid == owner.getUid() && p.tid == 4 && p.coin == 2.0));

		// The 61st minute begins a second hour, yet with 1.0 left against a charge of 2 the test
		// expects nothing more taken and still one payment to the owner.
		app.chargeMinute();
		assertEquals(1.0, server.user(user.getUid()).coin, 0.001);
		assertEquals(1, server.pays.stream().filter(p -> p.uid == owner.getUid()).count());
	}
}
