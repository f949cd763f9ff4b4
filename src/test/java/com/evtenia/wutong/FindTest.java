/*
 * Exercises the parent's Find section, videos and school binding, and the personal center, all
 * reached from the main screen's side menu. menu signs up a new parent and keeps its phone in a
 * static field so a later signIn can reload the account; open, find, videos and center chain from
 * the menu to each screen. rows and tap go through the list adapter, so rows off screen are read
 * and tapped just like visible ones. Expected texts come from the server's test data.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.evtenia.wutong.activity.find.JoinSchool;
import com.evtenia.wutong.activity.find.SchoolSetting;
import com.evtenia.wutong.activity.find.VideoListActivity;
import com.evtenia.wutong.activity.find.VideoPlayerActivity;
import com.evtenia.wutong.activity.find.VideoSearchActivity;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.personalcenter.MyBookActivity;
import com.evtenia.wutong.activity.personalcenter.MyBuyActivity;
import com.evtenia.wutong.activity.personalcenter.MyPointActivity;
import com.evtenia.wutong.activity.personalcenter.MyShareActivity;
import com.evtenia.wutong.activity.personalcenter.PersonalCenterActivity;
import com.evtenia.wutong.util.Constant;

import org.junit.Test;

/** Find (videos, school) and the personal center, from the side menu. */
public class FindTest extends AppHarness {

	/**
	 * Set by every menu call; later tests overwrite it with their own new account.
	 */
	static String phone;

	/** Signs up a parent "测试", brings up the main screen and taps a row of its side menu. */
	static Activity menu(int row) throws Exception {
		phone = signUp("2", "测试");
		return open(row);
	}

	/** Brings up the main screen of the parent signed in and taps a row of its side menu. */
	static Activity open(int row) {
		Activity main = launch(MainActivity_P.class);
		main.findViewById(row).performClick();
		return main;
	}

	/** The texts of the list's rows, as the user sees them scrolling through it. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Header and footer rows are skipped, so only data rows are joined.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so this works for rows not
			// laid out on screen.
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	static void tap(ListView list, int row) {
		// Row numbers count data rows only; the header count is added to get the list position,
		// and the row number is passed as the item id.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, row);
	}

	private static Activity find(int row) throws Exception {
		Activity main = menu(R.id.left_finding);
		// The find screen's rows appear only after the menu click is handled.
		until("find", () -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		return main;
	}

	private static VideoListActivity videos() throws Exception {
		find(R.id.find_video);
		VideoListActivity v = follow(VideoListActivity.class);
		// The first video title marks that page 1 has loaded.
		until("page 1", () -> rows(v.findViewById(R.id.videoListView)).contains("拼音入门"));
		return v;
	}

	/** The videos of the data file, three a page, filtered by grade and subject. */
	@Test
	public void videoListFiltersByGradeAndSubjectAndLoadsMore() throws Exception {
		VideoListActivity v = videos();
		ListView list = v.findViewById(R.id.videoListView);
		assertFalse(rows(list).contains("字母歌"));
		// The last adapter position is the load-more footer, so page 2 is only fetched after this
		// click.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // 查看更多
		until("page 2", () -> rows(list).contains("字母歌"));

		GridView grade = v.findViewById(R.id.grade), subject = v.findViewById(R.id.subject);
		grade.performItemClick(grade.getChildAt(0), 0, 0); // 一年级
		// Grade 1 keeps grade 1 videos first and drops the multiplication video.
		until("grade 1", () -> rows(list).startsWith("拼音入门\n认识声母和韵母\n十以内加法\n") && !rows(list).contains("乘法"));
		subject.performItemClick(subject.getChildAt(1), 1, 1); // 数学
		until("grade 1 maths", () -> rows(list).equals("十以内加法\n数一数，加一加\n"));
		v.findViewById(R.id.allgrade).performClick();
		// The all-grades button clears only the grade filter; the maths filter stays.
		until("all grades, maths", () -> rows(list).equals("十以内加法\n数一数，加一加\n乘法口诀\n九九乘法表\n"));
	}

	/** Search by title; an empty keyword is refused. */
	@Test
	public void videoSearchFindsByTitle() throws Exception {
		// The list screen's right button opens search.
		videos().findViewById(R.id.right_btn).performClick();
		VideoSearchActivity s = follow(VideoSearchActivity.class);
		s.findViewById(R.id.btn_search).performClick();
		toast("请输入课程名称");
		type(s, R.id.et_keyword, "口诀");
		s.findViewById(R.id.btn_search).performClick();
		until("hit", () -> rows(s.findViewById(R.id.search_list)).equals("乘法口诀\n"));
	}

	/** A tapped video plays its URL through the Vitamio stand-in. */
	@Test
	public void tappedVideoPlays() throws Exception {
		// Row 2 is the third video, so the player should get the server's video-3 file.
		tap(videos().findViewById(R.id.videoListView), 2);
		VideoPlayerActivity p = follow(VideoPlayerActivity.class);
		String path = shadowOf((android.widget.VideoView) p.findViewById(R.id.surface_view)).getVideoPath();
		// The expected URL starts with the server address given as the wutong.server system
		// property.
		assertEquals(System.getProperty("wutong.server") + "media/video-3.mp4", path);
	}

	/** Bind a school by its code (a wrong code is refused), view it, unbind it. */
	@Test
	public void schoolIsBoundByCodeAndUnbound() throws Exception {
		Activity main = find(R.id.find_school);
		JoinSchool join = follow(JoinSchool.class);
		// An unknown school code is refused with a toast and the join screen stays.
		enter(join, R.id.school_key, "SC999", R.id.join, "学校代码不存在");
		enter(join, R.id.school_key, "SC001", R.id.join, "绑定[实验小学]成功");
		SchoolSetting school = follow(SchoolSetting.class);
		// The school screen shows the school's name, a code label and the code on separate lines.
		assertTrue(texts(school).contains("实验小学\n学校代码：\nSC001\n"));

		school.findViewById(R.id.unbind_school).performClick();
		toast("解除绑定[实验小学]成功");
		// After unbinding, the same menu row opens the join screen again, not the settings.
		main.findViewById(R.id.find_school).performClick();
		follow(JoinSchool.class);
		signIn(phone); // the server's account
		// School 0 after signIn shows the server no longer links the account to a school.
		assertEquals(0, Constant.getSchool());
	}

	private static <T extends Activity> T center(int row, Class<T> cls) throws Exception {
		menu(R.id.left_personal_center);
		PersonalCenterActivity c = follow(PersonalCenterActivity.class);
		// Rows 0 to 3 are points, shares, purchases and subscriptions, in the order
		// personalCenterShowsMe checks.
		tap(c.findViewById(R.id.listView), row);
		return follow(cls);
	}

	/** The personal center shows who I am and its four rows. */
	@Test
	public void personalCenterShowsMe() throws Exception {
		menu(R.id.left_personal_center);
		PersonalCenterActivity c = follow(PersonalCenterActivity.class);
		// Shows the account's name and its parent role label.
		assertTrue(texts(c).contains("测试\n家长\n"));
		assertEquals("我的积分\n我的分享\n已购项目\n我的订阅\n", rows(c.findViewById(R.id.listView)));
	}

	/** My points, the total and the history. */
	@Test
	public void myPointsShowTotalAndHistory() throws Exception {
		MyPointActivity p = center(0, MyPointActivity.class);
		until("history", () -> rows(p.findViewById(R.id.listView)).equals("2015-03-01\n注册奖励\n20\n2015-03-02\n签到\n5\n"));
		// The total 25 is the sum of the two history entries, 20 and 5.
		assertEquals("25", text(p, R.id.point));
	}

	/** My shares. */
	@Test
	public void mySharesAreListed() throws Exception {
		MyShareActivity s = center(1, MyShareActivity.class);
		until("shares", () -> rows(s.findViewById(R.id.listView)).startsWith("期中复习提纲\n分享时间：2015-03-03\n下载次数：12\n"));
	}

	/** My purchases. */
	@Test
	public void myPurchasesAreListed() throws Exception {
		MyBuyActivity b = center(2, MyBuyActivity.class);
		until("purchases", () -> rows(b.findViewById(R.id.listView)).startsWith("口算练习100题\n"));
	}

	/** My subscriptions. */
	@Test
	public void mySubscriptionsAreListed() throws Exception {
		MyBookActivity b = center(3, MyBookActivity.class);
		until("subscriptions", () -> rows(b.findViewById(R.id.listView)).startsWith("每日一练\n"));
	}
}
