/*
 * Smoke test that every screen starts with the extras its callers pass and shows its main views.
 * Screens that need no sign-in are opened first. After that the login fields and an empty profile
 * are set directly on the app so the profile screens open as for a signed-in user, without any
 * server sign-in. Each open goes through the local helper, which fails with the screen's name when
 * the screen finishes itself or lacks an expected view.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.w.wshare.AppContext;
import com.w.wshare.ServerTestBase;
import com.w.wshare.bean.MessageList;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.ServiceFeedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Every screen opens, with the extras its caller passes, and shows its main views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTestBase {

	private static Activity open(Class<? extends Activity> screen, Intent intent, int... views) {
		// setClass overwrites whatever component the intent named, so callers pass a bare intent
		// holding only the extras.
		intent.setClass(app(), screen);
		// setup carries the activity through create, start and resume and makes it visible.
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work the screen posted to the main looper during start-up, so a screen that
		// finishes itself from such work is caught below.
		ShadowLooper.idleMainLooper();
		// A screen that calls finish on the given extras fails here.
		assertFalse(screen.getSimpleName(), a.isFinishing());
		for (int id : views) {
			// The message names both the screen and the view id, so a failure points at the
			// missing view.
			assertNotNull(screen.getSimpleName() + " " + id, a.findViewById(id));
		}
		return a;
	}

	@Test
	public void everyScreenOpens() {
		AppContext app = app();
		open(SigninActivity.class, new Intent(), R.id.AccountTxt, R.id.PasswdTxt, R.id.SigninSwitch);
		open(SignupActivity.class, new Intent(), R.id.Mobile, R.id.VerifySwitch);
		open(PasswdActivity.class, new Intent(), R.id.Mobile, R.id.VerifySwitch);
		open(HelperActivity.class, new Intent(), R.id.Container, R.id.tab_help_using);
		open(Shop.class, new Intent(), R.id.ShopPager, R.id.ShopSubNav);
		open(ServiceActivity.class, new Intent().putExtra("item", "0").putExtra("title", "全部"), R.id.Container);
		open(ServiceDetailActivity.class, new Intent().putExtra("url", "http://api.cloud-service.example/?app=goods&act=detail&id=1")
				.putExtra("title", "上网卡"), R.id.WebView, R.id.BuySwitch);
		open(FavoriteActivity.class, new Intent(), R.id.FavoriteView);
		open(CaptureActivity.class, new Intent(), R.id.preview_view, R.id.viewfinder_view);
		open(ProfileSettingClaim.class, new Intent(), R.id.TitleText);
		open(ProfileSettingFeedback.class, new Intent(), R.id.ProfileSettingFeedback, R.id.ConfirmSwitch);

		// From here on the screens see a signed-in user; these fields are set directly instead of
		// signing in through the server.
		app.loginUid = 1;
		app.loginName = "alice";
		app.profile = new Profile();
		open(ProfileInfo.class, new Intent(), R.id.ProfileInfoName, R.id.ProfileInfoMobile);
		open(ProfileInfoMobile.class, new Intent(), R.id.BindSwitch, R.id.UnbindSwitch);
		open(ProfileInfoMobileBind.class, new Intent().putExtra("mobile", ""), R.id.Mobile, R.id.VerifySwitch);
		open(ProfileMessage.class, new Intent(), R.id.ProfileMessageListView);
		// A freshly constructed message object is enough for the detail screen to open and show
		// its title view.
		open(ProfileMessageDetail.class, new Intent().putExtra("Message", new MessageList.MSG()), R.id.MessageTitle);
		open(ProfileMyLinkList.class, new Intent(), R.id.ProfileMyLinkListView, R.id.LinkAddBt);
		open(ProfileMyLinkInfo.class, new Intent().putExtra("Fragment", "LINK"), R.id.MyWifiSSID, R.id.BindingSwitch);
		open(ProfileMyPurse.class, new Intent(), R.id.PurseListPager, R.id.CoinTxt, R.id.BarPay);
		open(ProfileService.class, new Intent(), R.id.ProfileServicePager);
		// Likewise an empty feed object for the notice detail screen.
		open(ProfileServiceDetail.class, new Intent().putExtra("Feed", new ServiceFeedList.Feed()), R.id.FeedTitle);
		open(ProfileSetting.class, new Intent(), R.id.ProfileSettingUpdator, R.id.SignoutSwitch);
		open(ProfilePay.class, new Intent(), R.id.ProfilePayAmount, R.id.ProfilePayType, R.id.BtPayNext);
		open(ProfileQRCode.class, new Intent(), R.id.QRSSIDTxt, R.id.QRNotice);
		open(MainActivity.class, new Intent(), R.id.Container, R.id.MainNavProfile);
	}
}
