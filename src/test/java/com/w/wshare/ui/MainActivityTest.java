/*
 * Covers what happens from launch onward: the once-a-day launch page, the main tabs and menus,
 * leaving with the back key, the timers and floating window tied to screen lifetimes, and the
 * background service that syncs login state and reacts to Wi-Fi. Screens come from Robolectric's
 * activity controllers or the UiTestBase helpers. Much of the work finishes asynchronously, so the
 * tests poll app state through AppHost.waitFor. Tests that swap a global hook, the default
 * uncaught-exception handler or the security manager, restore the old one in a finally block so
 * later tests are unaffected.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollalix.SollalixSSP.SollalixBanner;
import com.w.wshare.AppService;
import com.w.wshare.AppWindowManager;
import com.w.wshare.bean.User;
import com.w.wshare.widget.AlertWindowDialogView;
import com.w.wshare.widget.AlertWindowIconView;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The start: the launch page, the main tabs and the background service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends UiTestBase {

	@Test
	public void firstOpenOfTheDayShowsLaunchPageThenMainTabs() {
		AppContext app = app();
		// The service is started so the app can bind it; the first screen shows LAUNCH, then MAIN
		// within up to ten seconds.
		AppHost.startService();
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(first.getSupportFragmentManager().findFragmentByTag("LAUNCH"));
		assertTrue(AppHost.waitFor(5000, () -> app.isBinded));
		assertTrue(AppHost.waitFor(10000, () -> first.getSupportFragmentManager().findFragmentByTag("MAIN") != null));

		// A second opening on the same day goes straight to MAIN without the launch page.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A condition that never holds turns waitFor into a plain 200 ms pause.
		AppHost.waitFor(200, () -> false);
		assertNull(later.getSupportFragmentManager().findFragmentByTag("LAUNCH"));
		assertNotNull(later.getSupportFragmentManager().findFragmentByTag("MAIN"));
		assertNotNull(later.findViewById(R.id.MainSubNavLinkList));
		assertEquals(View.GONE, later.findViewById(R.id.ChargeTxtView).getVisibility());
	}

	@Test
	public void profileThatFailsToLoadIsNotFetchedOverAndOver() throws Exception {
		AppContext app = app();
		openMain();
		User user = signedIn("13900000005", "hugo");
		app.linkService.setLoginInfo(user.getUid(), user.getSid(), 0, "hugo");
		// serverDown hands back a counter of the attempts made against the downed server.
		AtomicInteger tries = serverDown();
		app.profile = null;
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Failures on background threads land in crashes instead of ending the run, so they can be
		// asserted on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			idle(2000);
			int settled = tries.get();
			idle(2000);
			// After the first two seconds the count must stop rising, so a failed profile load is
			// not retried in a loop.
			assertEquals(settled, tries.get());
			assertTrue(crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void serviceBoundButNeverStartedEndsCleanly() {
		// Creating and destroying the service without ever starting it must not throw.
		Robolectric.buildService(AppService.class).create().destroy();
	}

	@Test
	public void timersOfTheMainScreenAndFloatingPanelEndWithThem() {
		AppContext app = app();
		ActivityController<MainActivity> main = startMain();
		Fragment mainFragment = main.get().getSupportFragmentManager().findFragmentByTag("MAIN");
		InfoFragment info = null;
		for (Fragment f : mainFragment.getChildFragmentManager().getFragments()) {
			if (f instanceof InfoFragment) {
				info = (InfoFragment) f;
			}
		}
		// The fragment's polling Runnable is read by reflection, because hasCallbacks needs the
		// exact instance posted on h.
		Runnable poll = ReflectionHelpers.getField(info, "runnable");
		assertTrue(info.h.hasCallbacks(poll));
		main.pause().stop().destroy();
		// Destroying the main screen takes the poll off the handler, so it does not run after the
		// screen is gone.
		assertFalse(info.h.hasCallbacks(poll));

		AppWindowManager.createAlertDialogWindow(app);
		AlertWindowDialogView panel = ReflectionHelpers.getStaticField(AppWindowManager.class, "alertDialogWindow");
		android.os.Handler h = ReflectionHelpers.getField(panel, "h");
		Runnable tick = ReflectionHelpers.getField(panel, "runnable");
		assertTrue(h.hasCallbacks(tick));
		idle(100);
		panel.findViewById(R.id.AlertDialog).performClick();
		idle(100);
		// Clicking the panel's AlertDialog view stops its tick.
		assertFalse(h.hasCallbacks(tick));
	}

	@Test
	public void tabsSwitchThePages() {
		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.MainPager);
		main.findViewById(R.id.MainSubNavLinkList).performClick();
		AppHost.waitFor(100, () -> false);
		// Tab 1 is the nearby list and tab 2 the rent list, and after the switches both fragments
		// exist as children of MAIN.
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.MainSubNavRent).performClick();
		AppHost.waitFor(100, () -> false);
		assertEquals(2, pager.getCurrentItem());
		Fragment mainFragment = main.getSupportFragmentManager().findFragmentByTag("MAIN");
		boolean rent = false, near = false;
		for (Fragment f : mainFragment.getChildFragmentManager().getFragments()) {
			rent |= f instanceof LinkListRentFragment;
			near |= f instanceof LinkListFragment;
		}
		assertTrue(rent && near);
		main.findViewById(R.id.MainNavProfile).performClick();
		AppHost.waitFor(100, () -> false);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PROFILE"));
	}

	@Test
	public void backTwiceExitsThroughTheExitDialog() {
		MainActivity main = openMain();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// The exit dialog's banner container holds the banner view.
		assertTrue(exit.findViewById(R.id.banner_main_container) instanceof SollalixBanner);
		SecurityManager old = System.getSecurityManager();
		// The second back calls System.exit. This manager allows everything else but turns exit
		// into an exception carrying the status, so the JVM keeps running and status 0 can be
		// checked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back exits");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The old manager is restored whatever happens, as later tests share the JVM.
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void menusOpenHelpShopAndScanner() {
		MainActivity main = openMain();
		// Menu.FIRST is the options item that opens the help screen.
		shadowOf(main).clickMenuItem(android.view.Menu.FIRST);
		assertEquals(HelperActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		int[] items = { R.id.NavShop, R.id.NavScan, R.id.NavHelp };
		Class<?>[] screens = { Shop.class, CaptureActivity.class, HelperActivity.class };
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.MainNavMore).performClick();
			PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
			menu.getContentView().findViewById(items[i]).performClick();
			// Each popup item closes the menu before its screen starts, and that start is found on
			// the application's shadow.
			assertFalse(menu.isShowing());
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void lowBalancePromptAfterAMinuteOpensMyHotspot() throws Exception {
		MainActivity main = openMain();
		signedIn("13900000003", "gina");
		// With a balance of 8, advancing the main looper 61 seconds lets the one-minute prompt
		// fire, and its OK opens ProfileMyLinkInfo.
		app().coin = 8;
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("提示小助手", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
		prompt.findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(ProfileMyLinkInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceSyncsTheLoginState() throws Exception {
		AppContext app = app();
		MainActivity main = openMain();
		User user = app.register("13900000001", "erin", "secret1");
		// Clearing loginUid by hand shows that sycLogin alone restores the uid and name from the
		// cookie.
		app.loginUid = 0;
		app.linkService.sycLogin(app.getProperty("cookie"));
		assertTrue(AppHost.waitFor(5000, () -> app.loginUid == user.getUid()));
		assertEquals("erin", app.loginName);
		// sycLogout clears the service's uid, the stored cookie and the profile in one step.
		app.linkService.sycLogout();
		assertEquals(0, app.linkService.getLoginUid());
		assertNull(app.getProperty("cookie"));
		assertEquals(0, app.getProfile(true).getUid());
	}

	@Test
	public void floatingIconShowsOnTheHomeScreen() {
		AppContext app = app();
		// A home launcher is registered and made the top task, the case in which the service shows
		// its floating icon window.
		ComponentName home = new ComponentName("com.example.home", "com.example.home.Launcher");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		AppHost.startService();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = home;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The icon appears only after the service notices the home screen, so the wait polls the
		// window manager's views, and the first one must be the icon.
		assertTrue(AppHost.waitFor(5000, () -> !wm.getViews().isEmpty()));
		assertTrue(wm.getViews().get(0) instanceof AlertWindowIconView);
	}

	@Test
	public void joiningWifiReloadsTheProfile() throws Exception {
		AppContext app = app();
		User user = signedIn("13900000002", "finn");
		// The profile is dropped so that only the connectivity broadcast can bring it back.
		app.profile = null;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity shadow reports a connected Wi-Fi network, then CONNECTIVITY_ACTION is
		// broadcast, as the platform would do on joining.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.waitFor(5000, () -> app.profile != null && app.profile.getUid() == user.getUid()));
	}
}
