/*
 * Drives the activity screens end to end against the seeded backend that AppTest restarts for each
 * test, signed in as 13800000001 before every test. Each test opens screens through Robolectric,
 * taps views and polls with waitFor, because replies arrive on worker threads. Results are checked
 * on screen and also by asking the server directly through post or first. The private helpers find
 * rows by laying a list out until a given view shows a given text, and they read drawable resource
 * ids through shadows. They also repeat taps until the icon and the server agree, so most checks
 * tolerate slow or ignored requests.
 */
package com.cy.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cy.children.wantJoin;
import com.cy.children.wantTeam;
import com.cy.info.PersonInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends AppTest {

	@Before
	public void signInAsZhang() {
		signIn("13800000001", "123456");
	}

	@Test
	public void rowLikesAndCollects() throws Exception {
		// Push work is started so that the collect toggle can be checked against the push tags
		// below.
		PushManager.startWork(app, 0, "key");
		View row = actRow(Robolectric.buildActivity(huodongActivity.class).setup());
		toggle(row, R.id.huodong_xiaonie_nice_linearayout, R.id.huodong_xiaonie_nice_imageview, R.drawable.diannice, "pat", "1");
		toggle(row, R.id.huodong_xiaonie_nice_linearayout, R.id.huodong_xiaonie_nice_imageview, R.drawable.nice, "pat", "0");
		toggle(row, R.id.huodong_xiaonie_guanzhu_linearayout, R.id.huodong_xiaonie_shoucang_imageview, R.drawable.dianguanzhu, "focus", "1");
		// Collecting activity 16 adds the push tag hd16, and uncollecting it takes the tag away
		// again.
		assertTrue(PushManager.getTags().contains("hd16"));
		toggle(row, R.id.huodong_xiaonie_guanzhu_linearayout, R.id.huodong_xiaonie_shoucang_imageview, R.drawable.guanzhu_ic, "focus", "0");
		assertFalse(PushManager.getTags().contains("hd16"));
	}

	// a like and a collect made in the detail show in the row once back (tall screen: the row stays bound)
	@Test
	@Config(qualifiers = "w480dp-h4000dp")
	public void detailChangesShowInRow() throws Exception {
		// The controller is kept so the main screen can be paused, stopped and later restarted
		// like a real back navigation.
		ActivityController<huodongActivity> main = Robolectric.buildActivity(huodongActivity.class).setup();
		final ListView list = (ListView) actRow(main).getParent();
		// Position 2 is the same row that actRow returned for activity 16.
		tapRow(list, 2);
		Intent next = started(main.get());
		assertEquals("16", next.getStringExtra("act_id"));
		main.pause().stop();
		HuodongXiangQin detail = open(HuodongXiangQin.class, next);
		View head = row(detail.findViewById(R.id.shetuan_xiangqing_listview), 0, R.id.huodong_xiaonie_huodong_name, "书籍交换");
		head.findViewById(R.id.shetuan_xiangqing_nice_linearayout).performClick();
		head.findViewById(R.id.shetuan_xiangqing_guanzhu_linearayout).performClick();
		// One change_act_UI broadcast is expected per click, like and collect, so the count must
		// reach 2 before the detail closes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					n += "change_act_UI".equals(i.getAction()) ? 1 : 0;
				}
				return n == 2;
			}
		});
		detail.finish();
		// Restart and resume bring the main screen back as after a back press; each poll lays the
		// list out again until both icons show the new state.
		main.restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout(list);
				View row = list.getChildAt(2);
				return icon(row, R.id.huodong_xiaonie_nice_imageview) == R.drawable.diannice
						&& icon(row, R.id.huodong_xiaonie_shoucang_imageview) == R.drawable.dianguanzhu;
			}
		});
		// The server's first get_act row is activity 16; pat "1" and focus "1" join to "11",
		// showing that both changes reached the server too.
		assertEquals("11", first("pat") + first("focus"));
	}

	@Test
	public void commentAndReply() throws Exception {
		HuodongXiangQin detail = detail("16");
		ListView list = (ListView) detail.findViewById(R.id.shetuan_xiangqing_listview);
		// Row 0 is the header carrying the comment count; the seed has two comments on activity
		// 16, with the newest at position 1.
		row(list, 0, R.id.shetuan_xiangqing_pinglun_textview, "评论2条");
		View seed = row(list, 1, R.id.shetuan_xiangqing_userbody_textview, "我们一起去");
		assertEquals("回复  张三  : 一定参加", text(seed, R.id.past_comment));
		// A plain comment lands at position 1 and raises the count to 3; its past_comment line
		// stays hidden because it answers no one.
		send(detail, "我也去");
		row(list, 0, R.id.shetuan_xiangqing_pinglun_textview, "评论3条");
		View mine = row(list, 1, R.id.shetuan_xiangqing_userbody_textview, "我也去");
		assertEquals(View.GONE, mine.findViewById(R.id.past_comment).getVisibility());
		// reply to 李四's comment, now the second
		dialog(list, 2, R.id.to_comment);
		EditText edit = (EditText) detail.findViewById(R.id.shetuan_xiangqing_edit);
		// Choosing reply in the dialog puts the target's name into the input hint, and the next
		// send goes out as a reply to that comment.
		assertEquals("回复李四", edit.getHint().toString());
		send(detail, "好的");
		row(list, 0, R.id.shetuan_xiangqing_pinglun_textview, "评论4条");
		View reply = row(list, 1, R.id.shetuan_xiangqing_userbody_textview, "好的");
		assertEquals("回复  李四  : 我们一起去", text(reply, R.id.past_comment));
		// The server's newest comment must record the reply text together with the replied-to user
		// and comment, which the row shows as 回复 李四 : 我们一起去.
		JsonObject top = JsonParser.parseString(post("index.php/Home/Index/get_act_com", "{\"act_id\":16,\"progress\":1}"))
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("好的 李四 我们一起去", top.get("com_cont").getAsString() + " " + top.get("user_past").getAsString()
				+ " " + top.get("com_past").getAsString());
		// A comment sent after a reply must not keep the earlier reply target, so its past_comment
		// line is hidden again.
		send(detail, "再来");
		assertEquals(View.GONE, row(list, 1, R.id.shetuan_xiangqing_userbody_textview, "再来").findViewById(R.id.past_comment).getVisibility());
		// Signed in as the replied-to user, the reply must appear in that user's comment messages.
		signIn("13800000002", "654321");
		assertTrue(post("index.php/Home/Index/get_com_msg", "{\"progress\":1}").contains("好的"));
	}

	// the detail fails to load while the server is down, then a comment is accepted
	@Test
	public void commentAfterDetailFailed() throws Exception {
		// Stopping the server first makes the detail's load fail with the network toast.
		server.stop();
		HuodongXiangQin detail = detail("16");
		waitFor(toastIs("服务器网络异常！"));
		// startAgain brings back a backend fresh from its seed, and the test signs in again before
		// sending; send itself asserts the success toast.
		startAgain();
		signIn("13800000001", "123456");
		send(detail, "我也去");
	}

	// copy a comment's text, then view its author's profile
	@Test
	public void commentDialogCopiesAndShowsProfile() throws Exception {
		HuodongXiangQin detail = detail("16");
		ListView list = (ListView) detail.findViewById(R.id.shetuan_xiangqing_listview);
		row(list, 1, R.id.shetuan_xiangqing_userbody_textview, "我们一起去");
		// to_copy puts the comment text on the clipboard; to_look then starts the author's profile
		// screen.
		dialog(list, 1, R.id.to_copy);
		assertEquals("我们一起去", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		dialog(list, 1, R.id.to_look);
		final PersonInfo info = follow(detail, PersonInfo.class);
		// The profile screen receives the author's user id as an int extra, 2 for the seed's
		// second user.
		assertEquals(2, info.getIntent().getIntExtra("user_org_id", 0));
		// The name appears only after the profile request answers, so it is polled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李四".equals(text(info.getWindow().getDecorView(), R.id.for_look_person_name_textview));
			}
		});
	}

	@Test
	public void teamListAndPost() throws Exception {
		// Activity 15 has one seeded team post, which is shown at row 0.
		wantTeam team = open(wantTeam.class, new Intent(app, wantTeam.class).putExtra("act_id", "15"));
		ListView list = (ListView) team.findViewById(R.id.act_team_LV);
		assertEquals("李四", text(row(list, 0, R.id.team_from_content, "求队友，还差一人"), R.id.team_from_name));
		EditText edit = (EditText) team.findViewById(R.id.act_team_comment);
		edit.setText("我来一个");
		team.findViewById(R.id.act_team_comment_send).performClick();
		waitFor(toastIs("评论成功"));
		// On success the input box is cleared, ready for the next post.
		assertEquals("", edit.getText().toString());
		// the list reloads on a double tap on its title bar
		team.findViewById(R.id.top).performClick();
		team.findViewById(R.id.top).performClick();
		// After the reload, the signed-in user's new post heads the list and the seeded post moves
		// to row 1.
		assertEquals("张三", text(row(list, 0, R.id.team_from_content, "我来一个"), R.id.team_from_name));
		assertEquals("求队友，还差一人", text(list.getChildAt(1), R.id.team_from_content));
	}

	@Test
	public void signUpPageGetsSessionCookie() throws Exception {
		wantJoin join = open(wantJoin.class, new Intent(app, wantJoin.class).putExtra("act_id", "16"));
		// The sign-up page sits under the app's base address R.string.URL, with the activity id in
		// its path.
		String url = app.getString(R.string.URL) + "index.php/home/Index/join_act/act_id/16";
		assertEquals(url, shadowOf((WebView) join.findViewById(R.id.web_join)).getLastLoadedUrl());
		// The app must copy its stored session cookie into the WebView cookie store for that
		// address.
		String cookie = CookieManager.getInstance().getCookie(url);
		assertEquals(app.getSharedPreferences("CONFIG_DATA", 0).getString("cookie", ""), cookie);
		// The shadow WebView only records the URL it was given, so the page is fetched here with
		// the same cookie to check that the server serves the signed-in user's form.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", cookie);
		// With the \A delimiter, the Scanner returns the whole stream as one token.
		String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page, page.contains("书籍交换") && page.contains("<form") && page.contains("value=\"13800000001\""));
	}

	@Test
	public void collectedListOpensActivity() throws Exception {
		ActLove love = open(ActLove.class);
		ListView list = (ListView) love.findViewById(R.id.act_love_listview);
		// This user's seeded collected list starts with activity 12, whose club line reads
		// 协会：篮球协会.
		assertEquals("协会：篮球协会", text(row(list, 0, R.id.act_love_name, "教练开放日"), R.id.act_love_clubname));
		tapRow(list, 0);
		HuodongXiangQin detail = follow(love, HuodongXiangQin.class);
		assertEquals("12", detail.getIntent().getStringExtra("act_id"));
		View head = row(detail.findViewById(R.id.shetuan_xiangqing_listview), 0, R.id.huodong_xiaonie_huodong_name, "教练开放日");
		// The detail header shows the collected icon because the user has collected activity 12.
		assertEquals(R.drawable.dianguanzhu, icon(head, R.id.shetuan_xingqin_guanzhu_imageview));
	}

	// a collected activity without picture shows the default one in a row that showed another picture
	@Test
	public void collectedRowWithoutPictureShowsDefault() throws Exception {
		// Restarting on another seed file replaces the backend, so the user signs in again before
		// opening the list.
		startOn("src/test/resources/love-seed.json");
		signIn("13800000001", "123456");
		ListView list = (ListView) open(ActLove.class).findViewById(R.id.act_love_listview);
		// Rows are requested from the wrapped adapter directly once the list's adapter has been
		// wrapped with header or footer views.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 has a picture: it is bound into a new view and polled until the loaded image
		// replaces the default.
		View row = a.getView(0, null, list);
		waitFor(() -> icon(row, R.id.act_love_pic) != R.drawable.head);
		// Binding row 1, which has no picture, into that same view must reset it to the default
		// rather than keep row 0's image.
		assertEquals(R.drawable.head, icon(a.getView(1, row, list), R.id.act_love_pic));
	}

	// refused requests: the row's like is undone, a comment is not added
	@Test
	public void refusalsUndoChanges() throws Exception {
		View row = actRow(Robolectric.buildActivity(huodongActivity.class).setup());
		HuodongXiangQin detail = detail("16");
		ListView list = (ListView) detail.findViewById(R.id.shetuan_xiangqing_listview);
		row(list, 0, R.id.shetuan_xiangqing_pinglun_textview, "评论2条");
		// An unknown session cookie makes the server refuse the requests that follow.
		app.getSharedPreferences("CONFIG_DATA", 0).edit().putString("cookie", "sid=gone").commit();
		row.findViewById(R.id.huodong_xiaonie_nice_linearayout).performClick();
		// The icon flips at once on the tap, then returns to its old state after the refusal
		// toast.
		assertEquals(R.drawable.diannice, icon(row, R.id.huodong_xiaonie_nice_imageview));
		waitFor(toastIs("网络异常"));
		assertEquals(R.drawable.nice, icon(row, R.id.huodong_xiaonie_nice_imageview));
		EditText edit = (EditText) detail.findViewById(R.id.shetuan_xiangqing_edit);
		edit.setText("我也去");
		detail.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(toastIs("评论失败"));
		// A refused comment keeps its text in the box, and the count and the first comment stay as
		// they were.
		assertEquals("我也去", edit.getText().toString());
		layout(list);
		assertEquals("评论2条", text(list.getChildAt(0), R.id.shetuan_xiangqing_pinglun_textview));
		assertEquals("我们一起去", text(list.getChildAt(1), R.id.shetuan_xiangqing_userbody_textview));
	}

	// the first activity row (activity 16) of the activities screen
	private View actRow(ActivityController<huodongActivity> main) throws Exception {
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<index>, so this finds
		// page 0.
		View page = main.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.huodong_viewpager + ":0").getView();
		return row(page.findViewById(R.id.huodong_xiaonei_LV), 2, R.id.huodong_xiaonie_huodongname_textview, "书籍交换");
	}

	private HuodongXiangQin detail(String id) {
		return open(HuodongXiangQin.class, new Intent(app, HuodongXiangQin.class).putExtra("act_id", id));
	}

	// lays the list out until the row at the position shows the text in the view id
	private View row(final View list, final int position, final int id, final String text) throws Exception {
		// A one-element array lets the anonymous Callable hand back the row it found.
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is laid out on every poll, because rows exist only after layout and the
				// data arrives asynchronously.
				layout(list);
				row[0] = ((ListView) list).getChildAt(position);
				return row[0] != null && text.equals(text(row[0], id));
			}
		});
		return row[0];
	}

	private static String text(View parent, int id) {
		TextView t = (TextView) parent.findViewById(id);
		// Returns null when the row lacks the view, which makes row() keep polling instead of
		// throwing.
		return t == null ? null : t.getText().toString();
	}

	private static int icon(View row, int id) {
		// Gives the resource id the drawable was created from, so it can be compared with
		// R.drawable values.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// field of the first get_act row (activity 16) on the server
	private String first(String field) {
		return JsonParser.parseString(post("index.php/Home/Index/get_act", "{\"progress\":1}")).getAsJsonArray()
				.get(0).getAsJsonObject().get(field).getAsString();
	}

	// taps (again while an earlier request is pending) until the icon shows res and the server agrees
	private void toggle(final View row, final int button, final int icon, final int res, final String field,
			final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Tapping only when the icon is wrong avoids flipping a state already reached; the
				// condition also checks the server's field, so an ignored or undone tap is retried
				// on the next poll.
				if (icon(row, icon) != res) {
					row.findViewById(button).performClick();
				}
				return icon(row, icon) == res && first(field).equals(value);
			}
		});
	}

	// sends a comment and waits for the box to empty (a reply's scroll may load "no more" after the success toast)
	private void send(Activity detail, String text) throws Exception {
		final EditText edit = (EditText) detail.findViewById(R.id.shetuan_xiangqing_edit);
		edit.setText(text);
		detail.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.length() == 0;
			}
		});
		// showedToast looks at every toast shown, so the success toast counts even if a later
		// toast replaced it.
		assertTrue(ShadowToast.showedToast("评论成功"));
	}

	// taps a comment row and the given item of its dialog
	private static void dialog(ListView list, int position, int item) {
		tapRow(list, position);
		// The row tap opens a dialog, taken here as the latest one; each tested item must close
		// it.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(item).performClick();
		assertFalse(d.isShowing());
	}
}
