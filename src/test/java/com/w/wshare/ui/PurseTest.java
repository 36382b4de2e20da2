/*
 * Robolectric tests that drive the purse, top-up, message and system-notice screens the way a user
 * would, then check the screens, the app's state and the test server's records against each other.
 * Each test opens the main screen and signs a fresh user in. It then seeds the server through
 * server.tell, server.pay or server.user and opens a screen. Because lists and dialogs fill in
 * asynchronously, every check polls with AppHost.waitFor. The row, text, pull and scrollToEnd
 * helpers work on list views as a finger would.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;
import com.w.wshare.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.PayGateway;

/** The purse, top-up, messages and system notices. */
@RunWith(RobolectricTestRunner.class)
public class PurseTest extends UiTestBase {

	/**
	 * Runs after every test because the top-up test switches the gateway to paid. That flag is
	 * static, so without this reset a later test in the same run would see every top-up succeed.
	 */
	@After
	public void unpaid() {
		PayGateway.setPaid(false);
	}

	/**
	 * Make the shadow list build its child views first, or getChildAt returns null. In these lists
	 * the adapter count runs two above the number of entries: one pending payment gives a count of
	 * 3, and its value is read at position 1. So position 1 is the first entry.
	 */
	private static View row(ListView list, int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/**
	 * Throws if the id is absent or is not a TextView, which fails the calling test at that point.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls the list down past its header, as a finger does. */
	private static void pull(ListView list) {
		// Both events share the same down time t, and the release comes 100 ms later and 300 px
		// lower, with no move events in between.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Shows the end of the list and stops scrolling there, as a finger does. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last adapter position and laying the list out brings its end into view;
		// the loop does this twice.
		for (int i = 0; i < 2; i++) {
			list.setSelection(list.getAdapter().getCount() - 1);
			layout(list);
		}
		// Delivering the idle state to the listener the screen installed is what lets the screen
		// react to reaching the end; setSelection alone sends no scroll state.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void listsTellWhenTheServerIsOutOfReach() throws Exception {
		openMain();
		signedIn("13800000055", "wes");
		serverDown();
		// Each of these screens loads a list on opening, so each must report the failed request
		// with a toast.
		Class<?>[] screens = { ProfileMessage.class, ProfileMyLinkList.class, ProfileMyPurse.class, ProfileService.class };
		for (Class<?> screen : screens) {
			// Cleared for each screen so the count below reflects only the screen just opened.
			ShadowToast.reset();
			// asSubclass satisfies the Activity bound of open and would throw for a class that is
			// not an Activity.
			open(screen.asSubclass(android.app.Activity.class), new Intent());
			// The screen's name is the assertion message, so a failure names the screen that
			// showed no toast.
			assertTrue(screen.getSimpleName(), AppHost.waitFor(5000, () -> ShadowToast.shownToastCount() > 0));
		}
	}

	@Test
	public void messagesLoadPageByPageInPlace() throws Exception {
		openMain();
		User user = signedIn("13800000056", "xena");
		for (int i = 0; i < 25; i++) {
			server.tell(user.getUid(), "消息" + i, "内容" + i);
		}
		ProfileMessage messages = open(ProfileMessage.class, new Intent());
		ListView list = (ListView) messages.findViewById(R.id.ProfileMessageListView);
		// With 25 messages on the server, the counts follow pages of ten plus the two extra rows:
		// 12 after the first page, 22 after the second, and 27 once the last five arrive.
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 12));
		scrollToEnd(list);
		scrollToEnd(list);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 22));
		// A position above zero shows the new page was appended below the rows already shown,
		// without jumping back to the top.
		assertTrue(list.getFirstVisiblePosition() > 0);
		idle(500);
		scrollToEnd(list);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 27));
	}

	@Test
	public void tabbedScreensKeepTheirTabsWhenRecreated() throws Exception {
		openMain();
		User user = signedIn("13800000057", "yuri");
		server.pay(user.getUid(), 4, 6);
		// Built through a controller rather than open so that recreate can be called, which
		// rebuilds the activity and its fragments as after a configuration change.
		ActivityController<ProfileMyPurse> purse = Robolectric.buildActivity(ProfileMyPurse.class).setup();
		purse.recreate();
		click(purse.get(), R.id.PurseHeaderNavPreIncome);
		View checkout = purse.get().findViewById(R.id.BtCheckout);
		// Looking the list up from the checkout button's parent keeps the search inside the page
		// that holds that button.
		ListView pre = (ListView) ((View) checkout.getParent()).findViewById(R.id.ProfilePayListView);
		assertTrue(AppHost.waitFor(5000, () -> pre.getAdapter().getCount() == 3));
		checkout.performClick();
		// The single pending entry of 6 coins is below the checkout threshold, so the refusal
		// dialog must show even after recreation.
		assertTrue(dialogSays("只支持预收入已达到10云币的结算。"));

		ActivityController<ProfileService> notices = Robolectric.buildActivity(ProfileService.class).setup();
		// The sub-tab is chosen before recreate so the test checks that the choice survives it.
		click(notices.get(), R.id.ProfileServiceSubNavPro);
		notices.recreate();
		idle(500);
		for (Fragment f : notices.get().getSupportFragmentManager().getFragments()) {
			// Only the fragment whose arguments carry this address is checked; the list inside it
			// must hold exactly two rows after recreation.
			if ("ProfileService2".equals(f.getArguments().getString("address"))) {
				ListView list = (ListView) f.getView().findViewById(R.id.ProfileServiceListView);
				assertEquals(2, list.getAdapter().getCount());
			}
		}

		ActivityController<Shop> shop = Robolectric.buildActivity(Shop.class).setup();
		shop.recreate();
		ListView goods = (ListView) shop.get().findViewById(R.id.ServiceListView);
		assertTrue(AppHost.waitFor(5000, () -> goods.getAdapter().getCount() == 5));
	}

	@Test
	public void checkoutTurnsPreIncomeIntoCoins() throws Exception {
		AppContext app = app();
		openMain();
		User user = signedIn("13800000051", "sam");
		// Starting balance of 1 coin, so the balances checked after checkout differ from the
		// pending amounts alone.
		server.user(user.getUid()).coin = 1;
		server.pay(user.getUid(), 4, 6);
		ProfileMyPurse purse = open(ProfileMyPurse.class, new Intent());
		click(purse, R.id.PurseHeaderNavPreIncome);
		View checkout = purse.findViewById(R.id.BtCheckout);
		ListView pre = (ListView) ((View) checkout.getParent()).findViewById(R.id.ProfilePayListView);
		assertTrue(AppHost.waitFor(5000, () -> pre.getAdapter().getCount() == 3));
		// Row 1 is the only pending entry, shown with two decimals.
		assertEquals("6.00", text(row(pre, 1), R.id.PayCoin));
		checkout.performClick();
		assertTrue(dialogSays("只支持预收入已达到10云币的结算。"));

		server.pay(user.getUid(), 4, 14);
		// The screen does not see the new payment until the list is refreshed by a pull; the count
		// then rises from 3 to 4.
		pull(pre);
		assertTrue(AppHost.waitFor(5000, () -> pre.getAdapter().getCount() == 4));
		checkout.performClick();
		// Checkout with enough pending income first asks for confirmation; the OK button of that
		// dialog performs it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(dialogSays("恭喜您，结算完成。"));
		// Server balance, app field and on-screen text must all agree after checkout.
		assertEquals(19.0, server.user(user.getUid()).coin, 0.001);
		assertEquals(19.0, app.coin, 0.001);
		assertEquals("19.00", text(purse.getWindow().getDecorView(), R.id.CoinTxt));
		// Back to 2, only the extra rows: the checked-out entries have left the pending list.
		assertTrue(AppHost.waitFor(5000, () -> pre.getAdapter().getCount() == 2));
		idle(300);
		server.pay(user.getUid(), 4, 11);
		pull(pre);
		assertTrue(AppHost.waitFor(5000, () -> pre.getAdapter().getCount() == 3));
		checkout.performClick();
		// This time the confirmation dialog is left open, and its text shows the one new pending
		// amount of 11.
		assertEquals("您当前的预收入为： 11.00 云币", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.PreIncomeCoin));

		click(purse, R.id.PurseHeaderNavIncome);
		assertTrue(AppHost.waitFor(5000, () -> server.pays.stream().filter(p -> p.tid == 3 && p.status == 0).count() == 2));
	}

	@Test
	public void topUpIsPaidOnlyWhenTheGatewaySaysSo() throws Exception {
		AppContext app = app();
		openMain();
		User user = signedIn("13800000052", "tina");
		ProfilePay pay = open(ProfilePay.class, new Intent());
		click(pay, R.id.BtPayNext);
		// Pressing next before choosing an amount and a payment type only brings up a prompt.
		assertTrue(dialogSays("请选择充值金额和支付方式"));
		click(pay, R.id.ProfilePayAmount);
		// Item 1 of the amount list is what gives the 20 coins checked below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		click(pay, R.id.ProfilePayType);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("20 云币", text(pay.getWindow().getDecorView(), R.id.ProfilePayAmountValue));
		click(pay, R.id.BtPayNext);
		// String.valueOf turns a missing title into the text "null", so the check keeps polling
		// instead of throwing while no dialog is showing.
		assertTrue(AppHost.waitFor(5000, () -> String.valueOf(dialogTitle()).startsWith("支付未完成")));
		// A payment the gateway has not confirmed must leave the server balance untouched.
		assertEquals(0.0, server.user(user.getUid()).coin, 0.001);

		PayGateway.setPaid(true);
		click(pay, R.id.BtPayNext);
		assertTrue(dialogSays("充值成功，当前余额 20.00 云币"));
		assertEquals(20.0, server.user(user.getUid()).coin, 0.001);
		assertEquals(20.0, app.coin, 0.001);
		// The top-up must also leave a server record of tid 1 for this user.
		assertTrue(server.pays.stream().anyMatch(p -> p.uid == user.getUid() && p.tid == 1));
	}

	@Test
	public void messageOpensAndIsMarkedRead() throws Exception {
		AppContext app = app();
		openMain();
		User user = signedIn("13800000053", "uma");
		server.tell(user.getUid(), "热点被租用", "有人租用了您的热点");
		server.tell(user.getUid(), "热点被评分", "有人为您的热点评分");
		// Fetched again because the two messages were sent after sign-in had already loaded the
		// profile.
		app.profile = app.getProfile(true);
		assertEquals(2, app.profile.getNotice().getMsgCount());
		ProfileMessage messages = open(ProfileMessage.class, new Intent());
		ListView list = (ListView) messages.findViewById(R.id.ProfileMessageListView);
		// Two messages plus the extra rows give at least 3.
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() >= 3));
		String title = text(row(list, 1), R.id.MessageTitle);
		list.performItemClick(row(list, 1), 1, 0);
		// A second click on the same message must not mark it read again. The unread count drops
		// from 2 to only 1, and the server holds exactly one read message.
		list.performItemClick(row(list, 1), 1, 0);
		// Only the first started activity is taken; its intent carries the message to the detail
		// screen.
		Intent detail = shadowOf(messages).getNextStartedActivity();
		assertEquals(ProfileMessageDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, app.profile.getNotice().getMsgCount());
		assertTrue(AppHost.waitFor(5000, () -> server.messages.stream().filter(m -> m.touid == user.getUid() && m.status == 1).count() == 1));
		ProfileMessageDetail shown = open(ProfileMessageDetail.class, detail);
		assertEquals(title, text(shown.getWindow().getDecorView(), R.id.MessageTitle));
	}

	@Test
	public void systemNoticeOpensAndIsMarkedReadOnce() throws Exception {
		AppContext app = app();
		openMain();
		User user = signedIn("13800000054", "vic");
		// A newly signed-in user already has one unread system notice.
		assertEquals(1, app.profile.getNotice().getSysCount());
		ProfileService notices = open(ProfileService.class, new Intent());
		ListView list = (ListView) notices.findViewById(R.id.ProfileServiceListView);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() >= 3));
		list.performItemClick(row(list, 1), 1, 0);
		Intent detail = shadowOf(notices).getNextStartedActivity();
		// open calls setClass on the intent it gets, so it is given a copy and detail stays as it
		// was for the second open.
		open(ProfileServiceDetail.class, new Intent(detail));
		assertTrue(AppHost.waitFor(5000, () -> server.noticeUnreadCount(user.getUid()) == 0));
		assertEquals(0, app.profile.getNotice().getSysCount());
		open(ProfileServiceDetail.class, new Intent(detail));
		// Opening the same notice again must not push the unread count below zero.
		assertEquals(0, app.profile.getNotice().getSysCount());
	}
}
