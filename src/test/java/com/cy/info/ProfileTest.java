/*
 * Robolectric tests of profile editing, choosing a school by search, refusing bad input, and the
 * info screens opened from settings. Tests drive screens by clicks and typed text, take the screen
 * a click started with follow, and check toasts, finishing screens and the user info read back
 * from get_user_info. shows and finished wrap checks for waitFor, while search runs a school
 * search and row reads its laid-out rows.
 */
package com.cy.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cy.children.AboutUs;
import com.cy.children.UserMustKnown;
import com.cy.gx.AppTest;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;
import com.cy.gx.huodongActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTest {

	/**
	 * An id that is missing from the screen gives a null view and so a NullPointerException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * The view is read again at each call, so text that arrives after the condition was made is
	 * still seen.
	 */
	private static Callable<Boolean> shows(final Activity screen, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		};
	}

	private static Callable<Boolean> finished(final Activity screen) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		};
	}

	/**
	 * After a search for 江城 with 2 rows, a search for 北京 counts as done only once the adapter
	 * holds 1, because the wait needs exactly rows entries.
	 */
	private ListView search(EditSchool school, String uni, final int rows) throws Exception {
		type(school, R.id.search_edittext, uni);
		school.findViewById(R.id.search_button).performClick();
		final ListView list = (ListView) school.findViewById(R.id.edit_pro_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		// Rows are read with getChildAt, and a ListView has child views only after layout.
		layout(list);
		return list;
	}

	/**
	 * position counts visible children, so it matches the adapter position only while the list is
	 * at its top.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void editedProfileShowsOnPersonScreen() throws Exception {
		signIn("13800000001", "123456");
		PersonActivity.isUpData = true;
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<PersonActivity> person = Robolectric.buildActivity(PersonActivity.class).setup();
		waitFor(shows(person.get(), R.id.person_name, "张三"));
		person.get().findViewById(R.id.person_summary).performClick();
		EditPersonInfo edit = follow(person.get(), EditPersonInfo.class);
		waitFor(shows(edit, R.id.edit_info_name, "张三"));
		assertTrue(((RadioButton) edit.findViewById(R.id.edit_info_male)).isChecked());
		assertEquals("江城大学", text(edit, R.id.edit_info_school));
		type(edit, R.id.edit_info_name, "张小三");
		((RadioButton) edit.findViewById(R.id.edit_info_female)).setChecked(true);
		type(edit, R.id.edit_info_major, "数学");
		type(edit, R.id.edit_info_brief, "爱跑步");
		edit.findViewById(R.id.edit_info_save).performClick();
		waitFor(toastIs("保存成功！"));
		assertTrue(edit.isFinishing());
		// These checks need user_name right before brief, and sex right before major, in the
		// reply.
		String info = post("index.php/Home/Index/get_user_info", "");
		assertTrue(info, info.contains("\"user_name\":\"张小三\",\"brief\":\"爱跑步\"")
				&& info.contains("\"sex\":\"女\",\"major\":\"数学\""));
		// The old name stays while the screen is in front, and only pause and resume show the
		// saved one.
		assertEquals("张三", text(person.get(), R.id.person_name));
		person.pause().resume();
		waitFor(shows(person.get(), R.id.person_name, "张小三"));
	}

	@Test
	public void chosenSchoolBringsItsActivities() throws Exception {
		signIn("13800000003", "123456");
		PushManager.startWork(app, 0, "key");
		PersonActivity.isUpData = true;
		PersonActivity person = open(PersonActivity.class);
		// started(person) is the Intent the person screen started, so the edit screen opens as if
		// from it.
		ActivityController<EditPersonInfo> edit = Robolectric.buildActivity(EditPersonInfo.class, started(person)).setup();
		// Read with no wait, because this user has no school yet.
		assertEquals("请先设置学校，否则无法查看社团和活动", toast());
		edit.get().findViewById(R.id.edit_info_school_row).performClick();
		EditSchool school = follow(edit.get(), EditSchool.class);
		ListView list = search(school, "江城", 2);
		assertEquals("江城理工学院", row(list, 1, R.id.pro_textview));
		// Row 1 is 江城理工学院, so row 0 is the other result, which the edit screen shows as 江城大学 after
		// resume.
		tapRow(list, 0);
		// A found school closes the search screen, but the not-found row in
		// changeSchoolOpensSearchWhoseNotFoundRowSetsNone does not.
		waitFor(finished(school));
		assertTrue(PushManager.getTags().contains("1"));
		edit.pause().resume();
		assertEquals("江城大学", text(edit.get(), R.id.edit_info_school));
		huodongActivity acts = open(huodongActivity.class);
		final ListView rows = (ListView) acts.findViewById(R.id.huodong_xiaonei_LV);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 2 rows means that index 2 exists.
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 2;
			}
		});
		layout(rows);
		assertEquals("书籍交换", row(rows, 2, R.id.huodong_xiaonie_huodongname_textview));
	}

	@Test
	public void emptyNameAndUnknownSchoolAreRefused() throws Exception {
		signIn("13800000001", "123456");
		EditPersonInfo edit = open(EditPersonInfo.class);
		waitFor(shows(edit, R.id.edit_info_name, "张三"));
		type(edit, R.id.edit_info_name, "");
		edit.findViewById(R.id.edit_info_save).performClick();
		// Read with no wait, and the screen stays open, so the empty name is refused before any
		// save.
		assertEquals("昵称不能为空！", toast());
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.edit_info_school_row).performClick();
		ListView list = search(follow(edit, EditSchool.class), "北京", 1);
		assertEquals("抱歉，找不到你要的学校", row(list, 0, R.id.pro_textview));
		// The name is still 张三, so the refused save changed nothing on the server.
		assertTrue(post("index.php/Home/Index/get_user_info", "").contains("\"user_name\":\"张三\""));
	}

	// "更换学校" opens the school search; after a search that found schools, the "not found" row of the next sets none.
	@Test
	public void changeSchoolOpensSearchWhoseNotFoundRowSetsNone() throws Exception {
		signIn("13800000005", "123456");
		PersonActivity person = open(PersonActivity.class);
		person.findViewById(R.id.person_change).performClick();
		EditSchool school = follow(person, EditSchool.class);
		// The exact counts, 2 here and 1 next, tell the results of the two searches apart.
		search(school, "江城", 2);
		tapRow(search(school, "北京", 1), 0);
		// A fixed pause, since nothing should happen here and there is no event to wait for.
		settle(300);
		assertFalse(school.isFinishing());
		assertTrue(post("index.php/Home/Index/get_user_info", "").contains("\"uni\":\"江城理工学院\""));
	}

	@Test
	public void infoScreensOpenAndCloseFromSettings() throws Exception {
		PersonSet set = open(PersonSet.class);
		set.findViewById(R.id.user_known).performClick();
		UserMustKnown terms = follow(set, UserMustKnown.class);
		assertEquals("用户须知", text(terms, R.id.bar_title));
		terms.findViewById(R.id.top_back).performClick();
		assertTrue(terms.isFinishing());
		set.findViewById(R.id.about_us).performClick();
		AboutUs about = follow(set, AboutUs.class);
		// Back finishes only the info screen, and settings stay open.
		assertEquals("版本：1.0", text(about, R.id.about_us_version));
		about.findViewById(R.id.top_back).performClick();
		assertTrue(about.isFinishing());
		assertFalse(set.isFinishing());
	}
}
