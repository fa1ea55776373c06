/*
 * Robolectric tests of the account screens against a stub server. Each test drives activities
 * through clicks and typed text, waits with idleUntil for asynchronous replies, and checks toasts,
 * started intents, saved preferences and the server state read back with call. The helpers at the
 * end build and start activities, read preferences and toasts, clear a storage directory and read
 * the last SMS line the stub logged; newUser, loggedIn, idleUntil and call are inherited from
 * ShopTest.
 */
package com.evrevia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.android.ui.ActivityTaskManager;
import com.evrevia.android.ui.AnnouncementActivity;
import com.evrevia.android.ui.HistoryAddressActivity;
import com.evrevia.android.ui.HistoryBillActivity;
import com.evrevia.android.ui.HomeActivity;
import com.evrevia.android.ui.LoginActivity;
import com.evrevia.android.ui.LuckyDrawActivity;
import com.evrevia.android.ui.ProfileActivity;
import com.evrevia.android.ui.RanKingActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Users;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, forgotten password, QQ/Sina sign-in, profile, ranking. */
public class AccountTest extends ShopTest {

	@Test
	public void logInFromHomeOpensProfileAndRemembers() {
		// user[0] is the account phone number and user[1] its password, as the typing below shows.
		String[] user = newUser();
		// another test's menu screen may still be listed; then login would return to its checkout
		ActivityTaskManager.getInstance().removeActivity("SGoodsActivity");
		HomeActivity home = home();
		home.findViewById(R.id.home_account).performClick();
		// start checks that the home button asked for LoginActivity and builds it from that very
		// intent.
		LoginActivity login = start(home, LoginActivity.class);
		type(login, R.id.login_account_et, user[0]);
		type(login, R.id.login_psw_et, user[1]);
		// Ticks remember-password before submitting.
		login.findViewById(R.id.login_rempsw_chkbx).performClick();
		login.findViewById(R.id.login_submit_btn).performClick();
		// The login reply is asynchronous, so the test waits until some activity has been started.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(ProfileActivity.class.getName(), shadowOf(login).peekNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(toasted("登录成功"));
		// The saved token must equal the static App.AUTH, and the server must know it as this
		// user.
		String auth = prefs("auth").getString("auth", null);
		assertEquals(auth, App.AUTH);
		assertEquals(user[0], call("muserinfo", "auth", auth).optJSONObject("data").optString("username"));
		// remember me: the next login screen is filled in with the account; the password is kept nowhere
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(user[0], text(again, R.id.login_account_et));
		assertEquals("", text(again, R.id.login_psw_et));
		assertFalse(prefs("hhjLogion").getAll().containsValue(user[1]));
	}

	@Test
	public void loginChecksPhoneAndPasswordLengthAndShowsWrongPassword() {
		String[] user = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Dropping the first character makes the account fail the phone-number check, reported as
		// the field's error.
		type(login, R.id.login_account_et, user[0].substring(1));
		type(login, R.id.login_psw_et, user[1]);
		login.findViewById(R.id.login_submit_btn).performClick();
		assertEquals("手机号格式输入错误", ((EditText) login.findViewById(R.id.login_account_et)).getError().toString());

		type(login, R.id.login_account_et, user[0]);
		// A three-character password is below the 4-32 range; no dialog shown means neither check
		// sent a request.
		type(login, R.id.login_psw_et, "123");
		login.findViewById(R.id.login_submit_btn).performClick();
		assertEquals("请输入4-32字符", ((EditText) login.findViewById(R.id.login_psw_et)).getError().toString());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		// Appending a character gives a well-formed but wrong password, so the server refuses and
		// nothing is started, finished or saved.
		type(login, R.id.login_psw_et, user[1] + "0");
		login.findViewById(R.id.login_submit_btn).performClick();
		idleUntil(() -> toasted("用户名或密码错误"));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(prefs("auth").getString("auth", null));
	}

	@Test
	public void registerSendsThePasswordBySms() {
		// A random eight-digit tail gives each run its own phone number to register.
		String phone = String.format("137%08d", new Random().nextInt(100000000));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_reg_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reg_dialog_et)).setText(phone);
		dialog.findViewById(R.id.reg_dialog_ok).performClick();
		// OK closes the dialog at once, before the reply arrives.
		assertFalse(dialog.isShowing());
		idleUntil(() -> toasted("注册成功,密码已以短信方式发送至您的手机,请注意查收"));

		// The digits of the SMS text are taken as the password; exactly six are expected, and
		// mlogin's ret 0 means the login works.
		String password = lastSms(phone).replaceAll("\\D", "");
		assertEquals(6, password.length());
		assertEquals(0, call("mlogin", "login_info", phone, "password", password).optInt("ret"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		String[] user = newUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetpsw_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView getCode = (TextView) dialog.findViewById(R.id.dialog_forgetpassword_button_getcode);
		// Before any code is requested the button shows its idle label.
		assertEquals("获取验证码", getCode.getText().toString());
		((TextView) dialog.findViewById(R.id.dialog_forgetpassword_edittext_user)).setText(user[0]);
		getCode.performClick();
		// Waits both for the code SMS and for the countdown label, during which the button must be
		// disabled.
		idleUntil(() -> lastSms(user[0]).startsWith("您的验证码是") && getCode.getText().toString().matches("\\d+秒后可用"));
		assertFalse(getCode.isEnabled());
		String code = lastSms(user[0]).replaceAll("\\D", "");

		// a wrong code is refused and the password stays
		((TextView) dialog.findViewById(R.id.dialog_forgetpassword_edittext_code)).setText(code.equals("111111") ? "222222" : "111111");
		((TextView) dialog.findViewById(R.id.dialog_forgetpassword_edittext_password)).setText("newpass1");
		// The wrong code is chosen to differ from the real one, so this step can never succeed by
		// chance.
		dialog.findViewById(R.id.dialog_forgetpassword_button_submit).performClick();
		idleUntil(() -> toasted("验证码错误"));
		// ret 0 with the old password proves the refused reset changed nothing.
		assertEquals(0, call("mlogin", "login_info", user[0], "password", user[1]).optInt("ret"));

		((TextView) dialog.findViewById(R.id.dialog_forgetpassword_edittext_code)).setText(code);
		dialog.findViewById(R.id.dialog_forgetpassword_button_submit).performClick();
		idleUntil(() -> toasted("修改成功"));
		assertFalse(dialog.isShowing());
		// After the reset only the new password logs in: ret 0 for it and 1 for the old one.
		assertEquals(0, call("mlogin", "login_info", user[0], "password", "newpass1").optInt("ret"));
		assertEquals(1, call("mlogin", "login_info", user[0], "password", user[1]).optInt("ret"));
	}

	@Test
	public void qqAndSinaSignInAreRefusedOnLoginAndProfile() {
		// Starts logged out, so a non-null App.AUTH afterwards would show that a sign-in went
		// through.
		App.AUTH = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_bindsina_tv).performClick();
		// Each sign-in button must end in an error toast: a fixed text for Sina, one starting with
		// onError for QQ.
		idleUntil(() -> toasted("微博授权失败"));
		login.findViewById(R.id.login_bindtqq_tv).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("onError"));
		// no msnslogin went out (it would show the progress dialog): still logged out
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertNull(App.AUTH);

		// The same two services are then tried from the profile screen of a logged-in user.
		loggedIn();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		idleUntil(() -> text(profile, R.id.profile_user_name).length() > 0);
		// Dialog count before the clicks; an unchanged count afterwards means no bind request
		// showed its progress dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		profile.findViewById(R.id.sina_weibo_layout).performClick();
		idleUntil(() -> toasted("授权失败！"));
		// Resetting makes getTextOfLatestToast wait for a toast from the QQ click, not an older
		// one.
		ShadowToast.reset();
		profile.findViewById(R.id.tencent_weibo_layout).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("onError"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		JSONObject info = call("muserinfo", "auth", App.AUTH).optJSONObject("data");
		// The server still has neither service bound, and the profile still labels Sina as
		// unauthorised.
		assertEquals(0, info.optInt("isbindsina"));
		assertEquals(0, info.optInt("isbindtencent"));
		assertEquals("未授权(新浪微博)", text(profile, R.id.sina_weibo_Showtext));
	}

	@Test
	public void profileShowsFiguresSignsInOnceADayAndLeadsOn() {
		String[] user = loggedIn();
		HomeActivity home = home();
		ProfileActivity profile = profile(home);
		// A new user's profile shows the phone, zero money and counts, and the welcome points.
		assertEquals("手机号:" + user[0], text(profile, R.id.profile_phone_number));
		assertEquals("0.00", text(profile, R.id.profile_balance));
		assertEquals(String.valueOf(Users.WELCOME_POINTS), text(profile, R.id.profile_integral));
		assertEquals("0.00", text(profile, R.id.profile_total_spending));
		assertEquals("0", text(profile, R.id.profile_carte_times));
		assertEquals("0", text(profile, R.id.profile_total_integral));

		// Signing in twice on one day: the first succeeds, the second fails, and only 10 points
		// are added, to both point and tpoint.
		profile.findViewById(R.id.profile_sign).performClick();
		idleUntil(() -> toasted("签到成功！"));
		profile.findViewById(R.id.profile_sign).performClick();
		idleUntil(() -> toasted("签到失败！"));
		JSONObject info = call("muserinfo", "auth", App.AUTH).optJSONObject("data");
		assertEquals(Users.WELCOME_POINTS + 10, info.optInt("point"));
		assertEquals(10, info.optInt("tpoint"));

		// Each button must start its own screen; getNextStartedActivity consumes the intent, so
		// every check sees the next start.
		Object[][] buttons = { { R.id.profile_history_orders, HistoryBillActivity.class },
				{ R.id.profile_history_address, HistoryAddressActivity.class }, { R.id.profile_redeem, LuckyDrawActivity.class },
				{ R.id.announcement, AnnouncementActivity.class }, { R.id.tv_ranking_id, RanKingActivity.class } };
		for (Object[] b : buttons) {
			profile.findViewById((Integer) b[0]).performClick();
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}
		// Back finishes the profile but leaves home open.
		profile.findViewById(R.id.profile_back).performClick();
		assertTrue(profile.isFinishing());
		assertFalse(home.isFinishing());

		// log out: back to the login screen, the auth forgotten
		ProfileActivity again = profile(home);
		// Logging out starts LoginActivity, clears both the static token and the saved one, and
		// finishes the profile.
		again.findViewById(R.id.profile_retry).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(App.AUTH);
		assertNull(prefs("auth").getString("auth", null));
		assertTrue(again.isFinishing());
	}

	@Test
	public void changePasswordNeedsTheOldOneThenLogsOut() {
		String[] user = loggedIn();
		// Kept to show that a refused change does not log the user out.
		String auth = App.AUTH;
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		idleUntil(() -> text(profile, R.id.profile_user_name).length() > 0);

		// A wrong old password is refused; the user stays logged in and nothing is started.
		changePassword(profile, user[1] + "x", "secret77");
		idleUntil(() -> toasted("原密码错误"));
		assertEquals(auth, App.AUTH);
		assertNull(shadowOf(profile).peekNextStartedActivity());

		// With the right old password the change succeeds, the user is sent to LoginActivity
		// logged out, and only the new password works.
		changePassword(profile, user[1], "secret77");
		idleUntil(() -> toasted("你的密码已修改，请重新登录..."));
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertNull(App.AUTH);
		assertEquals(0, call("mlogin", "login_info", user[0], "password", "secret77").optInt("ret"));
		assertEquals(1, call("mlogin", "login_info", user[0], "password", user[1]).optInt("ret"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploadedWithoutLoggingOut() throws Exception {
		loggedIn();
		String auth = App.AUTH;
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		idleUntil(() -> text(profile, R.id.profile_user_name).length() > 0);
		// The directory is emptied before and removed again in finally, whether or not the steps
		// pass.
		deleteTree(new File("/mnt/sdcard/hhj"));
		try {
			profile.findViewById(R.id.profile_view).performClick();
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(choice.isShowing());
			// Item 1 of the choice dialog must lead to a GET_CONTENT request, as asserted next.
			shadowOf(choice).clickOnItem(1);
			Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
			// A made-up image URI is returned as the picker's result, which must make the profile
			// start a crop request.
			shadowOf(profile).receiveResult(gallery, android.app.Activity.RESULT_OK,
					new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
			// the crop app writes its picture to the file it is given and returns no bitmap
			Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
			android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			// An 8 by 8 PNG is written to the path in the crop intent's EXTRA_OUTPUT.
			try (java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath())) {
				android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, file);
			}
			// The crop result carries only a rect extra, so the profile has to read the picture
			// from that file.
			shadowOf(profile).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("rect", "0,0,8,8"));
			// Waits until the latest dialog is a progress dialog that has been dismissed, taken as
			// the end of the upload.
			idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			deleteTree(new File("/mnt/sdcard/hhj"));
		}
		// The server now holds a non-empty header for this user.
		assertFalse(call("muserinfo", "auth", auth).optJSONObject("data").optString("header").isEmpty());
		// only the avatar changed: still logged in on the profile
		assertFalse(toasted("你的密码已修改，请重新登录..."));
		assertEquals(auth, App.AUTH);
		// Drains every started intent; getNextStartedActivity returns null once none is left.
		for (Intent next; (next = shadowOf(profile).getNextStartedActivity()) != null;) {
			assertNull(next.getComponent()); // the gallery and the crop app, no login screen
		}
		assertFalse(profile.isFinishing());
	}

	@Test
	public void rankingListsUsersByPoints() throws Exception {
		loggedIn();
		// A sign-in through the stub first gives this user points before the ranking loads.
		call("usersign", "auth", App.AUTH);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.tv_ranking_id).performClick();
		RanKingActivity ranking = start(profile, RanKingActivity.class);
		ListView list = (ListView) ranking.findViewById(R.id.lv_ranking_id);
		// The adapter is set only once the ranking reply has been parsed.
		idleUntil(() -> list.getAdapter() != null);

		JSONArray server = call("ranking", "auth", App.AUTH).optJSONArray("data");
		// Rows must match the server list in count and order: rank i + 1, the integral as sent,
		// and the username cut to its first five characters plus six asterisks, e.g. "1234567890"
		// shows as "12345******".
		assertEquals(server.length(), list.getAdapter().getCount());
		for (int i = 0; i < server.length(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.style_tv_ranking_id)).getText().toString());
			assertEquals(server.getJSONObject(i).getString("integral"), ((TextView) row.findViewById(R.id.style_tv_integral_id)).getText().toString());
			String name = server.getJSONObject(i).getString("username");
			assertEquals(name.substring(0, 5) + "******", ((TextView) row.findViewById(R.id.style_tv_username_id)).getText().toString());
		}
		ranking.findViewById(R.id.btn_ranking_menu_back).performClick();
		assertTrue(ranking.isFinishing());
	}

	private static HomeActivity home() {
		// Stores IsFirst = false in the IsFirst preferences before HomeActivity is built, so every
		// test starts home with the same flag.
		prefs("IsFirst").edit().putBoolean("IsFirst", false).commit();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Home's account button with the auth saved: the profile, its figures loaded. */
	private static ProfileActivity profile(HomeActivity home) {
		home.findViewById(R.id.home_account).performClick();
		ProfileActivity profile = start(home, ProfileActivity.class);
		// A non-empty user name is the sign that the profile's data has arrived.
		idleUntil(() -> text(profile, R.id.profile_user_name).length() > 0);
		return profile;
	}

	/** Builds the activity that the given one started last. */
	private static <T extends android.app.Activity> T start(android.app.Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent is consumed here, and a different target fails the test at once.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void changePassword(ProfileActivity profile, String old, String now) {
		profile.findViewById(R.id.profile_modify).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.popup_refreshpassword_edittext_oldPassword)).setText(old);
		((EditText) dialog.findViewById(R.id.popup_refreshpassword_edittext_newPassword)).setText(now);
		// The positive button submits the old and new passwords together.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static android.content.SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** A toast with this text was shown (the app's own toast views included). */
	private static boolean toasted(String text) {
		// Toasts with their own view are matched by the text of that TextView.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (t.getView() instanceof TextView && text.equals(((TextView) t.getView()).getText().toString())) {
				return true;
			}
		}
		// Otherwise falls back to ShadowToast's record of toasts made from plain text.
		return ShadowToast.showedToast(text);
	}

	private static void deleteTree(File dir) throws java.io.IOException {
		if (dir.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				// Reverse path order deletes children before their directory; File.delete results
				// are ignored.
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	/** The last text the server "sent" to the phone; "" when none. */
	private static String lastSms(String phone) {
		try {
			// Each line is the phone, a tab, then the message; scanning from the end finds the
			// latest message for that phone.
			List<String> sms = Files.readAllLines(Paths.get("target/sms.log"));
			for (int i = sms.size() - 1; i >= 0; i--) {
				if (sms.get(i).startsWith(phone + "\t")) {
					return sms.get(i).substring(phone.length() + 1);
				}
			}
			return "";
		} catch (java.io.IOException e) {
			// A missing or unreadable log fails the test instead of reading as no SMS.
			throw new AssertionError(e);
		}
	}
}
