/*
 * Robolectric tests for the settings screen with update check and feedback, the shop and its
 * paging, the service list screen and the help pages. Each test opens a screen through the
 * UiTestBase helpers, acts on it, and checks both what the screen shows and what the test server
 * recorded. Server data is changed before a screen opens, so the screen's first load already
 * includes it.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Settings, the shop, the service list screen and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShopTest extends UiTestBase {

	private static String text(View v, int id) {
		// Throws if the id is absent or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsCheckUpdatesAndSendFeedback() throws Exception {
		AppContext app = app();
		openMain();
		signedIn("13800000061", "will");
		ProfileSetting setting = open(ProfileSetting.class, new Intent());
		click(setting, R.id.ProfileSettingUpdator);
		// With no update flagged, the check reports the app as current.
		assertTrue(dialogSays("恭喜，已是最新版本了。"));
		// Flagging an update on the app makes the next check show the update dialog instead.
		app.isUpdate = true;
		click(setting, R.id.ProfileSettingUpdator);
		assertTrue(dialogSays("软件版本升级了"));
		ShadowDialog.getLatestDialog().findViewById(R.id.BtDownloadUpdate).performClick();
		// The download button must reach the server, which records the request under "local".
		assertTrue(AppHost.waitFor(5000, () -> server.downloads.contains("local")));

		click(setting, R.id.ProfileSettingClaim);
		// The claim entry only starts another screen, so its intent is checked instead of opening
		// it.
		assertEquals(ProfileSettingClaim.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		ProfileSettingFeedback feedback = open(ProfileSettingFeedback.class, new Intent());
		click(feedback, R.id.ConfirmSwitch);
		// Confirming an empty form only prompts for text and sends nothing.
		assertTrue(dialogSays("请填写意见反馈。"));
		type(feedback, R.id.ProfileSettingFeedback, "希望多一些热点");
		click(feedback, R.id.ConfirmSwitch);
		assertTrue(dialogSays("感谢您的宝贵意见。"));
		assertTrue(server.feedback.contains("希望多一些热点"));
	}

	@Test
	public void shopPagesThroughTheGoodsAndOpensOne() {
		// Price given in the server's units; the list shows it multiplied by 100, so 1.15 appears
		// as 115 coins.
		server.goods.get(0).price = "1.15";
		// Forty extra goods make the list long enough to need several pages.
		for (int i = 0; i < 40; i++) {
			ApiServer.Goods g = new ApiServer.Goods();
			g.id = 5000 + i;
			g.userid = 7;
			g.name = "商品" + i;
			g.price = "1.00";
			server.goods.add(g);
		}
		Shop shop = open(Shop.class, new Intent());
		ListView list = (ListView) shop.findViewById(R.id.ServiceListView);
		// The first page holds 20 goods plus the two extra rows, so the count is 22.
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 22));
		// Child views exist only after a layout, so getChildAt(1) reads the first goods row.
		layout(list);
		assertEquals("115云币", text(list.getChildAt(1), R.id.service_listitem_price));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		// The detail URL ends with the id of the goods clicked, here the first one.
		assertTrue(detail.getStringExtra("url").endsWith("&id=" + server.goods.get(0).id));
		ServiceDetailActivity page = open(ServiceDetailActivity.class, detail);
		assertEquals(detail.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl());
		// The detail screen's title comes from the goods name.
		assertEquals(server.goods.get(0).name, text(page.getWindow().getDecorView(), R.id.TitleText));

		// Position 21 is the last row of the 22, so showing it and going idle asks for the next
		// page.
		list.setSelection(21);
		layout(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The idle state is sent twice before the count is checked.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 42));
		layout(list);
		// The list stays where it was scrolled after the new page arrives, rather than jumping to
		// the top.
		assertTrue(list.getFirstVisiblePosition() > 0);
		idle(500);
		list.setSelection(41);
		layout(list);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The final idle at the end must load the remaining goods; 45 is the highest count the
		// test expects.
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() == 45));
	}

	@Test
	public void serviceListScreenShowsTheGoods() {
		// The item extra chooses the service list content, and the title extra becomes the
		// screen's title.
		ServiceActivity screen = open(ServiceActivity.class, new Intent().putExtra("item", "SERVICELIST").putExtra("title", "云商场"));
		ListView list = (ListView) screen.findViewById(R.id.ServiceListView);
		assertTrue(AppHost.waitFor(5000, () -> list.getAdapter().getCount() >= 5));
		shadowOf(list).populateItems();
		// Row 1 is the first goods row, after the extra row at position 0.
		assertEquals(server.goods.get(0).name, text(list.getChildAt(1), R.id.service_listitem_name));
		assertEquals("云商场", text(screen.getWindow().getDecorView(), R.id.TitleText));
	}

	@Test
	public void helpShowsItsPages() {
		HelperActivity help = open(HelperActivity.class, new Intent());
		assertEquals("使用帮助", text(help.getWindow().getDecorView(), R.id.TitleText));
		// Each help tab swaps the page and the title bar text.
		click(help, R.id.tab_help_intro);
		assertEquals("产品介绍", text(help.getWindow().getDecorView(), R.id.TitleText));
		click(help, R.id.tab_help_protocol);
		assertEquals(help.getString(R.string.help_text_protocol), text(help.getWindow().getDecorView(), R.id.ProtocolTxt));
	}
}
