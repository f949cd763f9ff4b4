/*
 * Drives the teacher's homework screens end to end. classroom makes a class with two students,
 * homework and the other post helpers set up server state directly, and detail, marking and
 * publishScreen open the screens from the teacher's home list. The fields carry accounts, ids and
 * the last opened detail between helpers within one test, so classroom (directly or through
 * submitted) must run before the rest. Tests cover the paged and pull-refreshed home list;
 * publishing with pictures, voice, chosen students and a schedule; and the detail's submissions,
 * questions, marks, comments and score list. Results are often checked afterwards from a student's
 * account or a raw request.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.homework.marking.list.HomeworkMarkingListActivity;
import com.evtenia.wutong.zjj.homework.publish.PublishHomeworkActivity;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The teacher's homework, with students in the teacher's class. */
public class TeacherHomeworkTest extends AppHarness {

	/**
	 * Accounts, ids and class set by classroom. opened is set by marking, so a test can go back to
	 * the detail behind the marking screen.
	 */
	private String teacher, student, other;
	private int classId, studentId, otherId;
	private HomeworkListDetailActivity opened;

	/** A teacher's class with two students in it. */
	private void classroom() throws Exception {
		teacher = signUp("1", "王老师");
		// The nested assignment stores the phone number and its id in one step.
		studentId = id(student = signUp("3", "李小明"));
		otherId = id(other = signUp("3", "赵小红"));
		classId = klass("三年级一班", teacher, student, other).getId();
	}

	/** The teacher's homework for the whole class, as PublishManager sends it (more: e.g. a schedule); its id. */
	private String homework(String message, Object... more) {
		// Addresses both students with a JSON array of their ids, and any extra key-value pairs
		// are appended after these.
		List<Object> kv = new ArrayList<>(List.of("message", message, "classid", classId, "userlist", "[" + studentId + "," + otherId + "]"));
		kv.addAll(List.of(more));
		// The homework id is cut out of the raw reply with a regex: a reply containing
		// "remind":{"id":"42",...} yields "42". If the pattern does not match, replaceAll returns
		// the whole reply unchanged.
		return post(teacher, Urls.publishHomeWork2(), kv.toArray()).replaceAll(".*\"remind\":\\{\"id\":\"(\\d+)\".*", "$1");
	}

	/** The student's own post: a submission or a question on the homework. */
	private String as(String who, String url, String id, String message) {
		// A text-only post, with audiolen sent as 0.
		return post(who, url, "remind", id, "message", message, "audiolen", 0);
	}

	/** The class, the teacher's homework with this text, and the first student's answer to it. */
	private String submitted(String message, String answer) throws Exception {
		classroom();
		String id = homework(message);
		as(student, Urls.submitHomework(), id, answer);
		return id;
	}

	/** The teacher's mark: score_type 1 a number, 2 a grade (0 优 ... 3 差). */
	private void score(String id, int viewer, int score, int type) {
		// For example, score(id, otherId, 1, 2) gives grade 1, shown as 良 in the submitter list.
		post(teacher, Urls.score(), "remind", id, "viewer", viewer, "score", score, "score_type", type);
	}

	/** Opens the homework with this text from the teacher's home list. */
	private HomeworkListDetailActivity detail(String message) throws Exception {
		MainActivity_T main = home(teacher, MainActivity_T.class);
		ListView list = main.findViewById(R.id.listView);
		// The wait needs a position above 0; index returns -1 when the homework is absent.
		until("\"" + message + "\" in the list", () -> index(list, message) > 0);
		list.performItemClick(null, index(list, message), 0);
		return follow(HomeworkListDetailActivity.class);
	}

	/** The publish screen opened from the home screen, with the text typed and the contacts shown. */
	private static PublishHomeworkActivity publishScreen(MainActivity_T main, String text) {
		main.findViewById(R.id.btPublish).performClick();
		PublishHomeworkActivity p = follow(PublishHomeworkActivity.class);
		type(p, R.id.etContent_editBox, text);
		// btContracts opens the contacts panel, and tests press it a second time to fold it away
		// after choosing.
		p.findViewById(R.id.btContracts).performClick();
		ExpandableListView contacts = p.findViewById(R.id.contactslayout);
		until("the class", () -> contacts.getChildCount() > 0);
		return p;
	}

	/** The marking screen of the only submitter of the homework with this text, from its detail. */
	private HomeworkMarkingListActivity marking(String message) throws Exception {
		opened = detail(message);
		ViewGroup submitted = opened.findViewById(R.id.yitijiaoLayout);
		// The wait only succeeds with exactly one submitter row.
		until("the submitter", () -> submitted.getChildCount() == 1);
		submitted.getChildAt(0).performClick();
		return follow(HomeworkMarkingListActivity.class);
	}

	private static int index(AdapterView<?> list, String message) {
		// Scans adapter items rather than child views, so rows off screen count too. Items that
		// are not Remind, such as separators, are skipped, and the first match wins when messages
		// repeat.
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Remind && message.equals(((Remind) o).message)) {
				return i;
			}
		}
		return -1;
	}

	/** For waits that outlast one until(): the services poll every few seconds. */
	private static void untilLong(String what, BooleanSupplier condition) {
		// A timeout from the first until is caught once and the wait runs again, doubling the time
		// allowed; a second failure propagates.
		try {
			until(what, condition);
		} catch (AssertionError e) {
			until(what, condition);
		}
	}

	/** Records a voice clip of a second in the dialog that the screen opened; it joins the screen's grid. */
	private static void record(AdapterView<?> grid) throws Exception {
		voice();
		// Only checks that some grid item is a VoiceItem, not where it sits.
		assertTrue("a voice clip in the grid", IntStream.range(0, grid.getCount()).anyMatch(i -> grid.getItemAtPosition(i) instanceof VoiceItem));
	}

	/** Ticks the newest n pictures in the picker that the screen opened, and hands them back. */
	private void pick(Activity screen, int n) throws Exception {
		ImageListActivity1 picker = follow(ImageListActivity1.class);
		AdapterView<?> grid = picker.findViewById(R.id.imgselect_gridview);
		assertEquals(gallery(0).size() + 1, grid.getCount()); // the camera, then every picture
		// Positions start at 1, past the camera cell.
		for (int i = 1; i <= n; i++) {
			grid.performItemClick(null, i, i);
		}
		// Only the first two characters of the counter are compared, e.g. "2/" for two picks, so
		// this holds for n below 10.
		assertEquals(n + "/", text(picker, R.id.imgselect_count).substring(0, 2));
		picker.findViewById(R.id.public_top_right).performClick();
		back(picker, screen);
	}

	/** A finger pulling the list down far enough to refresh it. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// A press at y 10, moves every 10 pixels from 20 to 400, then a release at 400: 39 moves
		// over 390 pixels spread across half a second.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 400; y += 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void homeListPagesRefreshesAndShowsScheduledFirst() throws Exception {
		classroom();
		for (int i = 0; i < 9; i++) {
			homework("练习" + i);
		}
		MainActivity_T main = home(teacher, MainActivity_T.class);
		ListView list = main.findViewById(R.id.listView);
		// Nine homeworks exist, but the first page leaves out the oldest, 练习0.
		until("the first page", () -> index(list, "练习1") > 0);
		assertEquals(-1, index(list, "练习0"));
		// The last adapter position is the footer; getView builds it so its load-more click can be
		// performed.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		until("the next page", () -> index(list, "练习0") > 0);
		// After the last page, the footer hint is hidden.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_hint).getVisibility());

		// A schedule far in the future keeps this homework pending.
		homework("明天背诵", "schedule", "2099-01-01 08:00:00");
		homework("新作业");
		pull(list);
		until("the pulled refresh", () -> index(list, "新作业") > 0);
		// After the refresh, position 1 holds the scheduled homework, position 2 a separator with
		// no item, and position 3 the newest regular homework.
		assertEquals(1, index(list, "明天背诵"));
		assertEquals(null, list.getItemAtPosition(2)); // the line under the scheduled ones
		assertEquals(3, index(list, "新作业"));
	}

	@Test
	public void pullRefreshesTheCountsOfTheOnlyHomework() throws Exception {
		String id = submitted("口算题", "算完了");
		ListView list = home(teacher, MainActivity_T.class).findViewById(R.id.listView);
		until("the homework", () -> texts(list).contains("已批阅：0"));
		post(teacher, Urls.commendHomework(), "remind", id, "viewer", studentId, "message", "很好");
		pull(list);
		until("the fresh counts", () -> texts(list).contains("已批阅：1"));
		// The refresh updates the counts in place instead of adding a second row for the same
		// homework.
		assertEquals(1, IntStream.range(0, list.getCount()).filter(i -> list.getItemAtPosition(i) instanceof Remind).count());
	}

	@Test
	public void publishWithPicturesAndVoiceReachesTheClass() throws Exception {
		classroom();
		gallery(2);
		MainActivity_T main = home(teacher, MainActivity_T.class);
		PublishHomeworkActivity p = publishScreen(main, "背诵第三课");
		((ViewGroup) p.findViewById(R.id.contactslayout)).getChildAt(0).findViewById(R.id.check_group).performClick();
		// Ticking the class's group checkbox chooses all its students, shown as (全).
		until("the class chosen", () -> texts(p).contains("三年级一班(全)"));
		p.findViewById(R.id.btContracts).performClick();
		p.findViewById(R.id.btPicture_editBox).performClick();
		pick(p, 2);
		AdapterView<?> grid = p.findViewById(R.id.gridView_editBox);
		// Two picked pictures plus the add button make three grid items.
		until("the pictures", () -> grid.getCount() == 3); // two pictures and the add button
		p.findViewById(R.id.btVoice_editBox).performClick();
		record(grid);
		p.findViewById(R.id.btPublish).performClick();
		back(p, main);
		ListView list = main.findViewById(R.id.listView);
		until("the queued row", () -> texts(list).contains("正在发送..."));
		// The queued row turns into the published homework, counting 2 not submitted, one per
		// student.
		untilLong("the homework sent", () -> texts(list).contains("未提交：2"));
		assertTrue(texts(list).contains("背诵第三课"));

		for (String who : List.of(student, other)) {
			MainActivity_C home = home(who, MainActivity_C.class);
			ListView mine = home.findViewById(R.id.listView);
			until("the homework at the student's", () -> index(mine, "背诵第三课") > 0);
			mine.performItemClick(null, index(mine, "背诵第三课"), 0);
			// next takes whatever activity was started, because the student's detail is a
			// different class from the teacher's.
			Activity d = next();
			assertTrue(texts(d).contains("1秒"));
			assertEquals(View.VISIBLE, d.findViewById(R.id.img1).getVisibility());
		}
	}

	@Test
	public void pictureFromTheCameraWhenTheGalleryIsEmpty() throws Exception {
		classroom();
		// With an empty gallery, the picker holds only the camera cell.
		gallery(0);
		PublishHomeworkActivity p = publishScreen(home(teacher, MainActivity_T.class), "拍照");
		p.findViewById(R.id.btPicture_editBox).performClick();
		ImageListActivity1 picker = follow(ImageListActivity1.class);
		AdapterView<?> cells = picker.findViewById(R.id.imgselect_gridview);
		assertEquals(1, cells.getCount());
		cells.performItemClick(null, 0, 0);
		// The intent that shoot answers must be an image capture request from the picker.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot(picker).getAction());
		back(picker, p);
		AdapterView<?> grid = p.findViewById(R.id.gridView_editBox);
		until("the photo", () -> grid.getCount() == 2); // the photo and the add button
	}

	@Test
	public void publishToChosenStudentsAtATime() throws Exception {
		classroom();
		MainActivity_T main = home(teacher, MainActivity_T.class);
		PublishHomeworkActivity p = publishScreen(main, "周末作文");
		ExpandableListView contacts = p.findViewById(R.id.contactslayout);
		contacts.expandGroup(0);
		// Finds the student by name among the first group's children, converts that child's
		// position to a flat list position, and clicks it.
		for (int i = 0; i < contacts.getExpandableListAdapter().getChildrenCount(0); i++) {
			if (((Members_Class) contacts.getExpandableListAdapter().getChild(0, i)).getName().equals("赵小红")) {
				int row = contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
				contacts.performItemClick(null, row, row); // scrolled to and tapped
			}
		}
		// (1) counts the chosen students of the class.
		until("the student chosen", () -> texts(p).contains("三年级一班(1)"));
		p.findViewById(R.id.btContracts).performClick();
		p.findViewById(R.id.btAlarm).performClick();
		View popup = popup();
		NumberPicker day = popup.findViewById(R.id.select_time_day);
		day.getChildAt(0).performClick(); // the day after
		popup.findViewById(R.id.select_time_ok).performClick();
		String time = text(p, R.id.alertInfo);
		// The chosen time is a whole minute, with the seconds always 00.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
		p.findViewById(R.id.btPublish).performClick();
		back(p, main);
		ListView list = main.findViewById(R.id.listView);
		// The scheduled homework sits at position 1 with a countdown in hours.
		untilLong("the scheduled homework", () -> index(list, "周末作文") == 1 && texts(list).contains("小时后"));
		list.performItemClick(null, 1, 0);
		HomeworkListDetailActivity d = follow(HomeworkListDetailActivity.class);
		assertTrue(texts(d).contains("三年级一班(赵小红 等1人)"));

		for (String who : List.of(student, other)) { // the time has not come
			// Before its time comes, neither student's homework list has any entry.
			assertTrue(post(who, Urls.homeWorkList()).contains("\"reminds\":[]"));
		}
	}

	@Test
	public void detailShowsContentPicturesVoiceAndCounts() throws Exception {
		classroom();
		// Two pictures and a voice clip, as in the student tests.
		String id = publish(teacher, classId, List.of(studentId, otherId), "看图写话", 2, true);
		as(student, Urls.submitHomework(), id, "写好了");

		HomeworkListDetailActivity d = detail("看图写话");
		String t = texts(d);
		// One of the two students has submitted, so the counts read 1 and 1.
		assertTrue(t, t.contains("看图写话") && t.contains("3秒") && t.contains("已提交：1") && t.contains("未提交：1"));
		d.findViewById(R.id.img1).performClick();
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(texts(big.getWindow().getDecorView()).contains("2/2"));
		big.dismiss();

		// A non-greedy regex takes the first audiourl in the teacher's homework list.
		String audio = post(teacher, Urls.homeWorkList()).replaceAll("^.*?\"audiourl\":\"([^\"]+)\".*", "$1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		d.findViewById(R.id.video).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		until("the voice playing", () -> texts(voice.getWindow().getDecorView()).contains("正在播放"));
	}

	@Test
	public void submissionsShowWhoSubmittedWithTheirMarks() throws Exception {
		String id = submitted("口算题", "算完了");
		as(other, Urls.submitHomework(), id, "我也算完了");
		score(id, studentId, 4, 1);
		// The first student gets the number 4 and the other grade 1, shown as 良.
		score(id, otherId, 1, 2);
		HomeworkListDetailActivity d = detail("口算题");
		ViewGroup submitted = d.findViewById(R.id.yitijiaoLayout);
		until("the submitters", () -> submitted.getChildCount() == 2);
		// Child 0 is the first submitter, with name, time, label and score on separate lines.
		assertTrue(texts(submitted.getChildAt(0)), texts(submitted.getChildAt(0)).contains("李小明\n刚刚\n得分：\n4"));
		assertTrue(texts(submitted.getChildAt(1)), texts(submitted.getChildAt(1)).contains("赵小红\n刚刚\n良"));
	}

	@Test
	public void questionIsListedAndTheReplyReachesTheStudent() throws Exception {
		classroom();
		String id = homework("古诗两首");
		as(student, Urls.newQuestion(), id, "第二首不会背");
		HomeworkListDetailActivity d = detail("古诗两首");
		d.findViewById(R.id.btProblem).performClick();
		ListView questions = d.findViewById(R.id.container).findViewById(R.id.listView);
		// Question rows show name, time and text on separate lines.
		until("the question", () -> texts(questions).contains("李小明\n刚刚\n第二首不会背"));
		questions.getChildAt(0).findViewById(R.id.btReply).performClick();
		EditBoxOfSubmitActivity box = follow(EditBoxOfSubmitActivity.class);
		type(box, R.id.etContent_editBox, "多读几遍");
		box.findViewById(R.id.btPublish_editBox).performClick();
		back(box, d);
		until("the reply", () -> texts(questions).contains("王老师：多读几遍"));
		// The reply is also in what the server returns to the student.
		assertTrue(post(student, Urls.questionlist(), "remind", id).contains("\"message\":\"多读几遍\""));

		// Eight more questions from the other student make nine in all.
		for (int i = 1; i <= 8; i++) as(other, Urls.newQuestion(), id, "第" + i + "个字不认识");
		d.finish();
		HomeworkListDetailActivity again = detail("古诗两首");
		again.findViewById(R.id.btProblem).performClick();
		ListView all = again.findViewById(R.id.container).findViewById(R.id.listView);
		until("the questions", () -> all.getCount() == 9);
		all.setSelection(8); // down to the last question and back up, so that rows are reused
		until("the last question", () -> all.getLastVisiblePosition() == 8);
		all.setSelection(0);
		until("the first question", () -> all.getFirstVisiblePosition() == 0);
		// Each visible row must show its own item's text, which catches stale content left in a
		// reused row.
		for (int i = 0; i < all.getChildCount(); i++) {
			String shown = texts(all.getChildAt(i)), asked = ((QuestionListResult.Question) all.getItemAtPosition(i)).message;
			assertTrue(shown + " is not " + asked, shown.contains(asked));
		}
	}

	@Test
	public void markingAStudentsSubmissionsByGrade() throws Exception {
		String id = submitted("口算题", "算完了");
		// Two submissions from the same student, and both are listed on the marking screen.
		as(student, Urls.submitHomework(), id, "又改了一遍");
		HomeworkMarkingListActivity m = marking("口算题");
		until("the submissions", () -> texts(m.findViewById(R.id.listView)).contains("又改了一遍"));
		assertTrue(texts(m.findViewById(R.id.listView)).contains("算完了"));
		assertEquals("未评（点击评分）", text(m, R.id.btMarking));
		m.findViewById(R.id.btMarking).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// btType1 selects marking by grade, and tvLiang picks 良.
		dialog.findViewById(R.id.btType1).performClick();
		dialog.findViewById(R.id.tvLiang).performClick();
		dialog.findViewById(R.id.btPublish).performClick();
		until("the mark", () -> "已评分：良".equals(text(m, R.id.btMarking)));
		m.findViewById(R.id.btBack).performClick();
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing and resuming the detail through Instrumentation runs its lifecycle callbacks,
		// which refresh the submitter list.
		host.callActivityOnPause(opened); // back on the detail, as Android does
		host.callActivityOnResume(opened);
		until("the grade badge", () -> texts(opened.findViewById(R.id.yitijiaoLayout)).contains("良"));
		opened.findViewById(R.id.btScore).performClick(); // the score tab shows the mark just given
		until("the score row", () -> texts(opened.findViewById(R.id.container)).contains("李小明"));
	}

	@Test
	public void commentWithTextPictureAndVoiceReachesTheStudent() throws Exception {
		String id = submitted("口算题", "算完了");
		gallery(1);
		HomeworkMarkingListActivity m = marking("口算题");
		until("the submission", () -> texts(m.findViewById(R.id.listView)).contains("算完了"));
		m.findViewById(R.id.btPiyue).performClick();
		type(m, R.id.etContent_editBox, "格式要写对");
		m.findViewById(R.id.btPicture_editBox).performClick();
		pick(m, 1);
		m.findViewById(R.id.btVoice_editBox).performClick();
		record(m.findViewById(R.id.gridView_editBox));
		m.findViewById(R.id.btPublish).performClick();
		// Publishing clears the pictures and voice from the editor grid.
		assertEquals(View.GONE, m.findViewById(R.id.gridView_editBox).getVisibility()); // the next comment starts without them
		ListView thread = m.findViewById(R.id.listView);
		until("the queued comment", () -> texts(thread).contains("正在发送..."));
		// The comment first appears as being sent, then as the teacher's once all uploads are
		// done.
		untilLong("the comment sent", () -> texts(thread).contains("王老师") && !texts(thread).contains("正在发送..."));
		assertTrue(texts(thread), texts(thread).contains("格式要写对\n1秒"));
		String seen = post(student, Urls.submitList(), "remind", id, "viewer", studentId);
		// The regex checks the stored comment: the text with type 2, one http picture url and an
		// http audio url, in that order.
		assertTrue(seen, seen.matches(".*\"message\":\"格式要写对\",\"type\":2.*\"imgurl\":\\[\"http[^\"]+\"\\].*\"audiourl\":\"http.*"));
	}

	@Test
	public void scoreListIsPublishedToTheStudents() throws Exception {
		String id = submitted("单词听写", "写完了");
		score(id, studentId, 5, 1);
		// Before publishing, the student's score list request answers code 38.
		assertTrue(post(student, Urls.scoreList(), "remind", id).contains("\"code\":38"));
		HomeworkListDetailActivity d = detail("单词听写");
		d.findViewById(R.id.btScore).performClick();
		View page = d.findViewById(R.id.container);
		until("the scores", () -> texts(page).contains("李小明\n5"));
		page.findViewById(R.id.btPublishScore).performClick();
		toast("成功公布分数列表");
		// Once published, the button is hidden and the same request answers code 0.
		assertEquals(View.GONE, page.findViewById(R.id.btPublishScore).getVisibility());
		assertTrue(post(student, Urls.scoreList(), "remind", id).contains("\"code\":0"));
	}
}
