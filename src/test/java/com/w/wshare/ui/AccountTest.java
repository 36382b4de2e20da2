/*
 * Drives the account screens end to end under Robolectric: sign-up and password recovery through
 * an SMS code, sign-in, sign-out, the profile page, and editing the name, avatar and bound mobile.
 * Each test reaches its screens through the base helpers open, type, click and dialogSays. It then
 * checks both the app state in AppContext and the records kept by server, to confirm that an
 * action really landed. verifyByCode is the shared first step of every screen that begins with a
 * phone check.
 */
package com.w.wshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.w.wshare.AppContext;
import com.w.wshare.AppHost;
import com.w.wshare.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ApiServer;

/** Sign up, sign in, forgotten password, log out, the profile page and profile info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends UiTestBase {

	/** Types the number, asks for a code, and types what the SMS said, once wrong first. */
	private static void verifyByCode(Activity a, String mobile) {
		type(a, R.id.Country, "86");
		type(a, R.id.Mobile, mobile);
		click(a, R.id.VerifySwitch);
		// The code box appears only after the code request returns, so the wait polls for up to
		// five seconds instead of assuming the box is already visible.
		assertTrue(AppHost.waitFor(5000, () -> a.findViewById(R.id.CodeBox).getVisibility() == View.VISIBLE));
		// Picks a code that is sure to be wrong: if the server sent 0000 the guess is 1111,
		// otherwise it is 0000. This way the rejection path always runs before the real code is
		// tried.
		type(a, R.id.Code, "0000".equals(smsCode(mobile)) ? "1111" : "0000");
		click(a, R.id.VerifySwitch);
		assertTrue(dialogSays("需要校验的验证码错误"));
		// smsCode reads back the code the server sent to this number, and the same switch now
		// submits it instead of asking for one.
		type(a, R.id.Code, smsCode(mobile));
		click(a, R.id.VerifySwitch);
		assertTrue(dialogSays("手机号码验证成功"));
	}

	@Test
	public void signUpWithAnSmsCode() {
		AppContext app = app();
		openMain();
		SignupActivity signup = open(SignupActivity.class, new Intent());
		verifyByCode(signup, "13800000021");
		assertEquals(View.VISIBLE, signup.findViewById(R.id.SignupBox).getVisibility());
		assertEquals("13800000021", ((TextView) signup.findViewById(R.id.AccountTxt)).getText().toString());
		type(signup, R.id.UsernameTxt, "frank");
		click(signup, R.id.SignupSwitch);
		assertTrue(dialogSays("请设置密码。"));
		type(signup, R.id.PasswdTxt, "secret1");
		click(signup, R.id.SignupSwitch);
		assertTrue(dialogSays("注册成功。"));
		ApiServer.User user = server.userByMobile("13800000021");
		assertEquals("frank", user.name);
		// Sign-up also signs in: the new server uid becomes loginUid, and the profile then loads
		// in the background, which is why the wait is needed.
		assertEquals(user.uid, app.loginUid);
		assertTrue(AppHost.waitFor(5000, () -> app.profile != null && app.profile.getUid() == user.uid));

		SignupActivity again = open(SignupActivity.class, new Intent());
		type(again, R.id.Mobile, "13800000021");
		click(again, R.id.VerifySwitch);
		assertTrue(dialogSays("输入的手机号码已注册"));
	}

	@Test
	public void signInKeepsTheCookieAndTellsTheService() throws Exception {
		AppContext app = app();
		// register creates an account straight from AppContext, and Logout then leaves the app
		// signed out, so the screen itself has to do the signing in.
		User user = app.register("13800000022", "gina", "secret1");
		app.Logout();
		openMain();
		SigninActivity signin = open(SigninActivity.class, new Intent());
		type(signin, R.id.AccountTxt, "13800000022");
		type(signin, R.id.PasswdTxt, "wrong1");
		click(signin, R.id.SigninSwitch);
		assertTrue(dialogSays("账号或密码错误"));
		assertEquals(0, app.loginUid);
		type(signin, R.id.PasswdTxt, "secret1");
		click(signin, R.id.SigninSwitch);
		assertTrue(dialogSays("登录成功。"));
		// After a good sign-in the link service holds the same uid, a cookie property is stored,
		// and getProfile(true) returns this user's profile.
		assertEquals(user.getUid(), app.linkService.getLoginUid());
		assertNotNull(app.getProperty("cookie"));
		assertEquals(user.getUid(), app.getProfile(true).getUid());

		click(signin, R.id.TencentLoginBt);
		assertTrue(dialogSays("onError: QQ 登录在此不可用"));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		AppContext app = app();
		app.register("13800000023", "hank", "oldpass1");
		app.Logout();
		PasswdActivity passwd = open(PasswdActivity.class, new Intent());
		verifyByCode(passwd, "13800000023");
		type(passwd, R.id.NewPasswd, "newpass1");
		type(passwd, R.id.ConfirmPasswd, "newpass2");
		click(passwd, R.id.ConfirmSwitch);
		assertTrue(dialogSays("两次输入密码不一致"));
		type(passwd, R.id.ConfirmPasswd, "newpass1");
		click(passwd, R.id.ConfirmSwitch);
		assertTrue(dialogSays("找回密码成功。"));
		// Both logins go straight to the server: the new password is accepted and the old one no
		// longer is.
		assertTrue(app.login("13800000023", "newpass1").getValidate().OK());
		assertFalse(app.login("13800000023", "oldpass1").getValidate().OK());
	}

	@Test
	public void requestsThatFailAreToldAndEndTheWait() throws Exception {
		AppContext app = app();
		openMain();
		SignupActivity signup = open(SignupActivity.class, new Intent());
		verifyByCode(signup, "13800000028");
		type(signup, R.id.UsernameTxt, "lily");
		type(signup, R.id.PasswdTxt, "secret1");
		// serverDown is called only once the form is filled in, so the failure dialog comes from
		// the sign-up request itself, and the screen's wait ends with it.
		serverDown();
		click(signup, R.id.SignupSwitch);
		assertTrue(dialogSays("连接服务器失败"));

		SigninActivity signin = open(SigninActivity.class, new Intent());
		type(signin, R.id.AccountTxt, "13800000028");
		type(signin, R.id.PasswdTxt, "secret1");
		click(signin, R.id.SigninSwitch);
		assertTrue(dialogSays("连接服务器失败"));

		serverUp();
		signedIn("13800000029", "mary");
		ProfileInfo info = open(ProfileInfo.class, new Intent());
		click(info, R.id.ProfileInfoName);
		type(info, R.id.MyNameText, "marianne");
		serverDown();
		click(info, R.id.ConfirmSwitch);
		assertTrue(dialogSays("操作失败，请检测网络。"));

		ProfileSetting setting = open(ProfileSetting.class, new Intent());
		// The server is still down here, yet signing out succeeds and clears loginUid, so sign-out
		// does not depend on a reply.
		click(setting, R.id.SignoutSwitch);
		assertTrue(dialogSays("退出成功。"));
		assertEquals(0, app.loginUid);
	}

	@Test
	public void smsFailureInPlainTextIsShown() throws Exception {
		openMain();
		signedIn("13800000020", "nora");
		Class<?>[] screens = { SignupActivity.class, PasswdActivity.class, ProfileInfoMobileBind.class };
		for (Class<?> screen : screens) {
			// Each screen is opened afresh with an empty mobile extra. Then the SMS library's
			// static after method is called through reflection, delivering a failed get-code event
			// that carries a Throwable with plain-text detail.
			open(screen.asSubclass(Activity.class), new Intent().putExtra("mobile", ""));
			ReflectionHelpers.callStaticMethod(SMSSDK.class, "after",
					ClassParameter.from(int.class, SMSSDK.EVENT_GET_VERIFICATION_CODE),
					ClassParameter.from(int.class, SMSSDK.RESULT_ERROR),
					ClassParameter.from(Object.class, new Throwable("network unreachable")));
			assertTrue(screen.getSimpleName(), dialogSays("验证失败，稍后重试"));
			// Dropping every registered handler keeps the screen just checked from also receiving
			// the event sent to the next one.
			SMSSDK.unregisterAllEventHandler();
		}
	}

	@Test
	public void logOutFromSettingsEndsTheSession() throws Exception {
		AppContext app = app();
		MainActivity main = openMain();
		User user = signedIn("13800000024", "ivy");
		String cookie = app.getProperty("cookie");
		ProfileSetting setting = open(ProfileSetting.class, new Intent());
		click(setting, R.id.SignoutSwitch);
		assertTrue(dialogSays("退出成功。"));
		assertEquals(0, app.loginUid);
		assertEquals(0, app.linkService.getLoginUid());
		app.setProperty("cookie", cookie);
		// Even with the old cookie put back, the profile comes back with uid 0, so sign-out ended
		// the session rather than only forgetting the cookie.
		assertEquals(0, app.getProfile(true).getUid());
	}

	@Test
	public void profilePageShowsTheUserAndLogsOutFromItsMenu() throws Exception {
		AppContext app = app();
		MainActivity main = openMain();
		main.loadFragment("PROFILE");
		idle(200);
		click(main, R.id.ProfileItemPurse);
		assertEquals(SigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		signedIn("13800000025", "jack");
		// The balance is raised on the server behind the app's back, and sycLogin hands the cookie
		// to the link service. isUpdateProfile asks for a reload, and leaving the tab and coming
		// back rebuilds the page, so 12.5 coins show as 12.50.
		server.user(app.loginUid).coin = 12.5;
		app.linkService.sycLogin(app.getProperty("cookie"));
		app.isUpdateProfile = true;
		main.loadFragment("MAIN");
		idle(100);
		main.loadFragment("PROFILE");
		assertTrue(AppHost.waitFor(5000, () -> "12.50".equals(text(main, R.id.ProfileCoinValueTxt))));
		assertEquals("jack", text(main, R.id.ProfileUserName));
		assertEquals("1", text(main, R.id.SysCount));
		assertEquals(View.GONE, main.findViewById(R.id.MsgCount).getVisibility());
		click(main, R.id.ProfileItemPurse);
		assertEquals(ProfileMyPurse.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main, R.id.MainNavMore);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.MenuLogoutView).performClick();
		assertEquals(0, app.loginUid);
		assertNull(app.getProperty("cookie"));
		assertTrue(main.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileInfoChangesNameAvatarAndMobile() throws Exception {
		AppContext app = app();
		openMain();
		signedIn("13800000026", "kate");
		ProfileInfo info = open(ProfileInfo.class, new Intent());
		click(info, R.id.ProfileInfoName);
		type(info, R.id.MyNameText, "k");
		click(info, R.id.ConfirmSwitch);
		// A one-letter name is refused by the screen's name rule, while the nine-letter name below
		// passes and reaches the server.
		assertTrue(dialogSays("输入的名称规格不正确"));
		type(info, R.id.MyNameText, "katherine");
		click(info, R.id.ConfirmSwitch);
		assertTrue(dialogSays("操作成功"));
		assertEquals("katherine", server.user(app.loginUid).name);
		// The result dialog is dismissed and the looper run briefly, so the next dialog found is
		// the avatar chooser and not this one.
		ShadowDialog.getLatestDialog().dismiss();
		idle(100);

		click(info, R.id.ProfileInfoAvatar);
		// The first chooser item leads to a content pick. Answering it with a picture URI makes
		// the screen start a crop request, whose reply carries the cropped image as a Bitmap in
		// the data extra.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		Bitmap face = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		assertTrue(dialogSays("上传成功"));
		assertNotNull(server.user(app.loginUid).avatar);
		// The uploaded file is named after the uid, for example avatar42.png for uid 42, and the
		// avatar view then shows the 32-pixel bitmap.
		assertTrue(server.user(app.loginUid).avatar.endsWith("avatar" + app.loginUid + ".png"));
		ShadowDialog.getLatestDialog().dismiss();
		idle(100);
		assertEquals(32, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ProfileInfoAvatarImg)).getDrawable()).getBitmap().getWidth());

		ProfileInfoMobileBind bind = open(ProfileInfoMobileBind.class, new Intent());
		type(bind, R.id.Country, "86");
		type(bind, R.id.Mobile, "13800000027");
		click(bind, R.id.VerifySwitch);
		assertTrue(AppHost.waitFor(5000, () -> bind.findViewById(R.id.CodeBox).getVisibility() == View.VISIBLE));
		type(bind, R.id.Code, smsCode("13800000027"));
		click(bind, R.id.VerifySwitch);
		assertTrue(dialogSays("绑定手机号成功。"));
		assertEquals("13800000027", server.user(app.loginUid).mobile);

		// The app's own profile is given the new number by hand before ProfileInfoMobile opens, so
		// that screen has a bound number to offer for unbinding; the confirm dialog's OK button
		// then sends the request.
		app.profile.getUser().setMobile("13800000027");
		ProfileInfoMobile mobile = open(ProfileInfoMobile.class, new Intent());
		click(mobile, R.id.UnbindSwitch);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		assertTrue(dialogSays("解绑手机号成功。"));
		assertEquals("", server.user(app.loginUid).mobile);
		assertFalse(text(mobile, R.id.MobileBindTxt).contains("13800000027"));
	}
}
