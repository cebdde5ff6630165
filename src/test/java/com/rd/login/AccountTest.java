/*
 * Drives the login, registration, password and binding screens under Robolectric against a backend
 * started before and stopped after each test, checking toasts, started intents, result codes and
 * the UserSession singleton. Replies come back asynchronously, so the helpers type into views,
 * click, and then poll the main looper through await until a Check holds. started, finished and
 * shown build on that polling to return the next intent, assert that a screen finished, or return
 * a details screen whose user name is filled in. Tests seed accounts, read sent codes and tokens,
 * and switch sendType through backend.accounts. Because UserSession is shared, a login made in one
 * step is what later steps read back.
 */
package com.rd.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;

import com.landerix.lib.R;
import com.rd.user.UserInfo;
import com.rd.user.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import server.AccountRoutes;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Tests reach the account routes through backend.accounts to add users, issue tokens, read
	 * sent codes and look accounts up.
	 */
	private Backend backend;

	@Before
	public void start() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stop() {
		backend.stop();
	}

	/**
	 * Condition polled by await; an implementation may also capture a value as a side effect, as
	 * started does with the next intent.
	 */
	private interface Check {
		boolean done();
	}

	/** Runs the main looper until the check holds (at most 10 s). */
	private static boolean await(Check check) throws InterruptedException {
		// Idling before each check runs whatever has been posted to the main looper, so results
		// from requests can land; the sleep gives those requests time to answer.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (check.done()) {
				return true;
			}
			Thread.sleep(20);
		}
		// Some callers assert this false result, while started and code ignore it and return
		// whatever they captured, which may be null.
		return false;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The single idle runs work the click posts right away; anything waiting on a network reply
	 * still needs await.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks, then waits for this message. */
	private static boolean clickShows(Activity a, int id, final String message) throws InterruptedException {
		// Clearing recorded toasts first means an identical message from an earlier click can't
		// satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		return await(new Check() {
			public boolean done() {
				return ShadowToast.showedToast(message);
			}
		});
	}

	private static Intent started(final Activity a) throws InterruptedException {
		// The array slot lets the anonymous Check hand the intent out, and it must be kept from
		// the successful call because getNextStartedActivity removes each intent it returns.
		final Intent[] next = new Intent[1];
		await(new Check() {
			public boolean done() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		// Null if nothing was started within the wait; callers then fail when they read the
		// intent.
		return next[0];
	}

	/**
	 * Fails the test unless the screen calls finish within the wait.
	 */
	private static void finished(final Activity a) throws InterruptedException {
		assertTrue(await(new Check() {
			public boolean done() {
				return a.isFinishing();
			}
		}));
	}

	/**
	 * A non-empty user name view is taken as the sign that the details screen has loaded its
	 * profile.
	 */
	private static UserDetailsActivity shown(Intent intent) throws InterruptedException {
		final UserDetailsActivity details = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
		assertTrue(await(new Check() {
			public boolean done() {
				return text(details, R.id.user_name).length() > 0;
			}
		}));
		return details;
	}

	/**
	 * Logs the user in directly at the backend and passes the issued token in the extra the
	 * details screen reads, skipping the login UI.
	 */
	private UserDetailsActivity details(AccountRoutes.User user) throws InterruptedException {
		return shown(new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class)
				.putExtra("会员token", backend.accounts.login(user)));
	}

	/**
	 * Full login through the UI; returns the intent the login screen started, or null if it
	 * started none.
	 */
	private static Intent login(String name, String password) throws InterruptedException {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, password);
		click(login, R.id.login_button);
		return started(login);
	}

	/**
	 * The code is recorded only when the send request reaches the backend, which happens after the
	 * click returns, so the backend is polled.
	 */
	private String code(final String account) throws InterruptedException {
		await(new Check() {
			public boolean done() {
				return backend.accounts.code(account) != null;
			}
		});
		return backend.accounts.code(account);
	}

	/**
	 * Waits for the sent toast instead of polling, then returns the code the backend stored for
	 * that account.
	 */
	private String sendCode(Activity a, String account) throws InterruptedException {
		type(a, R.id.findPwd_phone_et, account);
		assertTrue(clickShows(a, R.id.by_yanzhengma, "验证码已发送"));
		return backend.accounts.code(account);
	}

	/**
	 * Saves a user holding only uid and token, then reruns Application.onCreate so the startup
	 * handling of a saved session runs again; callers wait for its effects.
	 */
	private static void relaunch(String uid, String token) {
		UserInfo saved = new UserInfo();
		saved.setUid(uid);
		saved.setToken(token);
		UserSession.getInstance().saveUserInfo(saved);
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void passwordLoginOpensTheUserDetailsOrFinishes() throws Exception {
		// One account has only a phone and the other only an e-mail, with the same password, so
		// both kinds of login name are used.
		backend.accounts.addUser("13800000001", null, "secret1");
		backend.accounts.addUser(null, "kx@example.com", "secret1");
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		// The checks run in order: both fields empty, then a name too short to be an account
		// (1380000 has seven digits), then a valid number with the wrong password, each with its
		// own toast.
		assertTrue(clickShows(login, R.id.login_button, "用户名、密码均不能为空"));
		type(login, R.id.login_name, "1380000");
		type(login, R.id.login_password, "wrong1");
		assertTrue(clickShows(login, R.id.login_button, login.getString(R.string.invalid_account)));
		type(login, R.id.login_name, "13800000001");
		assertTrue(clickShows(login, R.id.login_button, "用户名或密码错误"));

		// A correct login starts the details screen, which shows the phone, and the session
		// singleton now holds that phone.
		UserDetailsActivity details = shown(login("13800000001", "secret1"));
		assertEquals("手机：13800000001", text(details, R.id.user_phone));
		assertEquals("13800000001", UserSession.getInstance().getUserInfo().getPhone());

		// With this boolean extra set, a login finishes the screen with result code 0x14 instead
		// of opening details, and the session takes the e-mail user.
		UserLogin once = Robolectric.buildActivity(UserLogin.class, new Intent(details, UserLogin.class)
				.putExtra("只登陆，然后退出到返回时的界面登录成功后finish()UserLogin", true)).setup().get();
		type(once, R.id.login_name, "kx@example.com");
		type(once, R.id.login_password, "secret1");
		click(once, R.id.login_button);
		finished(once);
		assertEquals(0x14, shadowOf(once).getResultCode());
		assertEquals("kx@example.com", UserSession.getInstance().getUserInfo().getEmail());
	}

	@Test
	public void thirdPartySignInLogsInThroughLogin2() throws Exception {
		// ShareSDK.setUser supplies the profile the QQ sign-in receives; the nickname, comma
		// included, must reach the backend user's uname and the name in its first weibo entry
		// unchanged.
		HashMap<String, Object> qq = new HashMap<String, Object>();
		qq.put("userID", "qq-42");
		qq.put("nickname", "QQ秀友,北京");
		qq.put("icon", "http://qq.example/a.png");
		qq.put("token", "qq-token");
		ShareSDK.setUser(QQ.NAME, qq);
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		click(login, R.id.login_qq);
		Intent next = started(login);
		// The started intent carries login type 7 and a token that maps back, through
		// backend.accounts.tokens, to the user the sign-in created.
		assertEquals(7, next.getIntExtra("登录类型", 0));
		AccountRoutes.User user = backend.accounts.tokens.get(next.getStringExtra("会员token"));
		assertEquals("QQ秀友,北京", user.uname);
		assertEquals("QQ秀友,北京", user.weibo.getJSONObject(0).getJSONObject("extinfo").getString("name"));

		// A null profile for one provider and an error for the other must both leave the dialog
		// closed and start no screen.
		ShareSDK.setUser(SinaWeibo.NAME, null);
		ShareSDK.setError(Wechat.NAME, new Exception("denied"));
		for (int id : new int[] { R.id.login_sina, R.id.login_wechat }) {
			UserLogin again = Robolectric.setupActivity(UserLogin.class);
			click(again, id);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(again).getNextStartedActivity());
		}
	}

	@Test
	public void registrationByCodeLogsTheNewUserIn() throws Exception {
		String[] accounts = { "new@example.com", "13900000002" }; // the choice: e-mail, phone
		int[] views = { R.id.user_email, R.id.user_phone };
		// which is both the dialog item and the array index: item 0 (e-mail) must give
		// update_phone_email 2 and item 1 (phone) must give 1, hence 2 - which.
		for (int which = 0; which < 2; which++) {
			UserLogin login = Robolectric.setupActivity(UserLogin.class);
			click(login, R.id.register_button);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent intent = started(login);
			assertEquals(2 - which, intent.getIntExtra("update_phone_email", 0));
			// The fast-login screen is built from the exact intent the login screen started, so it
			// receives the mode extra.
			UserFastLogin fast = Robolectric.buildActivity(UserFastLogin.class, intent).setup().get();
			type(fast, R.id.findpwd_yanzhengma_et, sendCode(fast, accounts[which]));
			click(fast, R.id.findPwd_next_bu);
			// Once the code is accepted the new user is logged in, and the details screen shows
			// the account at the end of the matching phone or e-mail view.
			assertTrue(text(shown(started(fast)), views[which]).endsWith(accounts[which]));
		}
	}

	@Test
	public void forgottenPasswordIsResetByCodeThenLogsIn() throws Exception {
		// by phone through the backend, by phone through the SMS SDK (backend answers mob_sms), by e-mail
		String[] accounts = { "13700000001", "13700000002", "reset@example.com" };
		// Cases 0 and 1 reset a phone account and case 2 an e-mail account; only case 1 sets send
		// type mob_sms and the SDK code 2468.
		for (int i = 0; i < 3; i++) {
			backend.accounts.addUser(i < 2 ? accounts[i] : null, i < 2 ? null : accounts[i], "oldpass");
			backend.accounts.sendType = i == 1 ? "mob_sms" : "sms";
			SMSSDK.setCode(i == 1 ? "2468" : null);
			final ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
			type(forget, R.id.et_phone, accounts[i]);
			// In case 1 the code is known in advance, so the test waits for the send success
			// toast; the other cases poll the backend for the stored code.
			if (i == 1) {
				assertTrue(clickShows(forget, R.id.btn_send_code, "发送成功"));
			} else {
				click(forget, R.id.btn_send_code);
			}
			String code = i == 1 ? "2468" : code(accounts[i]);
			// A wrong code must give the error toast first, and only the right code reveals
			// layout_step_two.
			type(forget, R.id.et_verify_code, "1111");
			assertTrue(clickShows(forget, R.id.btn_next, "验证码错误"));
			type(forget, R.id.et_verify_code, code);
			click(forget, R.id.btn_next);
			assertTrue(await(new Check() {
				public boolean done() {
					return forget.findViewById(R.id.layout_step_two).getVisibility() == View.VISIBLE;
				}
			}));
			type(forget, R.id.et_new_password, "newpass1");
			// Different new and confirm passwords must be refused with the password_not_match
			// message.
			type(forget, R.id.et_confirm_password, "newpass2");
			assertTrue(clickShows(forget, R.id.btn_confirm_password, forget.getString(R.string.password_not_match)));
			type(forget, R.id.et_confirm_password, "newpass1");
			click(forget, R.id.btn_confirm_password);
			// After the reset the screen finishes, and a UI login with the new password must land
			// on the details screen.
			finished(forget);
			assertEquals(UserDetailsActivity.class.getName(), login(accounts[i], "newpass1").getComponent().getClassName());
		}
	}

	@Test
	public void passwordIsChangedOrSetFromTheUserDetails() throws Exception {
		String[] phones = { "13600000001", "13600000002" };
		// Only the first user has a password, and users[mode - 1] pairs that user with mode 1 and
		// the other with mode 2; the started intent's update_or_set_pwd must equal mode.
		AccountRoutes.User[] users = { backend.accounts.addUser(phones[0], null, "oldpass"),
				backend.accounts.addUser(phones[1], null, null) };
		for (int mode = 1; mode <= 2; mode++) {
			final UserDetailsActivity details = details(users[mode - 1]);
			click(details, R.id.change_password);
			Intent intent = started(details);
			assertEquals(mode, intent.getIntExtra("update_or_set_pwd", 0));
			ForgetPwdActivity change = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup().get();
			type(change, R.id.et_new_password, "newpass1");
			type(change, R.id.et_confirm_password, "newpass1");
			// Only mode 1 asks for the old password: a missing one gives invalid_old_password, a
			// wrong one gives the server's message, and then the right one is typed.
			if (mode == 1) {
				assertTrue(clickShows(change, R.id.btn_confirm_password, change.getString(R.string.invalid_old_password)));
				type(change, R.id.et_old_password, "badpass");
				assertTrue(clickShows(change, R.id.btn_confirm_password, "原密码错误"));
				type(change, R.id.et_old_password, "oldpass");
			}
			click(change, R.id.btn_confirm_password);
			finished(change);
			// The two screens were built separately, so the result is handed to details
			// explicitly; in both modes the button label must then read update_password.
			shadowOf(details).receiveResult(intent, shadowOf(change).getResultCode(), null);
			assertTrue(await(new Check() {
				public boolean done() {
					return text(details, R.id.change_password).equals(details.getString(R.string.update_password));
				}
			}));
			assertEquals(UserDetailsActivity.class.getName(), login(phones[mode - 1], "newpass1").getComponent().getClassName());
		}
	}

	@Test
	public void phoneAndEmailAreBoundFromTheUserDetails() throws Exception {
		// The user starts with only an e-mail; round 0 binds a phone and round 1 binds a different
		// e-mail.
		final UserDetailsActivity details = details(backend.accounts.addUser(null, "bind@example.com", "secret1"));
		final int[] buttons = { R.id.bind_phone, R.id.bind_email }, views = { R.id.user_phone, R.id.user_email };
		final String[] values = { "13500000001", "bound@example.com" };
		for (int i = 0; i < 2; i++) {
			click(details, buttons[i]);
			Intent intent = started(details);
			if (i == 1) { // a refused code binds no e-mail
				UserFastLogin refused = Robolectric.buildActivity(UserFastLogin.class, intent).setup().get();
				// TYPE_MASK_CLASS keeps only the input class bits, so variation flags on the
				// e-mail field don't affect the comparison.
				assertEquals(InputType.TYPE_CLASS_TEXT, refused.accountInput.getInputType() & InputType.TYPE_MASK_CLASS);
				type(refused, R.id.findPwd_phone_et, values[i]);
				type(refused, R.id.findpwd_yanzhengma_et, "1");
				assertTrue(clickShows(refused, R.id.findPwd_next_bu, "验证码错误"));
				// Backing out after the refused code must leave the result RESULT_CANCELED.
				refused.onBackPressed();
				assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
			}
			// A fresh screen from the same intent then binds for real: the session must hold the
			// new value, and once details gets the result it must show it.
			UserFastLogin bind = Robolectric.buildActivity(UserFastLogin.class, intent).setup().get();
			type(bind, R.id.findpwd_yanzhengma_et, sendCode(bind, values[i]));
			click(bind, R.id.findPwd_next_bu);
			finished(bind);
			UserInfo session = UserSession.getInstance().getUserInfo();
			assertEquals(values[i], i == 0 ? session.getPhone() : session.getEmail());
			shadowOf(details).receiveResult(intent, shadowOf(bind).getResultCode(), null);
			final int view = i;
			assertTrue(await(new Check() {
				public boolean done() {
					return text(details, views[view]).endsWith(values[view]);
				}
			}));
		}
	}

	@Test
	public void logoutClearsTheSessionAndAutoLoginReloadsASavedOne() throws Exception {
		AccountRoutes.User user = backend.accounts.addUser("13400000001", null, "secret1");
		UserDetailsActivity details = details(user);
		// Logout must start the login screen, finish details and leave the session logged out.
		click(details, R.id.logout);
		assertEquals(UserLogin.class.getName(), started(details).getComponent().getClassName());
		assertTrue(details.isFinishing());
		assertFalse(UserSession.isLoggedIn());

		// The uname is changed on the backend after the relaunch, so the wait passes only once the
		// session holds data fetched after startup.
		relaunch(user.uid, backend.accounts.login(user));
		user.uname = "改了名";
		assertTrue(await(new Check() {
			public boolean done() {
				return "改了名".equals(UserSession.getUname());
			}
		}));
		assertEquals("13400000001", UserSession.getInstance().getUserInfo().getPhone());
	}

	@Test
	public void aRefusedTokenLogsOut() throws Exception {
		// A saved session whose token the backend never issued must end logged out, and a details
		// screen opened with that token must send the user to login.
		relaunch("7", "expired");
		assertTrue(await(new Check() {
			public boolean done() {
				return !UserSession.isLoggedIn();
			}
		}));
		Activity details = Robolectric.buildActivity(UserDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				UserDetailsActivity.class).putExtra("会员token", "expired")).setup().get();
		assertEquals(UserLogin.class.getName(), started(details).getComponent().getClassName());
	}

	@Test
	public void aCodeOnlyVerifiesTheAccountItWasSentToOnce() throws Exception {
		// Mode 1 is the phone mode, as in the registration test; a code sent to one number must
		// not verify another.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserFastLogin.class).putExtra("update_phone_email", 1);
		UserFastLogin fast = Robolectric.buildActivity(UserFastLogin.class, intent).setup().get();
		String code = sendCode(fast, "13300000001");
		type(fast, R.id.findPwd_phone_et, "13300000002");
		type(fast, R.id.findpwd_yanzhengma_et, code);
		assertTrue(clickShows(fast, R.id.findPwd_next_bu, "验证码错误"));
		// find returning null shows that the refused attempt created no account.
		assertNull(backend.accounts.find("13300000002"));
		type(fast, R.id.findPwd_phone_et, "13300000001");
		click(fast, R.id.findPwd_next_bu);
		assertEquals(UserDetailsActivity.class.getName(), started(fast).getComponent().getClassName());

		// A second screen using the same number and the already used code is refused, so each code
		// works only once.
		UserFastLogin again = Robolectric.buildActivity(UserFastLogin.class, intent).setup().get();
		type(again, R.id.findPwd_phone_et, "13300000001");
		type(again, R.id.findpwd_yanzhengma_et, code);
		assertTrue(clickShows(again, R.id.findPwd_next_bu, "验证码错误"));
	}

	@Test
	public void aFailedSendLetsTheCodeBeAskedForAgain() throws Exception {
		// The route reads reply on every call, so each round can change what the broken route
		// returns without registering it again.
		final Backend.Reply[] reply = { null };
		Backend.Route broken = new Backend.Route() {
			public Backend.Reply handle(Backend.Call c) {
				return reply[0];
			}
		};
		// the SMS SDK sends nothing; sendcode, then getsendtype, answer an error, then a page that isn't JSON
		backend.accounts.sendType = "mob_sms";
		SMSSDK.setCode(null);
		// Round 0 uses mob_sms with no SDK code; after each round i the route is registered on
		// sendcode while i < 2 and on getsendtype after that, and reply is a 500 after even rounds
		// and a non-JSON page after odd ones.
		for (int i = 0; i < 5; i++) {
			final UserFastLogin fast = Robolectric.buildActivity(UserFastLogin.class, new Intent(RuntimeEnvironment.getApplication(),
					UserFastLogin.class).putExtra("update_phone_email", 1)).setup().get();
			type(fast, R.id.findPwd_phone_et, "13300000004");
			click(fast, R.id.by_yanzhengma);
			// Whatever the failure, the send button must become enabled again so the code can be
			// requested once more.
			assertTrue(await(new Check() {
				public boolean done() {
					return fast.sendCodeButton.isEnabled();
				}
			}));
			// From round 1 on, the send type is sms.
			backend.accounts.sendType = "sms";
			reply[0] = i % 2 == 0 ? Backend.Reply.status(500) : Backend.Reply.text("<html></html>");
			backend.on("api.service.example", "/app/openapi/user/" + (i < 2 ? "sendcode" : "getsendtype"), broken);
		}
	}

	@Test
	public void aCountdownStopsWithItsScreen() throws Exception {
		// One fast-login screen in phone mode and one forgot-password screen, with each screen's
		// phone field and send button ids at the same index in ids.
		ActivityController<?>[] screens = { Robolectric.buildActivity(UserFastLogin.class, new Intent(RuntimeEnvironment.getApplication(),
				UserFastLogin.class).putExtra("update_phone_email", 1)).setup(),
				Robolectric.buildActivity(ForgetPwdActivity.class).setup() };
		final int[][] ids = { { R.id.findPwd_phone_et, R.id.by_yanzhengma }, { R.id.et_phone, R.id.btn_send_code } };
		for (int i = 0; i < 2; i++) {
			final Activity a = screens[i].get();
			// A label different from the one before the click marks the countdown as running.
			final String label = text(a, ids[i][1]);
			final int which = i;
			type(a, ids[i][0], "13300000005");
			click(a, ids[i][1]);
			assertTrue(await(new Check() {
				public boolean done() {
					return !text(a, ids[which][1]).equals(label);
				}
			}));
			// After destroy the label is read, then read again after 1.5 s of idling; equal text
			// shows no countdown tick reached the destroyed screen.
			screens[i].destroy();
			ShadowLooper.idleMainLooper();
			String last = text(a, ids[i][1]);
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			assertEquals(last, text(a, ids[i][1]));
		}
	}
}
