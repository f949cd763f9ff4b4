/*
 * Tests notification taps and the remind screen. push starts WelcomeActivity with the extras a
 * tapped notification carries; the app routes through the role's main screen to a remind or a
 * chat. send builds a remind in RemindContent's shared static state and saves it through
 * HomeworkManager, so RemindContent must be cleared and given a class before sending. openRemind
 * signs in as each account, pushes and waits for the remind to load; react picks a reaction from
 * its pop-up and waits for that counter.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtenia.wutong.activity.WelcomeActivity;
import com.evtenia.wutong.activity.discuss.SessionDetailActivity;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.remind.ConstactFragment;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.activity.remind.RemindInfoActivity;
import com.evtenia.wutong.activity.remind.RemindReleaseActivity;
import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.imagepager.ImagePagerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A push opens its screen; a remind is opened and reacted to. */
public class PushTest extends AppHarness {

	/** Starts the app as JPush does when a notification is tapped. */
	private static void push(String type, int id, String title) {
		// type selects the screen to open, id names the remind or session, and title is used for
		// chats.
		launch(new Intent(app(), WelcomeActivity.class).putExtra("type", type).putExtra("id", id)
				.putExtra("title", title));
	}

	/** Opens a remind push as this account and waits for its message. */
	private static RemindInfoActivity openRemind(String login, Class<? extends Activity> main, int id)
			throws Exception {
		signIn(login);
		push("remind", id, null);
		// The main screen of the signed-in role opens first; the remind screen follows from it.
		follow(main);
		RemindInfoActivity info = follow(RemindInfoActivity.class);
		// An empty message view means the remind has not loaded yet.
		until("the remind", () -> ((TextView) info.findViewById(R.id.message)).length() > 0);
		return info;
	}

	/** Reacts through the remind's pop-up and waits for the choice's counter to show it. */
	private static void react(RemindInfoActivity info, int choice, int counter) {
		info.findViewById(R.id.option).performClick();
		popup().findViewById(choice).performClick();
		// Waits for "1" on the counter, the value after one reaction.
		until("the reaction", () -> "1".equals(text(info, counter)));
	}

	/** Sends the remind (the older remind screens' HomeworkManager call) as the teacher; gives its id. */
	private static int send(String message) throws Exception {
		// The message is set on RemindContent's current remind before it is sent, so the class and
		// any media must already be set there.
		RemindContent.message(message);
		return HomeworkManager.updateRemind(Constant.getUsername(), Constant.getLoginPasswd(),
				RemindContent.getRemind()).getRemind().getId();
	}

	@Test
	public void pushOpensRemindOrChatForEveryRole() throws Exception {
		String t = signUp("1", "周老师");
		String p = signUp("2", "李家长");
		String s = signUp("3", "李同学");
		ClassBean c = klass("四年级一班", t, p, s);
		signIn(t);
		// Clears anything left in RemindContent by earlier tests before the class is chosen.
		RemindContent.clear();
		RemindContent.classlist(c.getId());
		int remind = send("周五开家长会");

		assertEquals("周五开家长会", text(openRemind(s, MainActivity_C.class, remind), R.id.message));
		assertEquals("周五开家长会", text(openRemind(p, MainActivity_P.class, remind), R.id.message));
		assertEquals("周五开家长会", text(openRemind(t, MainActivity_T.class, remind), R.id.message));

		// Creates a chat session with the student through a raw request and reads its id from the
		// reply's session object.
		String session = new JSONObject(request(t, 100016, "userlist", "[" + id(s) + "]", "name", "答疑"))
				.getJSONObject("session").getString("id");
		request(t, 100023, "session", session, "message", "作业写完了吗", "cachetime", "2015-03-01 10:00:00");
		signIn(s);
		// The session id comes back as a string and the push extra is an int, so it is parsed.
		push("chat", Integer.parseInt(session), "答疑");
		follow(MainActivity_C.class);
		SessionDetailActivity chat = follow(SessionDetailActivity.class);
		until("the chat", () -> texts(chat).contains("作业写完了吗"));
		assertTrue(texts(chat).contains("答疑"));
	}

	@Test
	public void remindShowsPicturesVoiceReadersAndReactions() throws Exception {
		String t = signUp("1", "吴老师");
		String s = signUp("3", "赵同学");
		ClassBean c = klass("五年级三班", t, s);
		signIn(t);
		// The teacher adds two pictures and a voice clip on the older remind screen.
		RemindReleaseActivity form = launch(new Intent(app(), RemindReleaseActivity.class).putExtra("classId", c.getId()));
		until("the remind form", () -> form.findViewById(R.id.start_photo) != null);
		form.findViewById(R.id.start_photo).performClick();
		// The picker request is kept so a result can be delivered for it below.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// Takes the picker's entry off the application's started-activity queue, so later follow
		// calls do not see it.
		shadowOf(app()).getNextStartedActivity();
		HashMap<String, String> pictures = new HashMap<>();
		for (String id : new String[] {"1", "2"}) {
			pictures.put(id, png(new File(app().getCacheDir(), id + ".png")));
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", pictures));
		// The two returned pictures must be uploaded before the remind can carry their ids.
		until("the pictures", () -> RemindContent.getRemind().getImgid().size() == 2);
		View record = form.findViewById(R.id.start_radio);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Holding the record button a little over two seconds gives the voice length shown below
		// as two seconds.
		Thread.sleep(2100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The shadowed recorder writes no file: make the one it was given.
		Field name = ConstactFragment.class.getDeclaredField("name");
		name.setAccessible(true);
		// The file goes where the fragment expects its recording: the records folder for this user
		// id, under the name kept in the fragment's private field.
		new File(AppUtils.getMyDefaultCacheDir("records/" + Constant.getUid() + "/")
				+ name.get(form.getSupportFragmentManager().findFragmentByTag("RemindReleaseActivity"))).createNewFile();
		form.findViewById(R.id.start_upload).performClick();
		// Upload is done once the remind holds an audio id.
		until("the voice", () -> RemindContent.getRemind().getAudioid() != null);
		int remind = send("带好尺子和圆规");

		RemindInfoActivity info = openRemind(s, MainActivity_C.class, remind);
		assertEquals("五年级三班", text(info, R.id.hw_title));
		assertEquals("2秒", text(info, R.id.audio));
		LinearLayout thumbs = info.findViewById(R.id.media_img);
		assertEquals(2, thumbs.getChildCount());
		thumbs.getChildAt(1).performClick();
		ImagePagerActivity pager = follow(ImagePagerActivity.class);
		assertEquals("2/2", text(pager, R.id.big_image_index));

		// Registers a 2000 ms clip for the remind's audio URL, so playback can count down from two
		// seconds to one.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HomeworkManager.get(s, PASSWORD, remind)
				.getRemind().getAudiourl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		info.findViewById(R.id.media_audio).performClick();
		until("the voice to count down", () -> "1秒".equals(text(info, R.id.audio)));

		// The first reaction sets its counter to 1, and the student becomes a reader.
		react(info, R.id.hwo1, R.id.xc);
		assertEquals("1", text(info, R.id.readcount));
		assertTrue(texts(info.findViewById(R.id.visited_list)).contains("赵同学"));
		react(info, R.id.hwo2, R.id.dc);
		// Choosing the second reaction moves the vote, so the first counter drops back to 0 while
		// the reader count stays 1.
		assertEquals("0", text(info, R.id.xc));
		assertEquals("1", text(info, R.id.readcount));

		RemindInfoActivity mine = openRemind(t, MainActivity_T.class, remind);
		// The teacher sees the final counts: 0 for the first reaction, 1 for the second and 1
		// reader.
		assertEquals("0 1 1", text(mine, R.id.xc) + " " + text(mine, R.id.dc) + " " + text(mine, R.id.readcount));
		assertTrue(texts(mine.findViewById(R.id.visited_list)).contains("赵同学"));
	}
}
