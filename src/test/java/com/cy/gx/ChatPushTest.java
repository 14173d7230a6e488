/*
 * Checks chat, push and sign-out behaviour by driving the app's screens against the seeded
 * backend, with the chat and push libraries reset by AppTest. Tests sign in as needed, click
 * through screens and poll with waitFor or settle. They then read state from the chat client, the
 * push manager and the app's shared preferences CHAT_DATA, CONFIG_DATA, USER_DATA and
 * MESSAGE_DATA. chat() checks that a started intent resolves to the expected chat screen and that
 * the screen opens and closes. quiet() walks the two-step quiet-hours dialog, and quietIs() checks
 * that the chat and push sides got the same period.
 */
package com.cy.gx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.android.pushservice.PushManager;
import com.cy.info.PersonInfo;
import com.cy.info.PersonSet;
import com.cy.logandreg.login;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatPushTest extends AppTest {

	private SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE, the same files the app reads and writes.
		return app.getSharedPreferences(name, 0);
	}

	// The chat screen the stand-in's intent resolves to opens with its title; its back arrow closes it.
	private Intent chat(Activity from, Class<? extends Activity> type, String title) throws Exception {
		Intent next = started(from);
		// The intent is resolved through the package manager, so the check covers how the manifest
		// maps it, not just an explicit class.
		assertEquals(type.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		// The screen is opened with an explicit class name, since the started intent need not name
		// one.
		Activity screen = open(type, new Intent(next).setClassName(app, type.getName()));
		assertEquals(title, ((TextView) screen.findViewById(R.id.bar_title)).getText().toString());
		screen.findViewById(R.id.top_back).performClick();
		assertTrue(screen.isFinishing());
		return next;
	}

	private static ActivityController<PersonActivity> person() {
		// The static flag is set before setup; the token test sets it again before resuming, after
		// which the chat token is fetched.
		PersonActivity.isUpData = true;
		return Robolectric.buildActivity(PersonActivity.class).setup();
	}

	private static int icon(Activity screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.message)).getDrawable()).getCreatedFromResId();
	}

	private static String badge(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		// Returns null for a hidden badge, so assertNull means the count is not shown at all.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void profileSendOpensPrivateChatOnlyWithChatToken() throws Exception {
		signIn("13800000001", "123456");
		PersonInfo info = open(PersonInfo.class, new Intent(app, PersonInfo.class).putExtra("user_org_id", 2));
		TextView name = (TextView) info.findViewById(R.id.for_look_person_name_textview);
		waitFor(() -> name.getText().toString().equals("李四"));
		info.findViewById(R.id.for_look_person_send).performClick();
		// Without a TOKEY entry in CHAT_DATA, the send button starts nothing.
		assertNull(shadowOf(info).getNextStartedActivity());
		prefs("CHAT_DATA").edit().putString("TOKEY", "1:token").commit();
		info.findViewById(R.id.for_look_person_send).performClick();
		Intent next = chat(info, ConversationActivity.class, "charName");
		// The chat is opened with the profile user's id as target and the user's name as title.
		assertEquals("2", next.getStringExtra("targetId"));
		assertEquals("李四", next.getStringExtra("title"));
		// User 99 is not in the seed, so the profile load fails with a toast and its send button
		// starts nothing.
		PersonInfo none = open(PersonInfo.class, new Intent(app, PersonInfo.class).putExtra("user_org_id", 99));
		waitFor(toastIs("服务器异常"));
		none.findViewById(R.id.for_look_person_send).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	// Signed out the token request fails and the friends row does nothing; signed in it connects.
	@Test
	public void personScreenFetchesChatTokenAndFriendsRowOpensChatList() throws Exception {
		ActivityController<PersonActivity> c = person();
		PersonActivity person = c.get();
		// Signed out, the token request ends in the unknown-error toast, and the friends row stays
		// inert.
		waitFor(() -> ShadowToast.showedToast("未知异常"));
		person.findViewById(R.id.person_friend).performClick();
		assertNull(shadowOf(person).getNextStartedActivity());
		signIn("13800000001", "123456");
		PersonActivity.isUpData = true;
		// Pausing and resuming with the flag set makes the screen fetch the token again, now as
		// user 1.
		c.pause().resume();
		waitFor(() -> "1".equals(RongIM.getInstance().getCurrentUserId()));
		assertEquals("1:token", prefs("CHAT_DATA").getString("TOKEY", ""));
		person.findViewById(R.id.person_friend).performClick();
		chat(person, ConversationListActivity.class, "聊天列表");
	}

	@Test
	public void rongTestButtonsConnectAndOpenChats() throws Exception {
		RongTest test = open(RongTest.class);
		test.findViewById(R.id.ronglianjie).performClick();
		// After the connect button, the client's current user id equals the literal token the
		// screen uses.
		assertEquals("YOUR_RONG_TOKEN", RongIM.getInstance().getCurrentUserId());
		test.findViewById(R.id.ronglist).performClick();
		chat(test, ConversationListActivity.class, "聊天列表");
		test.findViewById(R.id.rongtab).performClick();
		assertEquals("123", chat(test, ConversationActivity.class, "charName").getStringExtra("targetId"));
	}

	@Test
	public void incomingChatMessageTurnsIconRedAndCountsOnMessageScreen() throws Exception {
		signIn("13800000001", "123456");
		huodongActivity main = open(huodongActivity.class);
		waitFor(() -> "1".equals(RongIM.getInstance().getCurrentUserId()));
		assertEquals("1:token", prefs("CHAT_DATA").getString("TOKEY", ""));
		// Pending startup work runs first, so the plain icon check is not racing an early update.
		settle(100);
		assertEquals(R.drawable.message, icon(main));
		// A message from user 2 arrives through the chat client's receive path.
		RongIM.getInstance().receive(new RongIMClient.Message("2", "你好"));
		waitFor(() -> icon(main) == R.drawable.message_red);
		main.findViewById(R.id.message).performClick();
		// Tapping the icon turns it plain again before the Message screen opens, which counts one
		// chat and shows no comment badge.
		assertEquals(R.drawable.message, icon(main));
		Message message = follow(main, Message.class);
		assertEquals("1", badge(message, R.id.chat_count));
		assertNull(badge(message, R.id.message_count));
	}

	// Pushed replies count up on the Message screen; "my comments" clears them; club news counts apart.
	@Test
	public void pushedMessagesTurnIconRedAndShowCounts() throws Exception {
		signIn("13800000001", "123456");
		PushManager.startWork(app, 0, "key");
		huodongActivity main = open(huodongActivity.class);
		settle(100);
		assertEquals(R.drawable.message, icon(main));
		// Two pushed comments must show as a count of 2, while the act badge stays hidden until an
		// act push arrives.
		PushManager.push(app, "{\"type\":\"comment\"}");
		PushManager.push(app, "{\"type\":\"comment\"}");
		waitFor(() -> icon(main) == R.drawable.message_red);
		main.findViewById(R.id.message).performClick();
		Message message = follow(main, Message.class);
		waitFor(() -> "2".equals(badge(message, R.id.message_count)));
		assertNull(badge(message, R.id.message_act_count));
		PushManager.push(app, "{\"type\":\"act\"}");
		waitFor(() -> "1".equals(badge(message, R.id.message_act_count)));
		// Opening "my comments" hides the comment count and removes the stored message key from
		// MESSAGE_DATA.
		message.findViewById(R.id.my_comment).performClick();
		assertNull(badge(message, R.id.message_count));
		follow(message, MessageComment.class);
		assertFalse(prefs("MESSAGE_DATA").contains("message"));
	}

	private String quiet(PersonSet set, int h1, int m1, int h2, int m2) {
		// Picks the start time, taps next, then the end time in a second dialog and taps ok,
		// checking that each dialog closes; returns the resulting toast.
		set.findViewById(R.id.set_push_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker p = (TimePicker) d.findViewById(R.id.start_time_picker);
		p.setHour(h1);
		p.setMinute(m1);
		d.findViewById(R.id.next_btn).performClick();
		assertFalse(d.isShowing());
		d = ShadowDialog.getLatestDialog();
		p = (TimePicker) d.findViewById(R.id.end_time_picker);
		p.setHour(h2);
		p.setMinute(m2);
		d.findViewById(R.id.ok_btn).performClick();
		assertFalse(d.isShowing());
		return toast();
	}

	private static void quietIs(String start, int span, int... push) {
		// The chat side gets the start as HH:mm:ss plus a span in minutes, and the push side gets
		// the four hour and minute fields.
		assertEquals(start, RongIM.getInstance().getQuietHoursStart());
		assertEquals(span, RongIM.getInstance().getQuietHoursSpan());
		assertArrayEquals(push, PushManager.getNoDisturbMode());
	}

	@Test
	public void quietHoursReachChatAndPush() throws Exception {
		PersonSet set = open(PersonSet.class);
		// 7:05 to 17:30 is 10 h 25 min, a span of 625; the toast prints minutes unpadded, as 7:5.
		assertEquals("免打扰时段为：7:5 到 17:30", quiet(set, 7, 5, 17, 30));
		quietIs("07:05:00", 625, 7, 5, 17, 30);
		// 22:30 to 6:15 crosses midnight: 1.5 h plus 6 h 15 min gives 465.
		assertEquals("免打扰时段为：第一天的22:30 到 第二天的6:15", quiet(set, 22, 30, 6, 15));
		quietIs("22:30:00", 465, 22, 30, 6, 15);
		// An end before the start on the same hour wraps a full day: 1440 minus 30 gives 1410.
		quiet(set, 8, 40, 8, 10);
		quietIs("08:40:00", 1410, 8, 40, 8, 10);
		// Equal start and end cancel quiet hours: no start, span 0 and all-zero push fields.
		assertEquals("已取消 免打扰功能", quiet(set, 9, 20, 9, 20));
		quietIs(null, 0, 0, 0, 0, 0);
	}

	@Test
	public void logoutStopsPushAndChatWipesUserAndReturnsToSignIn() throws Exception {
		huodongActivity.huodong = null;
		signIn("13800000001", "123456");
		PushManager.startWork(app, 0, "key");
		PersonActivity person = person().get();
		// Sign-in is complete once the chat client is connected, the user's name is stored and a
		// push channel id is kept.
		waitFor(() -> "1".equals(RongIM.getInstance().getCurrentUserId()) && prefs("USER_DATA").contains("name")
				&& prefs("CONFIG_DATA").contains("channel_id"));
		person.findViewById(R.id.person_set).performClick();
		PersonSet set = follow(person, PersonSet.class);
		set.findViewById(R.id.exit).performClick();
		// Logging out must open the sign-in screen, stop push, disconnect chat, wipe USER_DATA and
		// drop the cookie, while keeping the push channel id.
		assertEquals(login.class.getName(), started(set).getComponent().getClassName());
		assertFalse(PushManager.isWorking());
		assertNull(RongIM.getInstance().getCurrentUserId());
		assertTrue(prefs("USER_DATA").getAll().isEmpty());
		assertFalse(prefs("CONFIG_DATA").contains("cookie"));
		assertTrue(prefs("CONFIG_DATA").contains("channel_id"));
		assertTrue(person.isFinishing() && set.isFinishing());
		// The next user signing in sees their own person screen.
		login again = open(login.class);
		((EditText) again.findViewById(R.id.user)).setText("13800000002");
		((EditText) again.findViewById(R.id.password)).setText("654321");
		// Signing in through the screen as the second seed user must open a person screen that
		// shows that user's own name.
		again.findViewById(R.id.login).performClick();
		PersonActivity next = follow(again, PersonActivity.class);
		waitFor(() -> "李四".equals(((TextView) next.findViewById(R.id.person_name)).getText().toString()));
	}
}
