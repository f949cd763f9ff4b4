/*
 * Base class for the Robolectric tests that supplies what the app expects from outside itself. A
 * static block starts the in-process StubServer and stores its return value in the wutong.server
 * property, unless that property is set already; helpers make accounts, classes and homework
 * through the app's own RequestManager, ClassManager, PublishManager and HTTP clients. until pumps
 * the main looper in small steps against the wall clock so background threads and timers get on,
 * and launch, follow and next turn the intents the app started into running activities, which are
 * paused after each test.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.User;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.net.NetWorkConnector;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkListResult;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.homework.services.UploadManager;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the tests and the start: the server stand-in in-process (unless the
 * wutong.server setting names one), the main looper run while the app's background work goes on,
 * the activities and services that the app starts created as Android would, and the phone's
 * gallery. What the tests share (the server, the services, the app's statics) lives for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	static {
		// Runs once per JVM when the class loads; a failure is rethrown unchecked, so the class
		// fails to initialise and no test runs.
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

	/**
	 * Starts at 13000000000 plus 0 to 899999999 from nanoTime; incrementAndGet gives each signUp
	 * the next number, so logins never repeat within a run.
	 */
	private static final AtomicLong PHONES = new AtomicLong(13000000000L + System.nanoTime() % 900000000L);

	/** The ids of the accounts that signUp made, by login. */
	private static final Map<String, Integer> IDS = new HashMap<>();

	/**
	 * The services the app's main screens started, created once per process as on Android. Their
	 * polling loops never end, so no test stops them and no second one is made.
	 */
	private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

	/** The app and its server keep China's time (MyDateUtils stamps Asia/Shanghai), as a device in China. */
	@Before
	public void chinaTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a new account by phone through the app's own RequestManager (SMS code, then
	 * user/register), which leaves the app logged in as it. Role "1" teacher, "2" parent,
	 * "3" student. Returns the phone, which is also the login.
	 */
	public static String signUp(String role, String name) throws Exception {
		// Follows the app's phone registration: ask for a code, read it from StubServer, register
		// with it as the token.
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
		// Constant.getId holds the id the app stored when register logged it in.
		IDS.put(phone, Constant.getId());
		return phone;
	}

	/** The id of an account that signUp made. */
	public static int id(String login) {
		// Unboxes the map's value, so a login that signUp did not make throws
		// NullPointerException.
		return IDS.get(login);
	}

	/** Logs the app in as this account through RequestManager.login, as the splash does. */
	public static void signIn(String phone) throws Exception {
		assertEquals("0", RequestManager.login(phone, PASSWORD).getCode());
	}

	/** A class that the teacher creates and the members join by its code, through the app's ClassManager. */
	public static ClassBean klass(String name, String teacher, String... members) throws Exception {
		// ClassManager answers with int codes, checked against 0, unlike the string codes of
		// RequestManager.
		ClassBean c = ClassManager.create(teacher, PASSWORD, name).getClasses();
		for (String m : members) {
			assertEquals(0, ClassManager.join(m, PASSWORD, c.getCode()).getCode());
		}
		return c;
	}

	/** Signs in and opens this main screen, then starts the services it asked for, as Android would. */
	public static <T extends Activity> T home(String who, Class<T> main) throws Exception {
		signIn(who);
		T a = launch(main);
		Intent i;
		// Drains every service start that the activity queued in Robolectric's list.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			// One controller per service class for the JVM: a later home() hands its intent to the
			// existing service with startCommand instead of creating another.
			if (!SERVICES.containsKey(name)) {
				SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
			}
			SERVICES.get(name).withIntent(i).startCommand(0, 1);
		}
		return a;
	}

	/**
	 * A homework for these members of the class, with new pictures and a voice clip of 3 s if asked,
	 * queued from the teacher's main screen as PublishHomeworkActivity queues it and sent by
	 * PublishManager; returns its id.
	 */
	public static String publish(String teacher, int classId, List<Integer> to, String message, int pictures,
			boolean voice) throws Exception {
		home(teacher, MainActivity_T.class);
		Remind r = new Remind();
		// Wrapped in ArrayList and HashMap so the Remind holds mutable collections, which List.of
		// and Map.of are not.
		r.classids = new ArrayList<>(List.of(classId));
		r.map = new HashMap<>(Map.of(classId, to));
		r.message = message;
		r.updatetime = r.publishToken = "2024-05-06 07:08:09";
		for (int i = 0; i < pictures; i++) {
			r.imagePaths.add(png());
		}
		if (voice) {
			r.audioPath = new File(app().getCacheDir(), System.nanoTime() + ".amr").getPath();
			// The file holds only five header bytes; audiolen is set to 3 on its own, not derived
			// from it.
			Files.write(Paths.get(r.audioPath), new byte[] {'#', '!', 'A', 'M', 'R'});
			r.audiolen = 3;
		}
		r.class_name_string = "三年级一班(全)";
		// After queueing, the harness waits for each file to get a server id and for UIDB to hold
		// no homework waiting to be published.
		PublishManager.add(r, 0, 0, 0);
		uploaded(r.imagePaths);
		uploaded(voice ? List.of(r.audioPath) : List.of());
		until("the homework to be sent", () -> UIDB.homeworklistTable.readWaitPublishRemind() == null);
		// Takes the first entry of the teacher's homework list, so the newest homework must come
		// first there.
		return GsonUtils.fromJson(post(teacher, Urls.homeWorkList()), HomeworkListResult.class).reminds.get(0).id;
	}

	/** Waits for each file to go through the upload service (it polls every 5 s, PublishManager every 8 s). */
	public static void uploaded(List<String> files) {
		for (String f : files) {
			until("the upload of " + f, () -> UploadManager.getId(f) != null);
		}
	}

	/** One of the app's numbered requests (UrlStrings) as this account, through its NetWorkConnector. */
	public static String request(String who, int request, String... kv) {
		Map<String, String> map = new HashMap<>();
		map.put("login", who);
		map.put("passwd", PASSWORD);
		// kv is read in pairs, key then value; an odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		// The cast expects sendRequest to answer these requests with a String.
		return (String) NetWorkConnector.getNetWorkConnector().sendRequest(request, 1, UrlStrings.getUrl(request), map);
	}

	/** Posts as this account through the app's zjj HttpClientUtils, as its homework screens and PublishManager do. */
	public static String post(String who, String url, Object... kv) {
		// Credentials always go first; values pass through String.valueOf, so numbers may be
		// given.
		RequestParams params = new RequestParams("login", who, "passwd", PASSWORD);
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		// A one-element array lets the anonymous handler store the answer that until then polls
		// for.
		String[] out = new String[1];
		HttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] h, byte[] body) {
				out[0] = new String(body);
			}

			@Override
			public void onFailure(int code, Header[] h, byte[] body, Throwable e) {
				// A failure comes back as text, not an exception, so the caller sees "failed" and
				// the status code.
				out[0] = "failed " + code;
			}
		});
		until("the answer of " + url, () -> out[0] != null);
		return out[0];
	}

	/**
	 * Runs the main looper until the condition holds, failing after 20 s. The looper's clock moves
	 * on with the real one, so the app's delayed messages and timers come due.
	 */
	public static void until(String what, BooleanSupplier condition) {
		// Each round advances the looper 20 ms, checks, then sleeps 20 ms of real time for other
		// threads; the deadline is wall-clock, so the wait ends after about 20 s however much
		// looper time passed.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The activities that launch brought up in this test. */
	private static final List<ActivityController<?>> SHOWN = new ArrayList<>();

	/** Pauses what the test left on screen, as leaving the app does, so that no timer of its (the chat's poll) runs into the next test. */
	@After
	public void leaveApp() {
		// Controllers are paused, not destroyed, and the list is emptied for the next test.
		SHOWN.forEach(ActivityController::pause);
		SHOWN.clear();
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The class comes from the intent's component, so an intent without one throws
			// NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, postCreate, resume and visible.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			SHOWN.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T extends Activity> T launch(Class<? extends T> cls) {
		return launch(new Intent(app(), cls));
	}

	/** Waits for the app to start an activity and brings it up. */
	public static <T extends Activity> T next() {
		Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the intent that ended the wait; the array makes
		// it writable from there.
		until("an activity to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	/**
	 * Waits for the app to start an activity of this class and brings it up. Other starts are
	 * passed over, e.g. MineFragment's once-per-process jump to create or join a class.
	 */
	public static <T extends Activity> T follow(Class<T> cls) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so starts of other classes are
		// dropped for good, not left for a later follow.
		until(cls.getSimpleName(), () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& cls.getName().equals(started[0].getComponent().getClassName()));
		return launch(started[0]);
	}

	/** Waits for the finished child and hands its result to the parent that started it, as Android does. */
	public static void back(Activity child, Activity parent) {
		until(child + " to finish", child::isFinishing);
		// Robolectric matches child.getIntent() against the parent's startActivityForResult calls
		// to find the request code to deliver with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		// showedToast matches any toast shown so far, not only the latest.
		until("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
	}

	/** The content of the popup on screen (an empty view if none). */
	public static View popup() {
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		// A bare View has no id and no children, so lookups on it find nothing.
		return w == null ? new View(app()) : w.getContentView();
	}

	/** Confirms the dialog on screen. */
	public static void confirm() {
		// Uses the latest dialog shown; its layout must hold a view with the id confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the text into the field, taps the button and waits for the toast. */
	public static void enter(Activity a, int field, String text, int button, String toast) {
		type(a, field, text);
		a.findViewById(button).performClick();
		toast(toast);
	}

	/** Waits for a row of the list that shows this text. */
	public static View row(AbsListView list, String text) {
		View[] row = new View[1];
		until("a row with " + text, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Looks only at rows laid out now; until retries as the list fills or scrolls.
				if (texts(list.getChildAt(i)).contains(text)) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/** Waits for the row that shows this text and taps it. */
	public static void click(AbsListView list, String text) {
		View row = row(list, text);
		int pos = list.getPositionForView(row);
		// Goes to the list's OnItemClickListener with the row's own position and id, as a tap
		// would.
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The text of the TextView with this id on the activity's screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Answers the activity's last request, the camera's, as the camera does: a picture where it asked; returns the request. */
	public static Intent shoot(Activity a) throws Exception {
		// The last activity started for a result must be the camera's, with EXTRA_OUTPUT a file
		// Uri whose path gets the PNG.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return camera;
	}

	/** The texts on the activity's screen. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews (buttons and fields included) under the view. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible or gone views are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			CharSequence h = ((TextView) view).getHint();
			// Text wins; an empty field shows its hint in brackets, so hint Phone with no text
			// gives "[Phone]".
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

	/** Writes a small real picture (PNG) to the file, folders made; returns its path. */
	public static String png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// An 8 by 8 ARGB bitmap saved as PNG, which ignores the quality of 100.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	/** A new small real picture in the app's files; its path. */
	public static String png() throws Exception {
		// nanoTime names keep the files apart.
		return png(new File(app().getExternalFilesDir(null), System.nanoTime() + ".png"));
	}

	/** A provider of the phone's that only answers queries. */
	public abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing and report no Uri or zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's gallery as MediaStore lists it: a row (id, path, size) a picture. */
	public static class Gallery extends Provider {
		final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Every query returns all rows whatever the uri, projection, selection or order, with
			// the columns fixed to id, data and size.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.SIZE});
			rows.forEach(c::addRow);
			return c;
		}
	}

	/**
	 * Per test instance, so each test starts with no gallery and registers a new one on first use.
	 */
	private Gallery gallery;

	/** Puts n more small real pictures in this test's gallery; returns the paths of all it holds. */
	public List<String> gallery(int n) throws Exception {
		if (gallery == null) {
			// Registered under MediaStore.AUTHORITY so the app's MediaStore queries reach it.
			gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		}
		for (int i = 0; i < n; i++) {
			String path = png();
			// Ids count from 1 in order of adding; the size is the PNG's real length.
			gallery.rows.add(new Object[] {gallery.rows.size() + 1, path, new File(path).length()});
		}
		List<String> paths = new ArrayList<>();
		gallery.rows.forEach(r -> paths.add((String) r[1]));
		return paths;
	}

	/** Records a second of voice in the record dialog on screen; returns the clip's file. */
	public static File voice() throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.voice_record_button).performClick();
		// Reads the dialog's private file field, which start set on the first click.
		File clip = ReflectionHelpers.getField(d, "file");
		Files.write(clip.toPath(), new byte[] {'#', '!', 'A', 'M', 'R'}); // the shadowed MediaRecorder writes none
		long start = System.currentTimeMillis();
		// More than 1.1 s of real time, so finish measures at least one whole second and keeps the
		// clip.
		until("a second of recording", () -> System.currentTimeMillis() - start > 1100);
		d.findViewById(R.id.voice_record_button).performClick();
		return clip;
	}
}
