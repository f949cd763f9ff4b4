/*
 * Runs end-to-end chat scenarios under Robolectric. Each test sets up accounts, a class, groups
 * and messages directly through requests, then drives the side menu, the group list, the chat
 * screen and the group settings as a user would. It checks visible texts, toasts and list counts.
 * The static helpers build on each other: classmates leaves a signed-in account, groups opens that
 * account's main screen on the group list, and openChat and settings follow the activities started
 * from there. Where a result depends on the screen refreshing, the tests pause and resume the main
 * screen or wait with until instead of checking once.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evtenia.wutong.activity.ImageListActivity;
import com.evtenia.wutong.activity.bean.discuss.ChatsMsgInfo;
import com.evtenia.wutong.activity.bean.discuss.CreateDiscussionResponse;
import com.evtenia.wutong.activity.discuss.CreateDiscussionActivity;
import com.evtenia.wutong.activity.discuss.DiscussNameUpdateActivity;
import com.evtenia.wutong.activity.discuss.DiscussionSettingActivity;
import com.evtenia.wutong.activity.discuss.InviteToDiscussionActivity;
import com.evtenia.wutong.activity.discuss.SessionDetailActivity;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_T;

import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.DateUtils;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Discussion groups and chat, driven from the side menu's group list. */
public class ChatTest extends AppHarness {

	/**
	 * A teacher (the first name) and students (the others) of a class the teacher owns, made through
	 * the app's own RequestManager and ClassManager; the app is left logged in as the teacher.
	 */
	static String[] classmates(String... names) throws Exception {
		// One phone number per name, in the same order, so index 0 is the class owner and the rest
		// are its members.
		String[] phones = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// The first account signs up with role code "1" and every later one with "3". The
			// returned phone number is what requests and signIn take afterwards.
			phones[i] = signUp(i == 0 ? "1" : "3", names[i]);
		}
		// The class is owned by the first phone and copyOfRange passes all the others. With a
		// single name it passes an empty array, giving a class with no members.
		klass("三年级二班", phones[0], Arrays.copyOfRange(phones, 1, phones.length));
		// Must come after klass, so the screens built next belong to the owner's session; tests
		// that need another account call signIn again themselves.
		signIn(phones[0]);
		return phones;
	}

	/** A group that the owner makes with these members; returns its id. */
	static String group(String owner, String... members) throws Exception {
		// Builds the member id list as JSON text: the first id is prefixed with "[", each later
		// one with ",", and the closing bracket is added when sent. For ids 7 and 9 the value sent
		// is "[7,9]".
		StringBuilder ids = new StringBuilder();
		for (String m : members) {
			ids.append(ids.length() == 0 ? "[" : ",").append(id(m));
		}
		String json = request(owner, 100016, "userlist", ids + "]");
		// The reply is parsed as a CreateDiscussionResponse, and the numeric session id is turned
		// into text by concatenating it with an empty string, so it can be passed straight to say
		// and other text-valued request fields.
		return "" + ModelParser.getObjectfromJson(json, CreateDiscussionResponse.class).getSession().getId();
	}

	static void say(String phone, String session, String text) {
		// Posts one text message into a session as the given account without touching the UI. The
		// cache time is the current clock as a year-to-second string from DateUtils.
		request(phone, 100023, "session", session, "message", text, "cachetime", DateUtils.getTodayYearMonthDayHourMinuteSecond());
	}

	/** The logged-in account's main screen, switched to the group list through the side menu. */
	static ActivityController<? extends Activity> groups() {
		// The stored role picks the screen: code "1" opens MainActivity_T, and any other role
		// opens MainActivity_C.
		Class<? extends Activity> cls = Constant.getRole().equals("1") ? MainActivity_T.class : MainActivity_C.class;
		// setup() takes the activity through create, start and resume, so its side menu can be
		// clicked at once.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
		c.get().findViewById(R.id.left_discussion).performClick();
		// Waits until the list view can be found before returning the controller, so callers can
		// look it up straight away.
		until("the group list", () -> c.get().findViewById(R.id.discussion_listview) != null);
		return c;
	}

	static SessionDetailActivity openChat(Activity main, String title) {
		// Taps the group row whose text matches the title, then takes the activity that tap
		// started, which must be the chat screen.
		click(main.findViewById(R.id.discussion_listview), title);
		return follow(SessionDetailActivity.class);
	}

	static DiscussionSettingActivity settings(SessionDetailActivity chat, String member) {
		// The group icon on the chat screen opens the settings.
		chat.findViewById(R.id.ic_group).performClick();
		DiscussionSettingActivity s = follow(DiscussionSettingActivity.class);
		// Looking the member up with row makes sure that member is already listed in the grid
		// before the settings are handed back.
		row(s.findViewById(R.id.members), member);
		return s;
	}

	@Test
	public void groupListShowsLastMessageAndUnreadMark() throws Exception {
		String[] p = classmates("王老师", "小明");
		// The student posts into a new group before the main screen is built, so the first load of
		// the list already holds the message.
		say(p[1], group(p[0], p[1]), "明天春游");
		ActivityController<? extends Activity> main = groups();
		// The row is matched by sender and text joined with a full-width colon, the form the group
		// list uses for the last message.
		View row = row(main.get().findViewById(R.id.discussion_listview), "小明：明天春游");
		assertEquals(View.VISIBLE, row.findViewById(R.id.adapter_isnew).getVisibility());

		// Opening the chat and seeing the message there is what counts as reading it.
		SessionDetailActivity chat = openChat(main.get(), "小明");
		row(chat.findViewById(R.id.session_listview), "明天春游");
		chat.finish();
		// Pausing and resuming makes the main screen reload its list, and the mark may take a
		// moment to clear, hence the wait.
		main.pause().resume();
		until("the unread mark to go", () -> row(main.get().findViewById(R.id.discussion_listview), "明天春游")
				.findViewById(R.id.adapter_isnew).getVisibility() == View.GONE);
	}

	@Test
	public void teacherCreatesGroupFromContacts() throws Exception {
		classmates("王老师", "小明");
		ActivityController<? extends Activity> main = groups();
		// The empty-state text is checked before any group exists, so its absence at the end shows
		// that the new group took its place.
		until("no groups yet", () -> texts(main.get()).contains("暂无讨论组"));
		main.get().findViewById(R.id.add_group).performClick();
		CreateDiscussionActivity create = follow(CreateDiscussionActivity.class);
		ExpandableListView contacts = create.findViewById(R.id.expand_listview);
		until("the contacts", () -> contacts.getExpandableListAdapter() != null);
		// Contacts are grouped, and expanding the first group exposes the student's row so it can
		// be tapped.
		contacts.expandGroup(0);
		click(contacts, "小明");
		type(create, R.id.discuss_name, "春游小组");
		create.findViewById(R.id.ib_saves).performClick();
		// The success toast quotes the chosen name in brackets, and the app then opens the new
		// group's chat by itself.
		toast("创建讨论组[春游小组]成功");
		SessionDetailActivity chat = follow(SessionDetailActivity.class);
		assertTrue(texts(chat).contains("春游小组"));
		chat.finish();
		main.pause().resume();
		row(main.get().findViewById(R.id.discussion_listview), "春游小组");
		assertFalse(texts(main.get()).contains("暂无讨论组"));
	}

	@Test
	public void privateChatFromProfile() throws Exception {
		String[] p = classmates("王老师", "小明");
		// The contacts list is reached through ContactsTest's helper, starting from the main
		// screen that groups() built.
		ExpandableListView contacts = ContactsTest.contacts(groups().get());
		contacts.expandGroup(0);
		// Tapping the row's check_layout opens the student's profile, which is followed next.
		row(contacts, "小明").findViewById(R.id.check_layout).performClick();
		follow(UserInfoActivity.class).findViewById(R.id.private_chat).performClick();
		SessionDetailActivity chat = follow(SessionDetailActivity.class);
		assertTrue(texts(chat).contains("小明"));

		// From the student's side, the private chat is listed among the groups under the teacher's
		// name.
		signIn(p[1]);
		row(groups().get().findViewById(R.id.discussion_listview), "王老师");
	}

	@Test
	public void sendText() throws Exception {
		String[] p = classmates("王老师", "小明");
		group(p[0], p[1]);
		SessionDetailActivity chat = openChat(groups().get(), "小明");
		// An empty input is refused with a toast before anything is typed.
		chat.findViewById(R.id.session_sendclick).performClick();
		toast("消息不可为空");
		type(chat, R.id.send_Edit, "请带好雨伞");
		chat.findViewById(R.id.session_sendclick).performClick();
		row(chat.findViewById(R.id.session_listview), "请带好雨伞");
		// Each outgoing row shows a progress circle while it is sent, and its going away marks the
		// send as finished.
		until("the message to be sent", () -> row(chat.findViewById(R.id.session_listview), "请带好雨伞")
				.findViewById(R.id.circle_progress).getVisibility() == View.GONE);

		signIn(p[1]);
		// The other side sees the last message prefixed with the sender's name.
		row(groups().get().findViewById(R.id.discussion_listview), "王老师：请带好雨伞");
	}

	@Test
	public void sendersOwnMessagesShowOnceAfterPolls() throws Exception {
		String[] p = classmates("王老师", "小明", "小红");
		String g = group(p[0], p[1], p[2]);
		SessionDetailActivity chat = openChat(groups().get(), "小明、小红");
		ListView list = chat.findViewById(R.id.session_listview);
		type(chat, R.id.send_Edit, "明早七点半在校门口集合");
		chat.findViewById(R.id.session_sendclick).performClick();
		// The send time is taken right after the tap. The wait below also needs the clock string
		// to change, so the second message goes out in a later second than the first.
		String sent = DateUtils.getTodayYearMonthDayHourMinuteSecond();
		until("the message to be sent", () -> row(list, "集合").findViewById(R.id.circle_progress).getVisibility() == View.GONE
				&& !sent.equals(DateUtils.getTodayYearMonthDayHourMinuteSecond()));
		type(chat, R.id.send_Edit, "记得带上读书笔记");
		chat.findViewById(R.id.session_sendclick).performClick();
		// The sleep is long enough for a poll to run before the second send has finished.
		Thread.sleep(10500); // a poll comes while the message is being sent
		say(p[1], g, "收到");
		row(list, "收到");
		// Three rows (the two own messages and the reply) show that no poll duplicated an own
		// message that it also fetched.
		assertEquals(3, list.getCount());
		// Checking the first message by its text rules out the three rows being the second message
		// twice.
		assertTrue(texts(list).contains("明早七点半在校门口集合"));
	}

	@Test
	public void receiveNewMessagesAndLoadOlderOnes() throws Exception {
		String[] p = classmates("王老师", "小明");
		String g = group(p[0], p[1]);
		// Twenty-five messages from the student, more than the chat loads when it opens.
		for (int i = 1; i <= 25; i++) {
			say(p[1], g, "第" + i + "条");
		}
		SessionDetailActivity chat = openChat(groups().get(), "小明");
		ListView list = chat.findViewById(R.id.session_listview);
		row(list, "第25条");
		// The first load holds twenty rows, and the newest message is among them.
		assertEquals(20, list.getCount());

		list.setSelection(0);
		until("the top", () -> list.getFirstVisiblePosition() == 0);
		// The scroll listener is called directly with the idle state while the list shows its
		// first row; that is what asks for the older messages.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The five remaining messages arrive in one step: 20 plus 5 makes 25.
		until("the older messages", () -> list.getCount() == 25);
		// Older rows are inserted above, so the selection is moved back to the top to bring the
		// oldest one into view.
		list.setSelection(0);
		row(list, "第1条");

		// New messages still arrive after paging back.
		say(p[1], g, "新消息");
		row(list, "新消息");
	}

	@Test
	public void sendPictureAndOpenIt() throws Exception {
		String[] p = classmates("王老师", "小明");
		group(p[0], p[1]);
		// Four pictures in the gallery, one more than the picker lets the user choose.
		gallery(4);

		SessionDetailActivity chat = openChat(groups().get(), "小明");
		chat.findViewById(R.id.send_voice_or_pict).performClick();
		chat.findViewById(R.id.choose_pictures).performClick();
		ImageListActivity pick = follow(ImageListActivity.class);
		AbsListView grid = pick.findViewById(R.id.imgselect_gridview);
		// All four cells must be laid out, because the clicks below pass the child views.
		until("the gallery", () -> grid.getChildCount() == 4);
		pick.findViewById(R.id.public_top_right).performClick();
		// Confirming with nothing chosen only shows a toast.
		toast("请至少选中一张图片哦~");
		// Taps all four: the first three are ticked, and the fourth is refused with a toast and
		// stays unticked.
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		toast("最多可以选中3张图片哦~");
		until("the ticks", () -> ((CheckBox) grid.getChildAt(2).findViewById(R.id.adapter_checkbox)).isChecked());
		assertFalse(((CheckBox) grid.getChildAt(3).findViewById(R.id.adapter_checkbox)).isChecked());
		// The counter shows the number chosen over the maximum.
		assertTrue(texts(pick).contains("3/3"));
		pick.findViewById(R.id.public_top_right).performClick();
		// Three pictures from the gallery plus one from the camera make four image messages.
		back(pick, chat);
		chat.findViewById(R.id.take_pictures).performClick();
		shoot(chat);

		ListView list = chat.findViewById(R.id.session_listview);
		until("the pictures in the chat", () -> list.getCount() == 4);
		list.setSelection(0);
		// Scrolling to the top and waiting for a laid-out child makes getChildAt(0) the first
		// picture.
		until("the first picture", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
		View img = list.getChildAt(0).findViewById(R.id.session_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		img.performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big.isShowing());
		// The viewer opened from the first picture shows position 1 of the 4 images in the chat.
		assertTrue(texts(big.getWindow().getDecorView()).contains("1/4"));

		signIn(p[1]);
		// Picture messages appear in the list preview as a placeholder after the sender's name.
		row(groups().get().findViewById(R.id.discussion_listview), "王老师：[图片]");
	}

	@Test
	public void sendVoiceAndPlayIt() throws Exception {
		String[] p = classmates("王老师", "小明");
		String g = group(p[0], p[1]);
		SessionDetailActivity chat = openChat(groups().get(), "小明");
		// Switches the input to voice mode, which shows the hold-to-record button.
		chat.findViewById(R.id.start_records).performClick();
		View record = chat.findViewById(R.id.start_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Down and up at the same instant make a recording too short to send.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		toast("录音时间太短");
		chat.findViewById(R.id.start_records).performClick();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The file at the activity's static audioPath is what gets uploaded; its size is compared
		// with the server's copy below.
		try (FileOutputStream out = new FileOutputStream(SessionDetailActivity.audioPath)) {
			out.write(new byte[2048]); // what the recorder would have written
		}
		// The button is held a little over two seconds, so the message is labelled 2" and can be
		// found by that text.
		Thread.sleep(2100);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		toast("正在发送语音");

		View row = row(chat.findViewById(R.id.session_listview), "2\"");
		// As the student, a 100022 request with msgid "0" returns the session's chats. The first
		// entry's audio url must serve exactly the 2048 bytes written.
		ChatsMsgInfo held = ModelParser.getObjectfromJson(request(p[1], 100022, "session", g, "msgid", "0"), ChatsMsgInfo.class);
		String url = held.getChats().get(0).getAudiourl();
		assertEquals(2048, new URL(url).openStream().readAllBytes().length);
		// A one-element array lets the lambda keep the shadow of the player that the app creates.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		// Every data source is given a 2000 ms duration, so preparing the url the app sets
		// succeeds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.session_record).performClick();
		until("the voice to play", () -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
		// The player must be given the uploaded url, not the local file.
		assertEquals(DataSource.toDataSource(url), player[0].getDataSource());
	}

	@Test
	public void openSendersProfile() throws Exception {
		String[] p = classmates("王老师", "小明");
		say(p[1], group(p[0], p[1]), "老师好");
		SessionDetailActivity chat = openChat(groups().get(), "小明");
		View head = row(chat.findViewById(R.id.session_listview), "老师好").findViewById(R.id.session_headimg);
		until("the members", () -> {
			// The click is repeated inside the wait until it starts an activity.
			// peekNextStartedActivity only looks at it, so follow can still take it afterwards.
			head.performClick(); // the members come with the first poll
			return shadowOf(app()).peekNextStartedActivity() != null;
		});
		// The profile shows the name followed by the role in parentheses.
		assertTrue(texts(follow(UserInfoActivity.class)).contains("小明(学生)"));
	}

	@Test
	public void settingsShowMembersSwitchPushAndLeave() throws Exception {
		String[] p = classmates("王老师", "小明");
		group(p[0], p[1]);
		ActivityController<? extends Activity> main = groups();
		SessionDetailActivity chat = openChat(main.get(), "小明");
		DiscussionSettingActivity s = settings(chat, "小明");
		String shown = texts(s.findViewById(R.id.members));
		// Besides the members, the grid holds the creator tile, the invite tile and the
		// remove-member tile; on failure the whole grid text is reported.
		assertTrue(shown, shown.contains("创建者(王老师)") && shown.contains("邀请") && shown.contains("删除成员"));
		CheckBox push = s.findViewById(R.id.is_accept_push);
		// Push is on for a group just made.
		assertTrue(push.isChecked());
		push.performClick();
		toast("修改成功");
		s.finish();
		DiscussionSettingActivity again = settings(chat, "小明");
		// Finishing and reopening the settings shows that the switch was saved, not only toggled
		// on screen.
		assertFalse(((CheckBox) again.findViewById(R.id.is_accept_push)).isChecked());

		again.findViewById(R.id.quit_discussion).performClick();
		// Leaving asks for confirmation first.
		confirm();
		toast("成功退出讨论组");
		// Leaving also closes the chat screen behind the settings.
		until("the chat to close", chat::isFinishing);
		main.pause().resume();
		until("the group to go", () -> texts(main.get()).contains("暂无讨论组"));
	}

	@Test
	public void renameGroup() throws Exception {
		String[] p = classmates("王老师", "小明");
		group(p[0], p[1]);
		ActivityController<? extends Activity> main = groups();
		DiscussionSettingActivity s = settings(openChat(main.get(), "小明"), "小明");
		s.findViewById(R.id.d_linear).performClick();
		DiscussNameUpdateActivity rename = follow(DiscussNameUpdateActivity.class);
		// Saving the unchanged name is refused.
		rename.findViewById(R.id.ib_saves).performClick();
		toast("新讨论组名和修改前一样，请重新输入");
		// Twenty-six characters are typed, two more than the field keeps.
		type(rename, R.id.new_discuss_name, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		assertEquals(24, text(rename, R.id.new_discuss_name).length()); // a name stops at 24 characters
		// The new name is entered and saved, expecting the success toast, after which the rename
		// screen closes.
		enter(rename, R.id.new_discuss_name, "春游小组", R.id.ib_saves, "修改名称成功");
		assertTrue(rename.isFinishing());
		s.findViewById(R.id.ib_finish).performClick(); // back on the settings, its own back button closes it
		assertTrue(s.isFinishing());
		main.pause().resume();
		row(main.get().findViewById(R.id.discussion_listview), "春游小组");
	}

	@Test
	public void inviteIntoGroup() throws Exception {
		String[] p = classmates("王老师", "小明", "小红");
		group(p[0], p[1]);
		DiscussionSettingActivity s = settings(openChat(groups().get(), "小明"), "小明");
		click(s.findViewById(R.id.members), "邀请");
		InviteToDiscussionActivity invite = follow(InviteToDiscussionActivity.class);
		invite.findViewById(R.id.ib_saves).performClick();
		// Saving with nobody chosen only shows a toast.
		toast("请选中您要邀请的人");
		ExpandableListView contacts = invite.findViewById(R.id.expand_listview);
		until("the contacts", () -> contacts.getExpandableListAdapter() != null);
		contacts.expandGroup(0);
		// A student already in the group cannot be ticked again.
		assertFalse(row(contacts, "小明").findViewById(R.id.check_).isEnabled());
		row(contacts, "小红").findViewById(R.id.item_img).performClick();
		// Tapping a non-member's avatar opens the profile, and a private chat can be started from
		// it even inside the invite flow.
		follow(UserInfoActivity.class).findViewById(R.id.private_chat).performClick();
		assertTrue(texts(follow(SessionDetailActivity.class)).contains("小红"));
		// Back on the invite list, tapping the row ticks the student.
		click(contacts, "小红");
		invite.findViewById(R.id.ib_saves).performClick();
		toast("邀请成功");
		follow(SessionDetailActivity.class);
		// A successful invite opens a chat screen and finishes the settings behind it.
		until("the settings to close", s::isFinishing);

		signIn(p[2]);
		// The invited student sees the group named after its other members, without their own
		// name.
		row(groups().get().findViewById(R.id.discussion_listview), "王老师、小明");
	}

	@Test
	public void ownerRemovesMember() throws Exception {
		String[] p = classmates("王老师", "小明", "小红");
		group(p[0], p[1], p[2]);
		DiscussionSettingActivity s = settings(openChat(groups().get(), "小明、小红"), "小红");
		AbsListView grid = s.findViewById(R.id.members);
		// The remove tile puts the grid into removal mode, in which tapping a member removes them.
		click(grid, "删除成员");
		click(grid, "创建者(王老师)");
		// The creator cannot remove itself.
		toast("不能踢自己");
		click(grid, "小明");
		toast("成功移除成员小明");
		// Checks both that the removed student is gone and that the other one remains, so an empty
		// grid cannot pass.
		until("the grid without him", () -> !texts(grid).contains("小明") && texts(grid).contains("小红"));

		signIn(p[1]);
		Activity his = groups().get();
		// The removed student's list falls back to the empty-state text.
		until("his list to be empty", () -> texts(his).contains("暂无讨论组"));
	}
}
