/*
 * Exercises the settings and profile screens reached from the side menu against the server,
 * checking both the screens and what the server or Constant holds afterwards. Each test opens
 * SettingActivity through settings() or the menu, acts on its views, then checks a toast, a fresh
 * login, or a stored value. The photo tests answer the activity's requests for results with
 * answer(), in the order the activity makes them: the gallery pick or camera first, then the crop.
 * The update tests depend on the package's version code and on an apk file written into the media
 * folder.
 */
package com.evtenia.wutong;

import static com.evtenia.wutong.FindTest.menu;
import static com.evtenia.wutong.FindTest.phone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.evtenia.wutong.activity.WebActivity;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.setting.FeedbackActivity;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.activity.setting.UpdateTelephoneActivity;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings and profile, from the side menu. */
public class SettingsTest extends AppHarness {

	/**
	 * Taps the settings row in the side menu and returns the SettingActivity that the tap started.
	 */
	private static SettingActivity settings() throws Exception {
		menu(R.id.left_setting);
		return follow(SettingActivity.class);
	}

	/** My account as the server knows it. */
	@Test
	public void settingsShowMyAccount() throws Exception {
		SettingActivity s = settings();
		// Name, phone with its bound tag, an empty email and the password must appear as one run
		// in this order, so a reordered or extra row fails the check.
		assertTrue(texts(s).contains("姓名\n测试\n手机\n" + phone + " [已绑定]\n邮箱\n密码\n" + PASSWORD + "\n"));
		assertTrue(((CheckBox) s.findViewById(R.id.push)).isChecked());
	}

	/** Name, password and push saved at once; an empty password is refused. */
	@Test
	public void nameAndPasswordAndPushAreSaved() throws Exception {
		SettingActivity s = settings();
		// An empty password is saved first, so the refusal is checked before any valid change is
		// made.
		enter(s, R.id.passwd, "", R.id.ib_saves, "密码不能为空, 修改失败!");
		type(s, R.id.real_name, "新名字");
		type(s, R.id.passwd, "secret2");
		// Push starts checked, as the previous test asserts, so one click turns it off and
		// Constant.getPush() is expected to be 0.
		s.findViewById(R.id.push).performClick();
		s.findViewById(R.id.ib_saves).performClick();
		toast("修改成功!");
		// Logging in again with the new password proves the server stored it, not only the screen.
		assertEquals("0", RequestManager.login(phone, "secret2").getCode());
		assertEquals("新名字", Constant.getName());
		assertEquals(0, Constant.getPush());
	}

	/** A WeChat account can't edit its name, password or photo. */
	@Test
	public void weChatAccountCannotEditProfile() throws Exception {
		// System.nanoTime() makes a new WeChat id on every run, so each run gets a fresh account
		// rather than an existing one.
		assertEquals("0", RequestManager.login("", "微信用户", "wx" + System.nanoTime(),
				Robolectric.buildActivity(Activity.class).get()).getCode());
		assertEquals("0", RequestManager.setrole("2").getCode());
		FindTest.open(R.id.left_setting);
		SettingActivity s = follow(SettingActivity.class);
		assertFalse(s.findViewById(R.id.real_name).isEnabled());
		assertFalse(s.findViewById(R.id.passwd).isEnabled());
		assertFalse(s.findViewById(R.id.iv_photo).hasOnClickListeners());
	}

	/** Answers the activity's last request for a result with this picture. */
	private static Intent answer(Activity a, Uri picture) {
		// Takes the activity's most recent request for a result and answers it with RESULT_OK and
		// the picture as data. It returns the request so the caller can check which kind of
		// request it was.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
		return asked.intent;
	}

	/** A picture from the gallery, cropped, uploaded as my photo. */
	@Test
	public void photoFromGalleryIsCroppedAndUploaded() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone_photo).performClick();
		Uri picked = Uri.fromFile(new File(png(File.createTempFile("picked", ".png"))));
		// The first answer replies to the gallery pick; answering it makes the activity ask for a
		// crop, which the second answer replies to with the same picture.
		assertEquals(Intent.ACTION_PICK, answer(s, picked).getAction());
		assertEquals("com.android.camera.action.CROP", answer(s, picked).getAction());
		toast("上传成功");
		String photo = Constant.getPhoto();
		// The photo URL returned by the upload lies under an avatar path.
		assertTrue(photo, photo.contains("/avatar/"));
		signIn(phone);
		// Signing in again and reading the same photo shows that the server kept it.
		assertEquals(photo, Constant.getPhoto());
	}

	/** A picture from the camera goes to the crop too. */
	@Test
	public void photoFromCameraIsCroppedAndUploaded() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.iv_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
		// The camera request carries the file it should write to in EXTRA_OUTPUT; the crop that
		// follows must ask for that same file.
		Uri taken = shoot(s).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(taken, answer(s, taken).getData());
		toast("上传成功");
	}

	/** Bind another phone with its SMS code; a wrong code is refused. */
	@Test
	public void phoneIsChangedWithItsSmsCode() throws Exception {
		settings().findViewById(R.id.setting_phone_layout).performClick();
		UpdateTelephoneActivity t = follow(UpdateTelephoneActivity.class);
		// A number that differs from the current phone, for example a phone of 13800000000 gives
		// 13850000000.
		String newPhone = String.valueOf(Long.parseLong(phone) + 500000000L);
		enter(t, R.id.et_phone, newPhone, R.id.btn_getcode, "验证码请求成功,请注意查收!");
		// Appending a digit makes the code longer than the one the server sent, so it can never
		// match.
		enter(t, R.id.et_code, server.StubServer.lastCode(newPhone) + "9", R.id.btn_ok, "验证码错误");
		enter(t, R.id.et_code, server.StubServer.lastCode(newPhone), R.id.btn_ok, "修改成功!");
		assertEquals(newPhone, Constant.getUsername());
		signIn(newPhone);
		assertEquals(newPhone, Constant.getPhone());
	}

	/** Feedback is sent; an empty one is refused. */
	@Test
	public void feedbackIsSent() throws Exception {
		settings().findViewById(R.id.setting_fankui).performClick();
		FeedbackActivity f = follow(FeedbackActivity.class);
		f.findViewById(R.id.commit_feedback).performClick();
		toast("反馈信息不能为空");
		enter(f, R.id.more_feedback_edit, "作业提醒很好用", R.id.commit_feedback, "提交成功,感谢您的反馈!");
		// A successful submission also closes the feedback screen.
		assertTrue(f.isFinishing());
	}

	/** About shows the about page. */
	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		settings().findViewById(R.id.setting_guanyu).performClick();
		WebActivity w = follow(WebActivity.class);
		assertTrue(texts(w).startsWith("返回\n关 于\n"));
		assertEquals("http://app.vendor.example/Public/misc/about.html",
				shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The update row asks the server, which has no newer version. */
	@Test
	public void updateCheckFindsNoNewerVersion() throws Exception {
		settings().findViewById(R.id.setting_gengxin).performClick();
		toast("已经是最新版本哦~");
	}

	/** A newer version, whose file is in the media folder beside the data file, is downloaded and installed. */
	@Test
	public void updateCheckDownloadsNewerVersion() throws Exception {
		// With a version code of 0, any version the server reports counts as newer.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
		byte[] apk = new byte[100000];
		new Random().nextBytes(apk);
		// The path is relative to the working directory; the directory is created if absent and
		// the apk is written under a fixed name.
		Path file = Files.createDirectories(Paths.get("stubs/server/media")).resolve("wutong.apk");
		Files.write(file, apk);
		try {
			settings().findViewById(R.id.setting_gengxin).performClick();
			Intent[] install = new Intent[1];
			// The array holds the last started activity so the lambda can assign it; the wait
			// skips any started activity that is not a VIEW intent.
			until("the installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null
					&& Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("应用更新", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
			// By the time the installer starts, the progress dialog titled for the update has been
			// closed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The installer's file must hold exactly the random bytes written, so a partial or
			// altered download fails.
			assertArrayEquals(apk, Files.readAllBytes(Paths.get(install[0].getData().getPath())));
		} finally {
			// Runs in finally, so the apk is removed even when an assertion fails.
			Files.delete(file);
		}
	}

	/** The side menu's guide shows when it first opens, until it is tapped. */
	@Test
	public void menuGuideShowsUntilTapped() throws Exception {
		// A newly signed-up account has not yet seen the menu guide.
		signUp("2", "测试");
		MainActivity_P main = launch(MainActivity_P.class);
		View guide = main.findViewById(R.id.guide_mine_rel);
		main.toggle();
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// Closing and reopening the menu shows that the dismissed guide stays hidden.
		main.toggle();
		main.toggle();
		assertEquals(View.GONE, guide.getVisibility());
	}
}
