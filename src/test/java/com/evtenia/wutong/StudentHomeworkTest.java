package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkListResult;
import com.evtenia.wutong.zjj.entities.results.QuestionListResult;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.homework.services.UploadManager;
import com.evtenia.wutong.zjj.student.homework.list.detail.EditBoxOfSubmitActivity;
import com.evtenia.wutong.zjj.student.homework.list.detail.HomeworkListDetailActivity;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 40-46: the student's and the parent's homework, with their teacher in one class. */
public class StudentHomeworkTest extends AppHarness {

	private String teacher, student, parent, homework;
	private int studentId;

	/** A class with a teacher, a student and a parent; the teacher publishes one homework to it. */
	private void classroom(String message, List<String> images, String audio) throws Exception {
		teacher = signUp("1", "王老师");
		ClassInfo c = ClassManager.create(teacher, PASSWORD, "三年级一班");
		int classId = c.getClasses().getId();
		student = signUp("3", "李小明");
		studentId = Constant.getId();
		ClassManager.join(student, PASSWORD, c.getClasses().getCode());
		parent = signUp("2", "李爸爸");
		int parentId = Constant.getId();
		ClassManager.join(parent, PASSWORD, c.getClasses().getCode());
		// From the teacher's main screen, queued as PublishHomeworkActivity queues it.
		home(teacher, MainActivity_T.class);
		Remind r = new Remind();
		r.classids = new ArrayList<>(List.of(classId));
		r.map = new HashMap<>(Map.of(classId, List.of(studentId, parentId)));
		r.message = message;
		r.updatetime = r.publishToken = "2024-05-06 07:08:09";
		r.imagePaths.addAll(images);
		r.audioPath = audio;
		r.audiolen = audio == null ? 0 : 3;
		r.class_name_string = "三年级一班(全)";
		PublishManager.add(r, 0, 0, 0);
		uploaded(r.imagePaths);
		uploaded(audio == null ? List.of() : List.of(audio));
		until("the homework to be sent", () -> UIDB.homeworklistTable.readWaitPublishRemind() == null);
		homework = GsonUtils.fromJson(post(Urls.homeWorkList()), HomeworkListResult.class).reminds.get(0).id;
	}

	/** Waits for each file to go through the upload service (it polls every 5 s, PublishManager every 8 s). */
	private static void uploaded(List<String> files) {
		for (String f : files) {
			until("the upload of " + f, () -> UploadManager.getId(f) != null);
		}
	}

	/** Signs in and opens the account's main screen, which starts the services. */
	private static Activity home(String who, Class<? extends Activity> main) throws Exception {
		signIn(who);
		Activity a = launch(new Intent(RuntimeEnvironment.getApplication(), main));
		// Android creates a service once per process and hands later starts only the intent, which
		// these two ignore. UploadManager.STATUS is 1 while they run (whichever test started them).
		boolean running = UploadManager.STATUS == 1;
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!running) {
				STARTED.add(Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create());
			}
		}
		return a;
	}

	private static final List<ServiceController<? extends Service>> STARTED = new ArrayList<>();

	/** Stops the services this class started, as the main screen's exit does, and waits for the publish loop to end. */
	@AfterClass
	public static void exit() throws Exception {
		STARTED.forEach(ServiceController::destroy);
		long end = System.currentTimeMillis() + 20000;
		while (!STARTED.isEmpty() && System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(PublishManager.class.getName()))) {
			Thread.sleep(100);
		}
	}

	/** The account opens the homework from its home list. */
	private HomeworkListDetailActivity open(String who, Class<? extends Activity> main) throws Exception {
		Activity home = home(who, main);
		ListView list = (ListView) home.findViewById(R.id.listView);
		until("the homework in the list", () -> texts(list).contains("王老师"));
		list.performItemClick(null, 1, 1);
		return next(HomeworkListDetailActivity.class);
	}

	/** The teacher opens the homework that the student had open (Datastore.Homework.remind). */
	private Activity teacherDetail() throws Exception {
		home(teacher, MainActivity_T.class);
		return launch(new Intent(RuntimeEnvironment.getApplication(),
				com.evtenia.wutong.zjj.homework.list.detail.HomeworkListDetailActivity.class));
	}

	/** A zjj call as the app's screens make it, as the account signed in; returns the answer. */
	private static String post(String url, Object... fields) {
		RequestParams p = new RequestParams("login", Constant.getUsername(), "passwd", Constant.getLoginPasswd());
		for (int i = 0; i < fields.length; i += 2) {
			p.put((String) fields[i], String.valueOf(fields[i + 1]));
		}
		String[] answer = new String[1];
		HttpClientUtils.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				answer[0] = new String(body);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				answer[0] = "HTTP " + status;
			}
		});
		until(url, () -> answer[0] != null);
		return answer[0];
	}

	/** The visible texts of the detail screen's tab pages. */
	private static String page(Activity detail) {
		return texts(detail.findViewById(R.id.container));
	}

	/** Hands the finished activity's result to the one that started it, as Android does. */
	private static void returnTo(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	private static String file(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), System.nanoTime() + name);
		Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		return f.getPath();
	}

	/** The device's media store: the image rows put in through the content resolver. */
	public static class Gallery extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			values.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (ContentValues v : rows) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = v.get(columns[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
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

	@Test
	public void homeListShowsWhatTheTeacherPublished() throws Exception {
		classroom("背诵第三课", List.of(), null);
		for (Class<? extends Activity> main : List.of(MainActivity_C.class, MainActivity_P.class)) {
			Activity home = home(main == MainActivity_C.class ? student : parent, main);
			View list = home.findViewById(R.id.listView);
			until("the homework in the list", () -> texts(list).contains("背诵第三课"));
			assertTrue(texts(list).contains("王老师"));
		}
	}

	@Test
	public void detailShowsContentPicturesVoiceAndTheGuideOnce() throws Exception {
		classroom("看图写话", List.of(file("a.png"), file("b.png")), file("v.amr"));
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		String t = texts(d.findViewById(R.id.celiang_stu_homewk_lin));
		assertTrue(t, t.contains("看图写话") && t.contains("3秒") && t.contains("王老师"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.img1).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.imgContainer1).getVisibility());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Datastore.Homework.remind.audiourl), new MediaInfo(3000, 0));
		d.findViewById(R.id.video).performClick();
		until("the voice playing", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在播放"));
		ShadowDialog.getLatestDialog().dismiss();
		for (int step : new int[] {R.id.stu_homewk_zt_rel, R.id.stu_homewk_yw_rel, R.id.stu_homewk_tj_rel}) {
			assertEquals(View.VISIBLE, d.findViewById(step).getVisibility());
			d.findViewById(step).performClick();
			assertEquals(View.GONE, d.findViewById(step).getVisibility());
		}
		d.findViewById(R.id.btBack).performClick();
		HomeworkListDetailActivity again = open(student, MainActivity_C.class);
		assertEquals(View.GONE, again.findViewById(R.id.stu_homewk_zt_rel).getVisibility());
	}

	@Test
	public void submitWithTextPictureAndVoiceReachesTheTeacher() throws Exception {
		classroom("写一篇日记", List.of(), null);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DATA, file("photo.jpg"));
		photo.put(MediaStore.Images.Media.SIZE, 7);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		d.findViewById(R.id.btQuery).performClick();
		EditBoxOfSubmitActivity e = next(EditBoxOfSubmitActivity.class);
		((EditText) e.findViewById(R.id.etContent_editBox)).setText("日记写好了");
		e.findViewById(R.id.btPicture_editBoxs).performClick();
		ImageListActivity1 picker = next(ImageListActivity1.class);
		((GridView) picker.findViewById(R.id.imgselect_gridview)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.public_top_right).performClick();
		returnTo(e, picker);
		e.findViewById(R.id.btVoice_editBoxs).performClick();
		Dialog recorder = ShadowDialog.getLatestDialog();
		recorder.findViewById(R.id.voice_record_button).performClick();
		// The shadowed MediaRecorder writes nothing: the recording's file is made here.
		File voice = ReflectionHelpers.getField(recorder, "file");
		Files.write(voice.toPath(), new byte[] {'#', '!', 'A', 'M', 'R'});
		Thread.sleep(1100);
		recorder.findViewById(R.id.voice_record_button).performClick();
		e.findViewById(R.id.btPublish_editBox).performClick();
		returnTo(d, e);
		until("the queued submission", () -> page(d).contains("正在发送..."));
		uploaded(List.of(photo.getAsString(MediaStore.Images.Media.DATA), voice.getPath()));
		until("the submission sent", () -> page(d).contains("日记写好了") && !page(d).contains("正在发送..."));
		assertTrue(page(d).contains("1秒"));
		assertEquals(1, ((GridView) d.findViewById(R.id.pictgrid)).getAdapter().getCount());

		Activity t = teacherDetail();
		until("the teacher's submission list", () -> texts(t.findViewById(R.id.yitijiaoLayout)).contains("李小明"));
	}

	@Test
	public void askTheTeacherAQuestion() throws Exception {
		classroom("预习第四课", List.of(), null);
		HomeworkListDetailActivity d = open(parent, MainActivity_P.class);
		d.findViewById(R.id.btProblem).performClick();
		d.findViewById(R.id.btQuery).performClick();
		EditBoxOfSubmitActivity e = next(EditBoxOfSubmitActivity.class);
		e.findViewById(R.id.btPublish_editBox).performClick();
		toast("内容不能为空.");
		((EditText) e.findViewById(R.id.etContent_editBox)).setText("生字要写几遍？");
		e.findViewById(R.id.btPublish_editBox).performClick();
		returnTo(d, e);
		until("the question sent", () -> page(d).contains("生字要写几遍？") && !page(d).contains("正在发送..."));

		Activity t = teacherDetail();
		t.findViewById(R.id.btProblem).performClick();
		until("the teacher's question list", () -> texts(t.findViewById(R.id.container)).contains("生字要写几遍？"));
	}

	@Test
	public void mySubmissionsShowTheTeachersComment() throws Exception {
		classroom("抄写生字", List.of(), null);
		signIn(student);
		post(Urls.submitHomework(), "remind", homework, "message", "抄完了", "audiolen", 0);
		signIn(teacher);
		post(Urls.commendHomework(), "remind", homework, "viewer", studentId, "message", "字迹工整", "audiolen", 0);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		until("the submission and the comment", () -> page(d).contains("抄完了") && page(d).contains("字迹工整"));
		assertTrue(page(d).contains("王老师"));
	}

	@Test
	public void readTheQuestionThreadAndReply() throws Exception {
		classroom("做练习册", List.of(), null);
		signIn(student);
		post(Urls.newQuestion(), "remind", homework, "message", "第三题看不懂", "audiolen", 0);
		signIn(teacher);
		String q = GsonUtils.fromJson(post(Urls.questionlist(), "remind", homework), QuestionListResult.class).question_list.get(0).id;
		post(Urls.replyQuestion(), "question", q, "message", "看课本例题");
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		ListView questions = (ListView) ((ViewGroup) d.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.listView);
		until("the questions", () -> questions.getCount() == 1);
		d.findViewById(R.id.btProblem).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.stu_homewk_hf_rel).getVisibility());
		until("the thread", () -> page(d).contains("第三题看不懂") && page(d).contains("看课本例题"));
		questions.getChildAt(0).findViewById(R.id.btReply).performClick();
		EditBoxOfSubmitActivity e = next(EditBoxOfSubmitActivity.class);
		((EditText) e.findViewById(R.id.etContent_editBox)).setText("看懂了，谢谢老师");
		e.findViewById(R.id.btPublish_editBox).performClick();
		until("the reply posted", e::isFinishing);
		returnTo(d, e);
		until("the reply in the thread", () -> page(d).contains("看懂了，谢谢老师"));
	}

	@Test
	public void scoreListOnceTheTeacherPublishedIt() throws Exception {
		classroom("口算练习", List.of(), null);
		signIn(student);
		post(Urls.submitHomework(), "remind", homework, "message", "算完了", "audiolen", 0);
		signIn(teacher);
		post(Urls.score(), "remind", homework, "viewer", studentId, "score", 4, "score_type", 1);
		HomeworkListDetailActivity d = open(student, MainActivity_C.class);
		d.findViewById(R.id.btScore).performClick();
		until("the scores not yet published", () -> page(d).contains("老师还没有公布成绩"));
		signIn(teacher);
		post(Urls.publishScoreList(), "remind", homework);
		d.finish();
		HomeworkListDetailActivity again = open(student, MainActivity_C.class);
		again.findViewById(R.id.btScore).performClick();
		until("the published scores", () -> page(again).contains("李小明\n4"));
		assertFalse(page(again).contains("老师还没有公布成绩"));
	}
}
