/*
 * Robolectric tests that drive the account screens against the server the harness provides: each
 * brings activities up through AppHarness.launch or follow, clicks and types into their views, and
 * waits with until for toasts, started activities or codes from the server. Accounts are made
 * fresh with signUp or register, so tests share no users, but the app's Constant login state
 * carries from one step to the next and each test sets up the login it needs.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtenia.wutong.activity.WelcomeActivity;
import com.evtenia.wutong.activity.classes.ClassJoinActivity;
import com.evtenia.wutong.activity.constacts.ConstactsFragment;
import com.evtenia.wutong.activity.discuss.DiscussionFragment;
import com.evtenia.wutong.activity.find.FindFragment;
import com.evtenia.wutong.activity.login.ForgetPWDActivity;
import com.evtenia.wutong.activity.login.Login1Activity;
import com.evtenia.wutong.activity.login.Login2Activity;
import com.evtenia.wutong.activity.login.Reg2Activity;
import com.evtenia.wutong.activity.login.WXRegisteredActivity;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.setting.HelpActivity;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.User;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.student.homework.list.HomeworkListFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash, the landing screen, register, log in, reset, WeChat, log out, exit. */
public class AccountTest extends AppHarness {

	/**
	 * performClick returns false when the view has no click listener, which fails the test here.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Starts the app at its launcher, as the host does, and follows it to this screen. */
	private static <T extends Activity> T start(Class<T> cls) {
		// Builds the launcher intent as the system would, so the test goes through
		// WelcomeActivity's routing instead of opening the screen directly.
		WelcomeActivity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		T front = follow(cls);
		// The splash must finish itself after routing, so back does not return to it.
		assertTrue(splash.isFinishing());
		return front;
	}

	@Test
	public void splashRoutesByStoredLogin() throws Exception {
		// logged out, first start: the guide, whose last page goes on to log in, and back to the landing
		HelpActivity guide = start(HelpActivity.class);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(1);
		click(guide, R.id.goto_next);
		// Back is sent straight to onKeyDown, with no event object; the landing screen is expected
		// next.
		follow(Login2Activity.class).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		follow(Login1Activity.class);
		// logged out, guide seen: the landing screen
		start(Login1Activity.class);
		// a stored login: the role's main screen
		signUp("2", "家长甲乙丙丁");
		start(MainActivity_P.class);
		// a stored login the server no longer takes: its message, then the landing screen
		Constant.setLoginPasswd("wrong-one");
		start(Login1Activity.class);
		toast("自动登录失败,密码错误");
	}

	/**
	 * Registers through the landing screen, by phone and SMS code or else by e-mail, and goes on to
	 * the screen given.
	 */
	private static void register(int button, String name, String email, Class<? extends Activity> then)
			throws Exception {
		Login1Activity landing = launch(Login1Activity.class);
		click(landing, button);
		Reg2Activity reg = follow(Reg2Activity.class);
		String login = email;
		if (email == null) {
			click(reg, R.id.reg_by_phone);
			// A phone login built from nanoTime: 13900000000 plus 0 to 99999998, so it changes
			// from run to run.
			login = String.valueOf(13900000000L + System.nanoTime() % 99999999L);
			type(reg, R.id.reg_phone, login);
			click(reg, R.id.reg_getcode);
			until("the code's answer", () -> !reg.findViewById(R.id.reg_getcode).isEnabled()); // its toast before the next
			type(reg, R.id.reg_code, code(login));
		} else {
			type(reg, R.id.e_mail, email);
		}
		type(reg, R.id.reg_password, PASSWORD);
		type(reg, R.id.reg_username, "abcde");
		// The first submit uses a five-letter name, so the name rule's toast is checked before the
		// real name goes in.
		confirm(reg);
		until("the name rule", () -> "姓名不带中文不能少于6个字符!".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.reg_username, name);
		confirm(reg);
		follow(then);
		toast("注册成功!");
		// The landing screen must have finished once registration succeeded.
		assertTrue(landing.isFinishing());
		// Registration leaves the app logged in as the new account, with this login and name.
		assertEquals(login, Constant.getUsername());
		assertEquals(name, Constant.getName());
	}

	/** The code that the server sent to this phone or e-mail. */
	private static String code(String login) {
		// The code reaches StubServer only after the app's request, so this polls until it is
		// there.
		until("the code for " + login, () -> server.StubServer.lastCode(login) != null);
		return server.StubServer.lastCode(login);
	}

	private static void confirm(Reg2Activity reg) {
		click(reg, R.id.reg_submit);
		// The submit raises an AlertDialog; its positive button is pressed to go on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void registerEachWay() throws Exception {
		register(R.id.reg_teacher, "王老师", null, MainActivity_T.class);
		assertEquals("1", Constant.getRole());
		register(R.id.reg_parent, "李家长", null, MainActivity_P.class);
		assertEquals("2", Constant.getRole());
		String email = "s" + System.nanoTime() + "@school.example";
		// The student registers by e-mail and is sent to ClassJoinActivity instead of a main
		// screen.
		register(R.id.reg_student, "student1", email, ClassJoinActivity.class);
		assertEquals("3", Constant.getRole());
	}

	@Test
	public void logInAndWrongPassword() throws Exception {
		String phone = signUp("3", "张学生");
		Login2Activity login = launch(Login2Activity.class);
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, "not-it");
		click(login, R.id.login_submit);
		toast("密码错误");
		// A wrong password keeps the login screen open for another try.
		assertFalse(login.isFinishing());
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_submit);
		follow(MainActivity_C.class);
		assertTrue(login.isFinishing());
		// the next log-in screen offers the account last used
		login = launch(Login2Activity.class);
		// The username field is expected to be filled in already.
		assertEquals(phone, ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}

	/** Resets the password from the login screen, with the code that the server sent. */
	private static void reset(String login, String toast, Class<? extends Activity> then) throws Exception {
		click(launch(Login2Activity.class), R.id.login_forget);
		ForgetPWDActivity forget = follow(ForgetPWDActivity.class);
		type(forget, R.id.forget_phone, login);
		click(forget, R.id.forget_getcode);
		type(forget, R.id.forget_code, code(login));
		toast(toast);
		type(forget, R.id.forget_password, "newpass1");
		click(forget, R.id.forget_submit);
		toast("密码重置成功!");
		follow(then);
		// The new password is checked against the server through RequestManager.login; "0" is the
		// code the tests take as success.
		assertEquals("0", RequestManager.login(login, "newpass1").getCode());
	}

	@Test
	public void resetPassword() throws Exception {
		reset(signUp("1", "赵老师"), "验证码请求成功,请注意查收!", MainActivity_T.class);
		User student = new User();
		student.setEmail("r" + System.nanoTime() + "@school.example");
		student.setRole("3");
		student.setNickname("钱学生");
		student.setPassword(PASSWORD);
		// Made through RequestManager with the flag false and no token, unlike signUp; its login
		// is the e-mail address.
		assertEquals("0", RequestManager.register(student, false).getCode());
		reset(student.getEmail(), "请求验证码成功，请登录邮箱查看验证码", MainActivity_C.class);
	}

	/** Asks for a code for this phone; the button counts down, then offers another code when the count ends. */
	private static void countsDown(Activity a, int phone, String login, int button) {
		type(a, phone, login);
		click(a, button);
		TextView b = a.findViewById(button);
		until("the count", () -> b.getText().toString().startsWith("等待("));
		assertFalse(b.isEnabled());
		// The looper's clock jumps 60 s at once; the label must then still show 50 to 59 or 60
		// seconds, and 61 s more must bring back the button and its text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(b.getText().toString(), b.getText().toString().matches("等待\\((5\\d|60)秒\\)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isEnabled());
	}

	@Test
	public void codeButtonCountsDownOnRegisterAndReset() throws Exception {
		click(launch(Login1Activity.class), R.id.reg_teacher);
		Reg2Activity reg = follow(Reg2Activity.class);
		click(reg, R.id.reg_by_phone);
		// Registration side with a fresh phone first, then the reset screen with an account that
		// exists.
		countsDown(reg, R.id.reg_phone, String.valueOf(13900000000L + System.nanoTime() % 99999999L), R.id.reg_getcode);
		String phone = signUp("2", "冯家长");
		click(launch(Login2Activity.class), R.id.login_forget);
		countsDown(follow(ForgetPWDActivity.class), R.id.forget_phone, phone, R.id.forget_getcode);
	}

	@Test
	public void weChatUserPicksRole() throws Exception {
		Login2Activity login = launch(Login2Activity.class);
		click(login, R.id.third_logo);
		// The third-party choice is a Dialog, taken as the latest one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.third_login_wx).performClick());
		WXRegisteredActivity pick = follow(WXRegisteredActivity.class);
		// The role is picked only after the sign-in has stored a username.
		until("the sign-in to end", () -> !Constant.getUsername().isEmpty());
		click(pick, R.id.reg_parent_wx);
		follow(MainActivity_P.class);
		assertEquals("2", Constant.getRole());
		// The server must hold the role too, checked by logging in with the password "weixin".
		assertEquals("2", RequestManager.login(Constant.getUsername(), "weixin").getUser().getRole());
	}

	@Test
	public void logOut() throws Exception {
		signIn(signUp("2", "孙家长"));
		MainActivity_P main = launch(MainActivity_P.class);
		// Opens the sliding menu, where left_setting is.
		main.toggle();
		click(main, R.id.left_setting);
		SettingActivity setting = follow(SettingActivity.class);
		click(setting, R.id.setting_logout);
		// Confirms in the PopupWindow that the logout button raised.
		assertTrue(popup().findViewById(R.id.pop_submit).performClick());
		follow(Login2Activity.class);
		// The main screen closes later than the click, so it is awaited.
		until("the main screen to close", main::isFinishing);
		assertEquals("", Constant.getUsername());
		// Logging out leaves both stored credentials as empty strings.
		assertEquals("", Constant.getLoginPasswd());
	}

	private static Class<?> content(FragmentActivity main) {
		// The fragment may be added after the activity is up, so this waits for it.
		until("the content", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
	}

	private static void menu(FragmentActivity main, int row, Class<?> shows) {
		assertTrue(main.findViewById(row).performClick());
		until(shows.getSimpleName(), () -> content(main) == shows);
	}

	@Test
	public void mainScreensShowMenuAndContent() throws Exception {
		signIn(signUp("1", "吴老师"));
		MainActivity_T teacher = launch(MainActivity_T.class);
		// The teacher's home is the HomeworkListFragment of the zjj.homework.list package, not the
		// imported one that parents and students get.
		assertEquals(com.evtenia.wutong.zjj.homework.list.HomeworkListFragment.class, content(teacher));
		View mine = teacher.findViewById(R.id.menu_frame);
		// Hidden until toggle(); choosing a menu row must hide it again.
		assertFalse(mine.isShown());
		teacher.toggle();
		assertTrue(mine.isShown());
		String rows = texts(mine);
		// texts() puts a newline after each visible text, so name then role appear as consecutive
		// lines.
		assertTrue(rows, rows.contains("吴老师\n老师\n") && rows.contains("联系人") && rows.contains("讨论组"));
		menu(teacher, R.id.left_constacts, ConstactsFragment.class);
		assertFalse(mine.isShown());
		menu(teacher, R.id.left_discussion, DiscussionFragment.class);
		menu(teacher, R.id.left_finding, FindFragment.class);
		menu(teacher, R.id.back_to_home, com.evtenia.wutong.zjj.homework.list.HomeworkListFragment.class);

		signIn(signUp("2", "郑家长"));
		MainActivity_P parent = launch(MainActivity_P.class);
		assertEquals(HomeworkListFragment.class, content(parent));
		parent.toggle();
		rows = texts(parent.findViewById(R.id.menu_frame));
		// The parent's menu has 发现 but no contacts row.
		assertTrue(rows, rows.contains("郑家长\n家长\n") && !rows.contains("联系人") && rows.contains("发现"));
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		signIn(signUp("3", "周学生"));
		MainActivity_C main = launch(MainActivity_C.class);
		assertEquals(HomeworkListFragment.class, content(main));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		toast(" 连续按返回键将退出应用 ! ");
		// 2.1 s of looper time pass, so the first press has expired and the next one again only
		// shows the toast; only the press after that finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
		// Leaving is expected to stop at least one service.
		assertNotNull(shadowOf(app()).getNextStoppedService());
	}
}
