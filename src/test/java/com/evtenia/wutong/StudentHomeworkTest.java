/*
 * Exercises the homework screens of student and parent accounts. classroom publishes one homework
 * to a class, and open takes an account from its home list into HomeworkListDetailActivity. From
 * there the tests submit answers, ask questions, and read comments and scores, sometimes switching
 * to the teacher to see what arrived. The fields filled by classroom carry the accounts and the
 * homework id between the helpers of one test, so classroom must run first. Server state that a
 * test is not about is set up with direct post calls instead of the UI.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The student's and the parent's homework, with their teacher in one class. */
public class StudentHomeworkTest extends AppHarness {

	/**
	 * Phone numbers of the three accounts and the id of the published homework, all set by
	 * classroom.
	 */
	private String teacher, student, parent, homework;

	/** A class with a teacher, a student and a parent; the teacher publishes one homework to it. */
	private void classroom(String message, int pictures, boolean voice) throws Exception {
		// The three accounts sign up with role codes "1", "3" and "2".
		teacher = signUp("1", "王老师");
		student = signUp("3", "李小明");
		parent = signUp("2", "李爸爸");
		// All three join one class, whose id is read from the returned class.
		int classId = klass("三年级一班", teacher, student, parent).getId();
		// Both the student and the parent are addressed; pictures and voice set what the homework
		// carries.
		homework = publish(teacher, classId, List.of(id(student), id(parent)), message, pictures, voice);
	}

	/** The account opens the homework from its home list. */
	private HomeworkListDetailActivity open(String who, Class<? extends Activity> main) throws Exception {
		Activity home = home(who, main);
		ListView list = (ListView) home.findViewById(R.id.listView);
		// Rows load after the screen opens, so the teacher's name is waited for.
		until("the homework in the list", () -> texts(list).contains("王老师"));
		// Position 1 holds the only homework row; position 0 of this list is not a homework.
		list.performItemClick(null, 1, 1);
		return follow(HomeworkListDetailActivity.class);
	}

	/** The teacher opens the homework that the student had open (Datastore.Homework.remind). */
	private Activity teacherDetail() throws Exception {
		// Opening the teacher's home switches the session to the teacher before the detail is
		// launched.
		home(teacher, MainActivity_T.class);
		return launch(com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity.class);
	}

	/** The visible texts of the detail screen's tab pages. */
	private static String page(Activity detail) {
		// Reads every text under the container, so checks cover the tab content and not the header
		// above it.
		return texts(detail.findViewById(R.id.container));
	}

	@Test
	public void homeListShowsWhatTheTeacherPublished() throws Exception {
		classroom("背诵第三课", 0, false);
		for (Class<? extends Activity> main : List.of(MainActivity_C.class, MainActivity_P.class)) {
			// The same homework must show for the student on MainActivity_C and for the parent on
			// MainActivity_P.
			Activity home = home(main == MainActivity_C.class ? student : parent, main);
			View list = home.findViewById(R.id.listView);
			until("the homework in the list", () -> texts(list).contains("背诵第三课"));
			assertTrue(texts(list).contains("王老师"));
		}
	}

	@Test
	public void detailShowsContentPicturesVoiceAndTheGuideOnce() throws Exception {
		classroom("看图写话", 2, true);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		String t = texts(d.findViewById(R.id.celiang_stu_homewk_lin));
		// The header must show the text, the voice length as 3秒 and the teacher.
		assertTrue(t, t.contains("看图写话") && t.contains("3秒") && t.contains("王老师"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.img1).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.imgContainer1).getVisibility());
		// The shadow player needs media info for the homework's audio url before it can play; the
		// url is read from Datastore.Homework.remind, filled when the detail opened.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Datastore.Homework.remind.audiourl), new MediaInfo(3000, 0));
		d.findViewById(R.id.video).performClick();
		until("the voice playing", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在播放"));
		ShadowDialog.getLatestDialog().dismiss();
		// Each of the three guide layers is visible until it is tapped, in this order.
		for (int step : new int[] {R.id.stu_homewk_zt_rel, R.id.stu_homewk_yw_rel, R.id.stu_homewk_tj_rel}) {
			assertEquals(View.VISIBLE, d.findViewById(step).getVisibility());
			d.findViewById(step).performClick();
			assertEquals(View.GONE, d.findViewById(step).getVisibility());
		}
		d.findViewById(R.id.btBack).performClick();
		// Reopening shows no guide, so having seen it once is remembered.
		HomeworkListDetailActivity again = open(student, MainActivity_C.class);
		assertEquals(View.GONE, again.findViewById(R.id.stu_homewk_zt_rel).getVisibility());
	}

	@Test
	public void submitWithTextPictureAndVoiceReachesTheTeacher() throws Exception {
		classroom("写一篇日记", 0, false);
		// Path of the single gallery picture, needed when the uploads are answered below.
		String photo = gallery(1).get(0);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		d.findViewById(R.id.btQuery).performClick();
		EditBoxOfSubmitActivity e = follow(EditBoxOfSubmitActivity.class);
		type(e, R.id.etContent_editBox, "日记写好了");
		e.findViewById(R.id.btPicture_editBoxs).performClick();
		// Position 1 of the picker grid is tapped next, because position 0 is the camera cell.
		ImageListActivity1 picker = follow(ImageListActivity1.class);
		((GridView) picker.findViewById(R.id.imgselect_gridview)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.public_top_right).performClick();
		back(picker, e);
		e.findViewById(R.id.btVoice_editBoxs).performClick();
		// The returned file is the recording made for this submission.
		File voice = voice();
		e.findViewById(R.id.btPublish_editBox).performClick();
		back(e, d);
		// The submission first shows in the page as being sent.
		until("the queued submission", () -> page(d).contains("正在发送..."));
		// The picture and the recording are the two files of this submission passed to uploaded.
		uploaded(List.of(photo, voice.getPath()));
		until("the submission sent", () -> page(d).contains("日记写好了") && !page(d).contains("正在发送..."));
		// The finished submission shows the one-second recording and exactly one picture.
		assertTrue(page(d).contains("1秒"));
		assertEquals(1, ((GridView) d.findViewById(R.id.pictgrid)).getAdapter().getCount());

		Activity t = teacherDetail();
		until("the teacher's submission list", () -> texts(t.findViewById(R.id.yitijiaoLayout)).contains("李小明"));
	}

	@Test
	public void aSubmissionTheServerRefusesIsKeptAndSentAgain() throws Exception {
		classroom("写一篇日记", 0, false);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		// After the password changes on the server, the app's stored password no longer matches,
		// so the submission is refused.
		request(student, UrlIds.UPDATE_USER_INFO, "password", "secret2"); // changed on another phone
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The refusal is only visible in what the app prints, so System.out is captured, and the
		// finally block restores it even if the wait fails.
		System.setOut(new PrintStream(console, true));
		try {
			d.findViewById(R.id.btQuery).performClick();
			EditBoxOfSubmitActivity e = follow(EditBoxOfSubmitActivity.class);
			type(e, R.id.etContent_editBox, "日记写好了");
			e.findViewById(R.id.btPublish_editBox).performClick();
			back(e, d);
			// Both the request's log line and the wrong-password message must appear.
			until("the refusal", () -> console.toString().contains("提交作业 json") && console.toString().contains("密码错误"));
		} finally {
			System.setOut(out);
		}
		// A login with the new password answers code "0", after which the kept submission goes
		// through.
		assertEquals("0", RequestManager.login(student, "secret2").getCode());
		until("the submission sent again", () -> page(d).contains("日记写好了") && !page(d).contains("正在发送..."));
	}

	@Test
	public void askTheTeacherAQuestion() throws Exception {
		classroom("预习第四课", 0, false);
		// Here the parent asks, from MainActivity_P.
		HomeworkListDetailActivity d = open(parent, MainActivity_P.class);
		// The question tab is chosen before btQuery, so the editor posts a question.
		d.findViewById(R.id.btProblem).performClick();
		d.findViewById(R.id.btQuery).performClick();
		EditBoxOfSubmitActivity e = follow(EditBoxOfSubmitActivity.class);
		e.findViewById(R.id.btPublish_editBox).performClick();
		// An empty question is refused with a toast.
		toast("内容不能为空.");
		type(e, R.id.etContent_editBox, "生字要写几遍？");
		e.findViewById(R.id.btPublish_editBox).performClick();
		back(e, d);
		until("the question sent", () -> page(d).contains("生字要写几遍？") && !page(d).contains("正在发送..."));

		Activity t = teacherDetail();
		t.findViewById(R.id.btProblem).performClick();
		until("the teacher's question list", () -> texts(t.findViewById(R.id.container)).contains("生字要写几遍？"));
	}

	@Test
	public void mySubmissionsShowTheTeachersComment() throws Exception {
		classroom("抄写生字", 0, false);
		post(student, Urls.submitHomework(), "remind", homework, "message", "抄完了", "audiolen", 0);
		// The comment is addressed to the student as viewer on the same homework.
		post(teacher, Urls.commendHomework(), "remind", homework, "viewer", id(student), "message", "字迹工整", "audiolen", 0);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		until("the submission and the comment", () -> page(d).contains("抄完了") && page(d).contains("字迹工整"));
		assertTrue(page(d).contains("王老师"));
	}

	@Test
	public void readTheQuestionThreadAndReply() throws Exception {
		classroom("做练习册", 0, false);
		post(student, Urls.newQuestion(), "remind", homework, "message", "第三题看不懂", "audiolen", 0);
		// The question's id is read back from the teacher's question list, where it is the first
		// and only entry.
		String q = GsonUtils.fromJson(post(teacher, Urls.questionlist(), "remind", homework), QuestionListResult.class).question_list.get(0).id;
		post(teacher, Urls.replyQuestion(), "question", q, "message", "看课本例题");
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		// The question list is the second child of the container; it is found before the tab is
		// chosen so that its count can be waited on.
		ListView questions = (ListView) ((ViewGroup) d.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.listView);
		until("the questions", () -> questions.getCount() == 1);
		d.findViewById(R.id.btProblem).performClick();
		// Like the other stu_homewk layers, this one is shown on the first visit to the tab.
		assertEquals(View.VISIBLE, d.findViewById(R.id.stu_homewk_hf_rel).getVisibility());
		until("the thread", () -> page(d).contains("第三题看不懂") && page(d).contains("看课本例题"));
		questions.getChildAt(0).findViewById(R.id.btReply).performClick();
		EditBoxOfSubmitActivity e = follow(EditBoxOfSubmitActivity.class);
		type(e, R.id.etContent_editBox, "看懂了，谢谢老师");
		e.findViewById(R.id.btPublish_editBox).performClick();
		back(e, d); // once the reply is posted
		until("the reply in the thread", () -> page(d).contains("看懂了，谢谢老师"));
	}

	@Test
	public void scoreListOnceTheTeacherPublishedIt() throws Exception {
		classroom("口算练习", 0, false);
		post(student, Urls.submitHomework(), "remind", homework, "message", "算完了", "audiolen", 0);
		// Score 4 with score_type 1, a numeric score.
		post(teacher, Urls.score(), "remind", homework, "viewer", id(student), "score", 4, "score_type", 1);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		d.findViewById(R.id.btScore).performClick();
		// Until the list is published, the student's score tab shows the not-yet-published
		// message.
		until("the scores not yet published", () -> page(d).contains("老师还没有公布成绩"));
		post(teacher, Urls.publishScoreList(), "remind", homework);
		// The detail is finished and reopened after publishing, so the score tab loads again.
		d.finish();
		HomeworkListDetailActivity again = open(student, MainActivity_C.class);
		again.findViewById(R.id.btScore).performClick();
		// Name and score are separate texts, joined by a line break.
		until("the published scores", () -> page(again).contains("李小明\n4"));
		assertFalse(page(again).contains("老师还没有公布成绩"));
	}
}
