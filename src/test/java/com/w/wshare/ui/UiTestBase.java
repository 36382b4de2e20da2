/*
 * Shared base for screen tests: it drives screens as a user does and can make the server
 * unreachable. Requests are routed through the http.proxyPort system property. serverDown points
 * it at a local socket that accepts and drops every connection, and serverUp points it back at the
 * test server. Waiting is built on AppHost.waitFor: idle uses a condition that never holds, and
 * click, open and dialogSays wait on top of it. The After hook restores the server, dismisses
 * dialogs and stops the app service and SMS handlers.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;
import com.w.wshare.ServerTestBase;
import com.w.wshare.bean.User;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Drives screens as a user does: opens them, types, clicks, reads what the dialogs say. */
public abstract class UiTestBase extends ServerTestBase {

	/**
	 * The dropping socket while the server is down, and null otherwise, so serverUp knows whether
	 * there is anything to close.
	 */
	private static ServerSocket down;

	/**
	 * From now on every request fails, as with the server out of reach: the proxy setting points
	 * at a port that closes each connection. Counts the connections made.
	 */
	protected static AtomicInteger serverDown() throws IOException {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the socket local;
		// 50 is the accept backlog.
		down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AtomicInteger tries = new AtomicInteger();
		// Copied to a local because the thread needs a final reference and serverUp may set the
		// field to null later.
		ServerSocket socket = down;
		Thread closer = new Thread(() -> {
			while (true) {
				// Each connection is counted and then closed by try-with-resources before any
				// bytes are read, so every request fails.
				try (Socket s = socket.accept()) {
					tries.incrementAndGet();
				} catch (IOException e) {
					// accept throws once serverUp closes the socket, which ends the thread.
					return;
				}
			}
		});
		// A daemon thread does not keep the test JVM alive if the socket is never closed.
		closer.setDaemon(true);
		closer.start();
		System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
		return tries;
	}

	protected static void serverUp() throws IOException {
		// Pointing the proxy port at the test server is what makes requests reach it again.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		if (down != null) {
			down.close();
			down = null;
		}
	}

	/** Closes what the test left open, so timers of its dialogs find nothing to do later. */
	@After
	public void stopAppService() throws IOException {
		// The server is restored first, so whatever the dismissed dialogs or the stopping service
		// still send reaches a live server.
		serverUp();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		// Gives the dismissals a short time to run their callbacks before the service stops.
		idle(100);
		AppHost.stopService();
		// Removes the SMS handlers this test registered, so the next test starts without them.
		SMSSDK.unregisterAllEventHandler();
	}

	/** Opens the main tabs, as a later open of the day does, with the service bound. */
	protected ActivityController<MainActivity> startMain() {
		// Today's date in yyyyMMdd form under RUNNINGTIME is what makes this start count as a
		// later open of the same day.
		app().setProperty("RUNNINGTIME", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		AppHost.startService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Fails the test if the service has not bound within 5 seconds.
		assertTrue(AppHost.waitFor(5000, () -> app().isBinded));
		return main;
	}

	protected MainActivity openMain() {
		return startMain().get();
	}

	/** Signs a new user up on the server and into the app, as the sign-up screen leaves it. */
	protected User signedIn(String mobile, String name) throws Exception {
		AppContext app = app();
		// Each caller passes its own mobile number, so every test registers a distinct user.
		User user = app.register(mobile, name, "secret1");
		app.saveLoginInfo(user);
		// Fetched fresh (true) so the profile reflects the user just registered.
		app.profile = app.getProfile(true);
		return user;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Sets the component on the intent it is given, so the caller's intent is changed.
		intent.setClass(app(), screen);
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		idle(100);
		return a;
	}

	protected static void idle(long millis) {
		// The condition never holds, so this always waits the full time; the false result is
		// dropped.
		AppHost.waitFor(millis, () -> false);
	}

	/** Lays the list out on a 480 by 800 screen. */
	protected static void layout(ListView list) {
		// EXACTLY specs force the list to 480 by 800 whatever its contents, and the layout call
		// creates child views for the rows that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// A short pause after the click lets the work it started get going before the caller
		// checks.
		idle(100);
	}

	/** Waits until the latest dialog shows this title. */
	protected static boolean dialogSays(String text) {
		// Polls for up to 5 seconds for an exact match; a missing title never matches.
		return AppHost.waitFor(5000, () -> text.equals(dialogTitle()));
	}

	protected static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when there is no dialog yet, when the latest one is no longer showing, or when it
		// has no DialogTitle view.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.DialogTitle);
		return t == null ? null : t.getText().toString();
	}

	/** The code the SMS service sent to the number, as its log shows it. */
	protected static String smsCode(String mobile) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		// Scans from the newest log entry back, so the most recent code sent to this number wins.
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.contains(mobile)) {
				// The code is taken as the text after the last space: a log line ending in " 4821"
				// gives "4821".
				return logs.get(i).msg.substring(logs.get(i).msg.lastIndexOf(' ') + 1);
			}
		}
		// Null when the SMS log has no entry for this number.
		return null;
	}
}
