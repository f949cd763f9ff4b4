/*
 * Drives the app's class screens end to end against the test server: the side menu's class list,
 * creating, joining and taking over a class, the class page, its settings, and invites by phone
 * and from contacts. Each test signs up fresh accounts through the harness, often builds classes
 * directly through ClassManager or klass, then signs in as one member and walks the screens. The
 * harness tracks the current account in Constant, so every signUp or signIn decides whose menu
 * main() shows and whose credentials create and joined use. The nested Contacts provider is
 * registered per test to feed the invite list.
 */
package com.evtenia.wutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtenia.wutong.activity.classes.ClassCreateActivity;
import com.evtenia.wutong.activity.classes.ClassJoinActivity;
import com.evtenia.wutong.activity.classes.ClassSetingActivity;
import com.evtenia.wutong.activity.classes.ClassUpdateActivity;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.activity.main.MineFragment;
import com.evtenia.wutong.activity.remind.InviteFriendsActivity;
import com.evtenia.wutong.activity.remind.InviteFriendsListActivity;
import com.evtenia.wutong.dao.ClassesDao;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.homework.publish.PublishHomeworkActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Classes: the side menu's class list, creating, taking over and joining a class, the class
 * page, its settings, and invites. A tall screen, so that the side menu shows every class row.
 */
@Config(qualifiers = "h1280dp")
public class ClassesTest extends AppHarness {

	// ---- helpers ----

	/** A new class of the account logged in, made through the app's ClassManager; returns it. */
	static ClassBean create(String name) throws Exception {
		// Passes only the current username to klass, so the new class has its creator as its
		// single member; its code is what join and takeover tests type.
		return klass(name, Constant.getUsername());
	}

	/** The classes the account logged in has joined, as the app fetches them. */
	static List<ClassBean> joined() throws Exception {
		// Uses the stored login password of the current account, so call it only after the
		// matching signUp or signIn.
		return ClassManager.joinedlist(Constant.getUsername(), Constant.getLoginPasswd()).getClasses();
	}

	/** The main screen of the account logged in, as the splash opens it. */
	static FragmentActivity main() {
		// Role "1" is the teacher role throughout these tests; any other role, parent or student,
		// gets the parent main screen.
		return launch(Constant.getRole().equals("1") ? MainActivity_T.class : MainActivity_P.class);
	}

	/** The side menu's class list. */
	static AbsListView menu(Activity main) {
		// Cast to AbsListView so click and texts can work on its rows.
		return (AbsListView) main.findViewById(R.id.o_class_list);
	}

	/** Opens the class page from the side menu; returns its view. */
	static View openClass(FragmentActivity main, String name) {
		// Clicks the row whose text matches the class name; the name must be unique in the menu or
		// the wrong class may open.
		click(menu(main), name);
		// Both checks are needed: the content frame can still hold the previous fragment, whose
		// view is not null but shows another class.
		until("the class page", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getView() != null && texts(page(main)).contains(name));
		return page(main);
	}

	/**
	 * The content frame must already hold a fragment; called before any is attached, getView would
	 * throw a NullPointerException.
	 */
	static View page(FragmentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** The class settings of the class page, once the page shows this member count. */
	static ClassSetingActivity settings(FragmentActivity main, String name, String count) {
		View page = openClass(main, name);
		// Waiting for the count first makes sure the page has loaded the class before its settings
		// open; the count is "2" for a class with a teacher and one parent.
		until("the member count", () -> ((TextView) page.findViewById(R.id.class_count)).getText().toString().equals(count));
		page.findViewById(R.id.setting).performClick();
		return follow(ClassSetingActivity.class);
	}

	/** Re-arms MineFragment's once-per-process jump to create or join a class, after earlier tests' answers. */
	static void firstJump() throws Exception {
		// Drains the main looper first, so that work queued by earlier launches runs before the
		// flag is set and cannot use it up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		java.lang.reflect.Field f = MineFragment.class.getDeclaredField("isFirst");
		f.setAccessible(true);
		f.set(null, true); // once per process: the tests share one
	}

	// ---- jobs ----

	/** A new teacher's menu jumps to create a class; an empty name is refused. */
	@Test
	public void newTeacherCreatesClassFromMenu() throws Exception {
		// Role "1" signs up a teacher and makes it the current account.
		signUp("1", "王老师");
		// Must come before main() so the main screen's MineFragment jumps straight to
		// ClassCreateActivity.
		firstJump();
		main();
		ClassCreateActivity create = follow(ClassCreateActivity.class);
		// Submitting with the name left empty must show the refusal toast and stay on the form.
		create.findViewById(R.id.submit).performClick();
		toast("请输入班级代码!");
		type(create, R.id.class_name, "一年级一班");
		create.findViewById(R.id.submit).performClick();
		MainActivity_T main = follow(MainActivity_T.class);
		until("the class in the menu", () -> texts(menu(main)).contains("一年级一班"));
		// The regex allows exactly one row of a name and a six-character code of capitals and
		// digits, for example one row with the code AB12CD, so no other class may be listed.
		assertTrue(texts(menu(main)).matches("一年级一班\n[A-Z0-9]{6}\n"));
	}

	/** The menu shows owned and joined classes, refetched on a change, else from classes_cache. */
	@Test
	public void menuListsClassesCachedAndRefreshed() throws Exception {
		signUp("1", "甲老师");
		// The first teacher's class code is kept so the second teacher can join by it.
		String code = create("二年级一班").getCode();
		signUp("1", "乙老师");
		create("二年级二班");
		FragmentActivity main = main();
		until("the class", () -> texts(menu(main)).contains("二年级二班"));
		// a teacher joins by code (ClassCreateActivity)
		main.findViewById(R.id.create_class_btn).performClick();
		ClassCreateActivity create = follow(ClassCreateActivity.class);
		enter(create, R.id.join_edit, code, R.id.join, "您已成功加入班级:二年级一班");
		FragmentActivity again = main();
		// Owned classes come first, then joined ones with their codes, so this regex fixes the
		// order as well as the content.
		until("the joined class", () -> texts(menu(again)).matches("二年级二班\n\\w+\n二年级一班\n" + code + "\n"));
		// The cache is keyed by the account id; two rows mean both the owned and the joined class
		// were written.
		until("the cache written", () -> new ClassesDao(again).queryAll(Constant.getId()).size() == 2);
		// nothing changed since: the rows are there at once, from the cache
		assertEquals(texts(menu(again)), texts(menu(main())));
	}

	/** A teacher takes over a class handed to them, by its code, and lands on its page. */
	@Test
	public void teacherTakesOverClassByCode() throws Exception {
		signUp("1", "丙老师");
		ClassBean c = create("三年级一班");
		// The first teacher hands the class over through ClassManager, so a second teacher may
		// take it by code.
		ClassManager.handover(Constant.getUsername(), Constant.getLoginPasswd(), c.getCode(), true);
		signUp("1", "丁老师");
		create("三年级二班");
		MainActivity_T main = (MainActivity_T) main();
		main.findViewById(R.id.create_class_btn).performClick();
		ClassCreateActivity create = follow(ClassCreateActivity.class);
		// The takeover uses the class code field and the takes button, not the join field.
		type(create, R.id.class_code, c.getCode());
		create.findViewById(R.id.takes).performClick();
		// Going back from the create screen returns to this main screen, whose content frame
		// should then show the taken class.
		back(create, main);
		until("its page", () -> texts(page(main)).contains("三年级一班"));
		// A fresh main screen lists the class among owned classes, proving the server recorded the
		// new owner.
		until("it is owned", () -> texts(menu(main())).contains("三年级一班"));
	}

	/** A new parent is sent to join a class; a wrong code is refused, the right one joins. */
	@Test
	public void newParentJoinsClassByCode() throws Exception {
		signUp("1", "戊老师");
		String code = create("四年级一班").getCode();
		signUp("2", "小明妈妈");
		// Re-arms the jump so the parent's main screen opens ClassJoinActivity on its own.
		firstJump();
		main();
		ClassJoinActivity join = follow(ClassJoinActivity.class);
		// A six-character code that matches no class, to get the refusal pop-up.
		type(join, R.id.class_name_code, "WRONG1");
		join.findViewById(R.id.submit).performClick();
		until("the refusal", () -> texts(popup()).contains("班级不存在"));
		// The pop-up must be closed before typing again.
		popup().findViewById(R.id.cancel).performClick();
		type(join, R.id.class_name_code, code);
		join.findViewById(R.id.submit).performClick();
		until("the welcome", () -> texts(popup()).contains("您已成功加入班级四年级一班"));
		// Closing the welcome pop-up finishes the join screen.
		popup().findViewById(R.id.submit_class_tips).performClick();
		assertTrue(join.isFinishing());
		// The parent's menu shows the class followed by its code on the next row.
		until("the class in the menu", () -> texts(menu(main())).contains("四年级一班\n" + code));
	}

	/** The class page: homework, member count, invite and publish for the teacher; homework only for a parent. */
	@Test
	public void classPageShowsHomeworkAndMembers() throws Exception {
		String teacher = signUp("1", "己老师");
		String parent = signUp("2", "小红爸爸");
		// Both accounts are members from the start, so the page's member count is "2".
		ClassBean c = klass("五年级一班", teacher, parent);
		// Posts the homework straight to the server with the fields the publish screen sends,
		// avoiding that screen.
		post(teacher, Urls.publishHomeWork2(), "classid", c.getId(), "message", "背诵第三课"); // as the publish screen sends it
		// The last signUp left the parent as the current account, so the teacher is signed in
		// again.
		signIn(teacher);
		FragmentActivity main = main();
		View page = openClass(main, "五年级一班");
		until("the homework and count", () -> texts(page).contains("背诵第三课")
				&& ((TextView) page.findViewById(R.id.class_count)).getText().toString().equals("2"));
		page.findViewById(R.id.hwpbtn).performClick();
		// The publish button passes the class id under the extra "classId"; 0 would mean it was
		// missing.
		assertEquals(c.getId(), follow(PublishHomeworkActivity.class).getIntent().getIntExtra("classId", 0));
		signIn(parent);
		View hers = openClass(main(), "五年级一班");
		until("the homework", () -> texts(hers).contains("背诵第三课"));
		// A parent gets neither the teacher's top panel nor a usable publish button, though the
		// button keeps its space.
		assertEquals(View.GONE, hers.findViewById(R.id.class_top_pannel).getVisibility());
		assertEquals(View.INVISIBLE, hers.findViewById(R.id.hwpbtn).getVisibility());
	}

	/** A teacher with a class that a parent joined; logged in as the teacher. Returns the parent. */
	static String classWithParent(String name, String parentName) throws Exception {
		// Signs up the teacher before the parent, so the signIn below is needed to make the
		// teacher current again.
		String teacher = signUp("1", "庚老师");
		String parent = signUp("2", parentName);
		klass(name, teacher, parent);
		signIn(teacher);
		return parent;
	}

	/** The class code is shown, and a long press copies it. */
	@Test
	public void classCodeIsCopied() throws Exception {
		signUp("1", "辛老师");
		String code = create("六年级一班").getCode();
		// Count "1" because the creator is the class's only member.
		ClassSetingActivity set = settings(main(), "六年级一班", "1");
		TextView shown = (TextView) set.findViewById(R.id.class_code_text);
		assertEquals(code, shown.getText().toString());
		shown.performLongClick();
		popup().findViewById(R.id.copy_button).performClick();
		ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
		// The long press pop-up's copy button puts the bare code on the clipboard.
		assertEquals(code, clip.getText().toString());
	}

	/** The owner renames the class (not to nothing); its members see the new name. */
	@Test
	public void ownerRenamesClass() throws Exception {
		String parent = classWithParent("旧班名", "小刚妈妈");
		ClassSetingActivity set = settings(main(), "旧班名", "2");
		set.findViewById(R.id.class_name_update).performClick();
		ClassUpdateActivity update = follow(ClassUpdateActivity.class);
		// A name of one space is refused with the same message as an empty one.
		enter(update, R.id.class_name_code, " ", R.id.submit, "不能为空!");
		type(update, R.id.class_name_code, "新班名");
		update.findViewById(R.id.submit).performClick();
		// The update screen finishes once the server accepts the new name.
		until("saved", update::isFinishing);
		signIn(parent);
		// The parent's menu shows the new name, so the rename reached the server and not just the
		// owner's cache.
		until("the new name", () -> texts(menu(main())).contains("新班名"));
	}

	/** The owner sees the members and opens one's profile. */
	@Test
	public void ownerSeesMembersAndProfile() throws Exception {
		classWithParent("七年级一班", "小强爸爸");
		ClassSetingActivity set = settings(main(), "七年级一班", "2");
		AbsListView grid = (AbsListView) set.findViewById(R.id.member_list);
		// The owner comes first with a manager suffix, then the joined parent.
		until("the members", () -> texts(grid).equals("庚老师(管理者)\n小强爸爸\n"));
		click(grid, "小强爸爸");
		UserInfoActivity info = follow(UserInfoActivity.class);
		until("the profile", () -> texts(info.getWindow().getDecorView()).contains("小强爸爸"));
	}

	/** The owner removes a member: "-", then the member's cross. */
	@Test
	public void ownerKicksMember() throws Exception {
		String parent = classWithParent("八年级一班", "小丽妈妈");
		ClassSetingActivity set = settings(main(), "八年级一班", "2");
		AbsListView grid = (AbsListView) set.findViewById(R.id.member_list);
		// Four tiles: the two members, then the "-" and "+" tiles, so index 2 is "-".
		until("the members", () -> grid.getChildCount() == 4);
		grid.performItemClick(grid.getChildAt(2), 2, 0); // "-"
		until("the crosses", () -> grid.getChildAt(1).findViewById(R.id.adapter_x).getVisibility() == View.VISIBLE);
		// The owner's tile never gets a cross, so the owner cannot remove themself.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.adapter_x).getVisibility());
		grid.getChildAt(1).findViewById(R.id.adapter_x).performClick();
		// Confirms the removal pop-up; without it nothing is sent.
		confirm();
		until("gone from the grid", () -> !texts(grid).contains("小丽妈妈"));
		signIn(parent);
		// The removed parent has no classes left according to the server.
		assertTrue(joined().isEmpty());
	}

	/** The owner hands the class over; it leaves the owner's menu and can be taken over. */
	@Test
	public void ownerHandsClassOver() throws Exception {
		signUp("1", "壬老师");
		// A second class keeps the menu from going empty after the handover, so the regex below
		// can check that exactly one class remains.
		create("九年级一班");
		String code = create("九年级二班").getCode();
		ClassSetingActivity set = settings(main(), "九年级二班", "1");
		set.findViewById(R.id.handbtn).performClick();
		confirm();
		until("back", set::isFinishing);
		// Exactly one row and its code remain, so only the handed-over class left the menu.
		until("gone from the menu", () -> texts(menu(main())).matches("九年级一班\n\\w+\n"));
		signUp("1", "癸老师");
		// Code 0 from takeover shows the handed-over class is open to another teacher.
		assertEquals(0, ClassManager.takeover(Constant.getUsername(), Constant.getLoginPasswd(), code).getCode());
	}

	/** The owner dissolves the class; it leaves its members' menus. */
	@Test
	public void ownerDissolvesClass() throws Exception {
		String parent = classWithParent("十年级一班", "小军爸爸");
		ClassSetingActivity set = settings(main(), "十年级一班", "2");
		// For the owner this button dissolves the class; for a member the same button leaves it.
		set.findViewById(R.id.deletebtn).performClick();
		confirm();
		until("closed", set::isFinishing);
		signIn(parent);
		assertTrue(joined().isEmpty());
	}

	/** A member sees the creator and the push switch, and leaves the class. */
	@Test
	public void memberLeavesClass() throws Exception {
		String parent = classWithParent("十一年级一班", "小芳妈妈");
		// Read before signIn replaces the current account in Constant.
		String teacher = Constant.getUsername();
		signIn(parent);
		ClassSetingActivity set = settings(main(), "十一年级一班", "1");
		String shown = texts(set.getWindow().getDecorView());
		// The assertion message is the whole screen text, so a failure shows what was there.
		assertTrue(shown, shown.contains("创建者：庚老师  老师") && shown.contains("退出班级"));
		// The push switch is on for a member who has not changed it.
		assertTrue(((CheckBox) set.findViewById(R.id.push)).isChecked());
		set.findViewById(R.id.deletebtn).performClick();
		confirm();
		until("closed", set::isFinishing);
		signIn(teacher);
		View page = openClass(main(), "十一年级一班");
		// Only the teacher is left after the parent leaves.
		until("one member left", () -> ((TextView) page.findViewById(R.id.class_count)).getText().toString().equals("1"));
	}

	/** Inviting by phone: to the class from its page, to the app from the members' "+". */
	@Test
	public void ownerInvitesByPhone() throws Exception {
		signUp("1", "子老师");
		create("十二年级一班");
		FragmentActivity main = main();
		openClass(main, "十二年级一班").findViewById(R.id.invitation).performClick();
		InviteFriendsActivity invite = follow(InviteFriendsActivity.class);
		// Seven digits are refused as a bad phone format; eleven are accepted.
		enter(invite, R.id.phonenum, "1380000", R.id.submit, "手机号的格式不正确");
		enter(invite, R.id.phonenum, "13800001111", R.id.submit, "已邀请13800001111加入班级十二年级一班");
		// The class page is still in the content frame behind the invite screen, so its setting
		// button can be clicked.
		page(main).findViewById(R.id.setting).performClick();
		AbsListView grid = (AbsListView) follow(ClassSetingActivity.class).findViewById(R.id.member_list);
		// One member plus the "-" and "+" tiles; index 2 is "+".
		until("the tiles", () -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 0); // "+"
		InviteFriendsActivity toApp = follow(InviteFriendsActivity.class);
		enter(toApp, R.id.phonenum, "13800002222", R.id.submit, "已邀请13800002222");
	}

	/** The phone's contacts: a provider over two tables, queried as ContactsContract names them. */
	public static class Contacts extends Provider {
		/**
		 * SQLiteDatabase.create(null) gives an in-memory database that lives as long as this
		 * provider.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// Table names match the first path segment of the ContactsContract URIs the app
			// queries, so query can use that segment as the table.
			db.execSQL("create table contacts(_id integer primary key, display_name text)");
			db.execSQL("create table data(contact_id integer, data1 text)");
			return true;
		}

		void add(String name, String phone) {
			db.execSQL("insert into contacts(display_name) values(?)", new Object[] {name});
			// last_insert_rowid links the phone row to the contact just inserted, so the two
			// statements must run in this order.
			db.execSQL("insert into data values(last_insert_rowid(), ?)", new Object[] {phone});
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Uses the URI's first path segment as the table and passes columns, filter and order
			// through with no grouping.
			return db.query(uri.getPathSegments().get(0), columns, where, args, null, null, order);
		}
	}

	/** Inviting from the phone's contacts: a row's button, or a name searched and picked. */
	@Test
	public void ownerInvitesFromContacts() throws Exception {
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// it.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The spaced number checks that the app strips spaces; the toast below expects the digits
		// only.
		contacts.add("张三", "138 0000 3333");
		contacts.add("李四", "13800004444");
		signUp("1", "丑老师");
		create("十三年级一班");
		openClass(main(), "十三年级一班").findViewById(R.id.invitation).performClick();
		follow(InviteFriendsActivity.class).findViewById(R.id.submit1).performClick();
		InviteFriendsListActivity list = follow(InviteFriendsListActivity.class);
		AbsListView rows = (AbsListView) list.findViewById(R.id.list);
		// Each contact row shows its name above its invite button label.
		until("the contacts", () -> texts(rows).contains("张三\n邀 请\n李四\n邀 请\n"));
		row(rows, "张三").findViewById(R.id.invite).performClick();
		toast("已邀请13800003333加入班级十三年级一班");
		// The invited row's button label changes to the invited state.
		until("marked", () -> texts(rows).contains("张三\n已邀请\n"));
		type(list, R.id.filter_edit, "李");
		// The filter must hide the non-matching contact and keep the matching one.
		until("the match", () -> !texts(rows).contains("张三") && texts(rows).contains("李四"));
		// Picking a row by its name marks it; the complete button then sends the invite.
		row(rows, "李四").findViewById(R.id.name).performClick();
		list.findViewById(R.id.complete).performClick();
		toast("已邀请13800004444加入班级十三年级一班");
	}
}
