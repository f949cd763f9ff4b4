package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.User;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for the tests and the start: the server stand-in in-process (unless the
 * wutong.server setting names one), the main looper run while the app's background work goes on,
 * and the activities that the app starts created as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static {
		if (System.getProperty("wutong.server") == null) {
			try {
				System.setProperty("wutong.server", server.StubServer.start(0, null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The password of the accounts that signUp makes. */
	public static final String PASSWORD = "secret1";

	private static final AtomicLong PHONES = new AtomicLong(13000000000L + System.nanoTime() % 900000000L);

	/**
	 * Registers a new account by phone through the app's own RequestManager (SMS code, then
	 * user/register), which leaves the app logged in as it. Role "1" teacher, "2" parent,
	 * "3" student. Returns the phone, which is also the login.
	 */
	public static String signUp(String role, String name) throws Exception {
		String phone = String.valueOf(PHONES.incrementAndGet());
		assertEquals(0, RequestManager.getMobileVerify(phone).getCode());
		User user = new User();
		user.setUsername(phone);
		user.setPhone(phone);
		user.setToken(server.StubServer.lastCode(phone));
		user.setRole(role);
		user.setNickname(name);
		user.setPassword(PASSWORD);
		assertEquals("0", RequestManager.register(user, true).getCode());
		return phone;
	}

	/** Logs the app in as this account through RequestManager.login, as the splash does. */
	public static void signIn(String phone) throws Exception {
		assertEquals("0", RequestManager.login(phone, PASSWORD).getCode());
	}

	/**
	 * Runs the main looper until the condition holds, failing after 20 s. The looper's clock moves
	 * on with the real one, so the app's delayed messages and timers come due.
	 */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the app to start an activity and brings it up. */
	public static <T extends Activity> T next() {
		final Intent[] started = new Intent[1];
		until("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	/** Waits for the app to start an activity of this class and brings it up. */
	public static <T extends Activity> T next(Class<T> cls) {
		Activity a = next();
		assertTrue("started " + a.getClass().getName() + ", not " + cls.getName(), cls.isInstance(a));
		return cls.cast(a);
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		until("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
	}

	/** The texts of the visible TextViews (buttons and fields included) under the view. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			CharSequence h = ((TextView) view).getHint();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			} else if (h != null && h.length() > 0) {
				sb.append('[').append(h).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
