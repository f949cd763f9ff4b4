/*
 * Checks the teacher's contacts list reached from the side menu: groups for the school and for
 * each class, with member rows inside, reloaded after a membership change, and a member's profile
 * that places a phone call. Accounts and a class come from ChatTest.classmates, which gives the
 * phone numbers of a teacher and a student in one class.
 */
package com.evtenia.wutong;

import static com.evtenia.wutong.ChatTest.classmates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.ClassManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The teacher's contacts, from the side menu. */
public class ContactsTest extends AppHarness {

	static ExpandableListView contacts(Activity main) {
		// The contacts list exists only after the menu row is clicked, so it is looked up again
		// after waiting.
		main.findViewById(R.id.left_constacts).performClick();
		until("the contacts", () -> main.findViewById(R.id.expand_listview) != null);
		ExpandableListView list = main.findViewById(R.id.expand_listview);
		// Waits for groups too, since the adapter can be set before any group has loaded.
		until("the classes", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		return list;
	}

	@Test
	public void browseSchoolStaffAndClassMembers() throws Exception {
		// p[0] is the teacher's phone and p[1] the student's, as the call test below shows.
		String[] p = classmates("李老师", "小刚");
		// A direct request carries the school code for the teacher, so a school group appears in
		// the list.
		request(p[0], 100012, "schoolcode", "SC002");
		ActivityController<MainActivity_T> main = Robolectric.buildActivity(MainActivity_T.class).setup();
		ExpandableListView list = contacts(main.get());
		row(list, "第一中学");
		// A class group shows its name and member count.
		row(list, "三年级二班\n(2)");
		list.expandGroup(0);
		row(list, "李老师");
		list.expandGroup(1);
		row(list, "小刚");

		// The teacher owns one class; a new role-"3" account joins it by code.
		String code = ClassManager.ownedlist(p[0], PASSWORD).getClasses().get(0).getCode();
		ClassManager.join(signUp("3", "小丽"), PASSWORD, code);
		signIn(p[0]);
		// Signing in again restores the teacher before the screen resumes, so the reload fetches
		// the teacher's contacts.
		main.pause().resume(); // back to the contacts: the list is reloaded when contactlistupdated says so
		// The count rises from 2 to 3 once the new member has joined.
		row(list, "三年级二班\n(3)");
		list.expandGroup(1);
		row(list, "小丽");
	}

	@Test
	public void profileAndCall() throws Exception {
		String[] p = classmates("李老师", "小刚");
		ExpandableListView list = contacts(Robolectric.buildActivity(MainActivity_T.class).setup().get());
		list.expandGroup(0);
		row(list, "小刚").findViewById(R.id.check_layout).performClick();
		UserInfoActivity profile = follow(UserInfoActivity.class);
		assertTrue(texts(profile).contains("小刚(学生)"));
		profile.findViewById(R.id.call_me).performClick();
		// The call button's Intent is taken from the application's started-activity queue.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + p[1], call.getDataString());
	}
}
