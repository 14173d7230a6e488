/*
 * Drives the clubs screens, a club's detail, the message screens and the person and settings
 * screens against the backend that AppTest supplies, clicking real views under Robolectric and
 * then reading back icons, texts, toasts, push tags and the server's own replies. Helpers find
 * each tab's list by the tag FragmentPagerAdapter gives its fragment, lay a list out before
 * reading its rows, and compare icons by the drawable resource they were built from. clubs() and
 * person() set static fields of the screens before opening them, so those fields must be set
 * before the screen is created.
 */
package com.cy.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cy.info.PersonSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ClubsPersonTest extends AppTest {

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Icons are compared by the resource id Robolectric records when the ImageView's drawable is
	 * created, so a test can tell which drawable a row shows without comparing pixels.
	 */
	private static int pic(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Children exist only after a layout pass, so the list is laid out first. The position is a
	 * child index, which matches the adapter position (header views included) only while the list
	 * shows its top.
	 */
	private static View row(ListView list, int position) {
		layout(list);
		return list.getChildAt(position);
	}

	/**
	 * The row is looked up again on each check because the list may rebuild its children as data
	 * arrives. The null checks cover the time before the row or its view exists.
	 */
	private void waitRow(final ListView list, final int position, final int id, final String s) throws Exception {
		waitFor(() -> row(list, position) != null && row(list, position).findViewById(id) != null
				&& s.equals(text(row(list, position).findViewById(id))));
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<index>". Index 0 holds the
	 * clubs list and 1 the followed list, and both sit under the same view id.
	 */
	private static ListView page(SheTuanActivity a, int n) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.huodong_viewpager + ":" + n)
				.getView().findViewById(R.id.shetuan_listview);
	}

	/**
	 * Push work is started so tags can be read later, and the fragment flag is set before the
	 * screen is created. The method returns only after the clubs tab shows its third row's name,
	 * so callers begin with the first page loaded.
	 */
	private SheTuanActivity clubs() throws Exception {
		signIn("13800000001", "123456");
		PushManager.startWork(app, 0, "key");
		SheTuanFragment02.updataFlag = true;
		SheTuanActivity a = open(SheTuanActivity.class);
		waitRow(page(a, 0), 2, R.id.shetuanname_textview, "摄影协会");
		return a;
	}

	/**
	 * Clicks the view, then returns the activity of the given type that follow finds started from
	 * a.
	 */
	private <T extends android.app.Activity> T openFrom(android.app.Activity a, int view, Class<T> type) throws Exception {
		a.findViewById(view).performClick();
		return follow(a, type);
	}

	// A like and a follow from a club's row reach the server, the followed tab and the detail; an unfollow there reaches the row.
	@Test
	public void likeAndFollowFromRowShowInFollowedTabAndDetail() throws Exception {
		SheTuanActivity a = clubs();
		ListView list = page(a, 0), followed = page(a, 1);
		waitRow(followed, 0, R.id.shetuan_guanzhu_name_textview, "文学社");
		View r = row(list, 0);
		assertEquals("篮球协会", text(r.findViewById(R.id.shetuanname_textview)));
		// Before the taps, row 0 is neither liked nor followed, while row 1 is already followed.
		assertEquals(R.drawable.nice, pic(r, R.id.shetuan_nice_imageview));
		assertEquals(R.drawable.guanzhu_ic, pic(r, R.id.shetuan_guanzhu_imageview));
		assertEquals(R.drawable.dianguanzhu, pic(row(list, 1), R.id.shetuan_guanzhu_imageview));
		r.findViewById(R.id.shetuan_nice_linearayout).performClick();
		r.findViewById(R.id.shetuan_guanzhu_linearayout).performClick();
		// The icons are checked right after the clicks, with no wait, so the row switches them
		// without waiting for the server's answer.
		assertEquals(R.drawable.diannice, pic(r, R.id.shetuan_nice_imageview));
		assertEquals(R.drawable.dianguanzhu, pic(r, R.id.shetuan_guanzhu_imageview));
		// The server's own club list must show club 1 at level 4 with pat and focus both 1, which
		// is what the two taps produce on the server.
		waitFor(() -> post("index.php/club/index/listClub", "{}").contains("\"shetuanid\":1,\"level\":4,\"pat\":1,\"focus\":1"));
		a.findViewById(R.id.xiaowai_btn).performClick();
		// The newly followed club lands at row 1, after the club followed from the start.
		waitRow(followed, 1, R.id.shetuan_guanzhu_name_textview, "篮球协会");
		// Following club 1 adds the push tag "st1", that is "st" plus the club id.
		assertTrue(PushManager.getTags().contains("st1"));

		tapRow(list, 0);
		SheTuanXiangQin d = follow(a, SheTuanXiangQin.class);
		ListView dl = d.findViewById(R.id.shetuan_xiangqing_listview);
		waitRow(dl, 0, R.id.shetuan_xiangqing_name_textview, "篮球协会");
		View h = row(dl, 0);
		// The detail's header row shows the same liked and followed icons as the list row, and
		// level 4 puts star in the fourth slot and banstar in the fifth.
		assertEquals(R.drawable.diannice, pic(h, R.id.shetuan_xiangqing_nice_imageview));
		assertEquals(R.drawable.dianguanzhu, pic(h, R.id.shetuan_xingqin_guanzhu_imageview));
		assertEquals(R.drawable.star, pic(h, R.id.shetuan_xiangqing_level_imageview4));
		assertEquals(R.drawable.banstar, pic(h, R.id.shetuan_xiangqing_level_imageview5));
		h.findViewById(R.id.shetuan_xiangqing_guanzhu_linearayout).performClick();
		// Unfollowing from the detail switches its icon at once. The list row in the other
		// activity catches up through the wait, and its like icon stays, so only the follow state
		// travels back.
		assertEquals(R.drawable.guanzhu_ic, pic(h, R.id.shetuan_xingqin_guanzhu_imageview));
		waitFor(() -> pic(row(list, 0), R.id.shetuan_guanzhu_imageview) == R.drawable.guanzhu_ic);
		assertEquals(R.drawable.diannice, pic(row(list, 0), R.id.shetuan_nice_imageview));
		// The unfollow also removes the "st1" tag.
		assertFalse(PushManager.getTags().contains("st1"));
	}

	// Back from a club's detail, the clubs screen opened anew still lists the followed clubs.
	@Test
	public void followedTabAfterDetail() throws Exception {
		SheTuanActivity a = clubs();
		waitRow(page(a, 1), 0, R.id.shetuan_guanzhu_name_textview, "文学社");
		// Row 2 is the club clubs() waited for. Any club would do, because only the way back is
		// checked.
		tapRow(page(a, 0), 2);
		SheTuanXiangQin d = follow(a, SheTuanXiangQin.class);
		d.finish();
		// follow(d, SheTuanActivity.class) takes the clubs screen started from the finished
		// detail, and its followed tab must load row 0 again in that new instance.
		waitRow(page(follow(d, SheTuanActivity.class), 1), 0, R.id.shetuan_guanzhu_name_textview, "文学社");
	}

	// Unfollowing the last followed club leaves the followed tab with no rows under its note.
	@Test
	public void unfollowingLastClubEmptiesFollowedTab() throws Exception {
		SheTuanActivity a = clubs();
		ListView followed = page(a, 1);
		waitRow(followed, 0, R.id.shetuan_guanzhu_name_textview, "文学社");
		// Row 1 of the clubs tab is the one club followed from the start, so its follow toggle
		// unfollows the last followed club.
		row(page(a, 0), 1).findViewById(R.id.shetuan_guanzhu_linearayout).performClick();
		waitFor(() -> ((View) followed.getParent()).findViewById(R.id.club_null).getVisibility() == View.VISIBLE);
		// The wrapped adapter's count leaves out header and footer views, so 0 means no club rows
		// at all.
		assertEquals(0, ((HeaderViewListAdapter) followed.getAdapter()).getWrappedAdapter().getCount());
	}

	// A refused like or follow puts the row's icons and the push tag back.
	@Test
	public void refusedLikeAndFollowRevertTheRow() throws Exception {
		SheTuanActivity a = clubs();
		// With the stored cookie removed, the next requests go out without the session, and the
		// server refuses both the like and the follow.
		app.getSharedPreferences("CONFIG_DATA", 0).edit().remove("cookie").commit();
		final View r = row(page(a, 0), 0);
		r.findViewById(R.id.shetuan_nice_linearayout).performClick();
		r.findViewById(R.id.shetuan_guanzhu_linearayout).performClick();
		// One toast is expected for each refused request, and both must show before the rows are
		// checked.
		waitFor(() -> ShadowToast.showedToast("网络错误") && ShadowToast.showedToast("网络异常"));
		assertEquals(R.drawable.nice, pic(r, R.id.shetuan_nice_imageview));
		assertEquals(R.drawable.guanzhu_ic, pic(r, R.id.shetuan_guanzhu_imageview));
		assertFalse(PushManager.getTags().contains("st1"));
	}

	// A comment and a reply on a club's detail show at the top with the count raised; the reply reaches its addressee.
	@Test
	public void commentAndReplyOnClubDetail() throws Exception {
		// person() runs before the detail opens, unlike commentWithoutPictureOrDetails, which only
		// signs in.
		person();
		SheTuanXiangQin d = open(SheTuanXiangQin.class, new Intent(app, SheTuanXiangQin.class).putExtra("shetuanID", 1));
		ListView list = d.findViewById(R.id.shetuan_xiangqing_listview);
		// Row 0 is the detail header with the comment count. Comments start at row 1, newest
		// first.
		waitRow(list, 1, R.id.shetuan_xiangqing_username_textview, "李四");
		assertEquals("评论 1 条", text(row(list, 0).findViewById(R.id.shetuan_xiangqing_pinglun_textview)));
		EditText edit = d.findViewById(R.id.shetuan_xiangqing_edit);
		edit.setText("加油");
		d.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(() -> ShadowToast.showedToast("评论成功"));
		View r = row(list, 1);
		assertEquals("张三", text(r.findViewById(R.id.shetuan_xiangqing_username_textview)));
		assertEquals("加油", text(r.findViewById(R.id.shetuan_xiangqing_userbody_textview)));
		// The new comment answers nobody, so it shows no quoted earlier comment.
		assertEquals(View.GONE, r.findViewById(R.id.past_comment).getVisibility());
		assertEquals("评论 2 条", text(row(list, 0).findViewById(R.id.shetuan_xiangqing_pinglun_textview)));

		// Row 2 is now the other user's earlier comment, pushed down one place by the new comment.
		// The dialog's to_comment makes the next send a reply to it, as the hint shows.
		tapRow(list, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.to_comment).performClick();
		assertEquals("回复李四", edit.getHint().toString());
		edit.setText("同感");
		// The toasts are reset before each send, so the earlier success toast cannot satisfy the
		// next wait.
		ShadowToast.reset();
		d.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(() -> ShadowToast.showedToast("评论成功"));
		r = row(list, 1);
		assertEquals("同感", text(r.findViewById(R.id.shetuan_xiangqing_userbody_textview)));
		// A reply shows its addressee and the text it answers in past_comment.
		assertEquals("回复  李四  : 训练很有意思", text(r.findViewById(R.id.past_comment)));
		assertEquals(View.VISIBLE, r.findViewById(R.id.past_comment).getVisibility());
		assertEquals("评论 3 条", text(row(list, 0).findViewById(R.id.shetuan_xiangqing_pinglun_textview)));
		edit.setText("再来");
		ShadowToast.reset();
		d.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(() -> ShadowToast.showedToast("评论成功"));
		// The comment sent after the reply carries no quote, so a reply target lasts for one send
		// only.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.past_comment).getVisibility());
		// Signing in as the addressee and reading that user's comment messages checks that the
		// reply was stored for them with both texts.
		signIn("13800000002", "654321");
		String msgs = post("index.php/home/index/get_com_msg", "{\"progress\":1}");
		assertTrue(msgs, msgs.contains("\"from_content\":\"同感\"") && msgs.contains("\"my_content\":\"训练很有意思\""));
	}

	// With no stored picture a comment shows at the top; with the details failed to load a comment is still taken.
	@Test
	public void commentWithoutPictureOrDetails() throws Exception {
		signIn("13800000001", "123456");
		SheTuanXiangQin d = open(SheTuanXiangQin.class, new Intent(app, SheTuanXiangQin.class).putExtra("shetuanID", 1));
		ListView list = d.findViewById(R.id.shetuan_xiangqing_listview);
		waitRow(list, 1, R.id.shetuan_xiangqing_username_textview, "李四");
		((EditText) d.findViewById(R.id.shetuan_xiangqing_edit)).setText("加油");
		d.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitRow(list, 1, R.id.shetuan_xiangqing_userbody_textview, "加油");
		// Once the server stops, the reopened detail cannot load its details. startAgain brings a
		// server back, and the sign-in is repeated before the comment is sent from that same
		// failed screen.
		server.stop();
		d = open(SheTuanXiangQin.class, new Intent(app, SheTuanXiangQin.class).putExtra("shetuanID", 1));
		waitFor(toastIs("服务器网络异常！"));
		startAgain();
		signIn("13800000001", "123456");
		((EditText) d.findViewById(R.id.shetuan_xiangqing_edit)).setText("加油");
		d.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(toastIs("评论成功"));
	}

	// Started again, the clubs screen still registers one receiver a tab, and none is left once it ends.
	@Test
	public void clubsScreenEndsItsReceivers() throws Exception {
		signIn("13800000001", "123456");
		// setup() creates, starts and resumes the activity. The extra pause, stop, start, resume
		// cycle checks that starting again does not add receivers on top of those already there.
		ActivityController<SheTuanActivity> c = Robolectric.buildActivity(SheTuanActivity.class).setup();
		c.pause().stop().start().resume();
		// Idling the main looper runs whatever the screen posted during the restart before it is
		// destroyed.
		ShadowLooper.idleMainLooper();
		c.pause().stop().destroy();
		// The sum covers both actions, so a receiver left over for either one fails the test.
		assertEquals(0, receivers("change_club_UI") + receivers("change_club_love_UI"));
	}

	// The clubs tab's view made anew (as from a back stack) loads its first page again.
	@Test
	public void clubsTabViewMadeAnewLoadsAgain() throws Exception {
		SheTuanActivity a = clubs();
		FragmentManager m = a.getSupportFragmentManager();
		Fragment f = m.findFragmentByTag("android:switcher:" + R.id.huodong_viewpager + ":0");
		// Detaching and reattaching the fragment destroys its view and builds a new one.
		// executePendingTransactions applies each step at once, so the attach cannot run before
		// the detach.
		m.beginTransaction().detach(f).commit();
		m.executePendingTransactions();
		m.beginTransaction().attach(f).commit();
		m.executePendingTransactions();
		// The list is looked up again through page() because the old ListView went away with the
		// old view.
		waitRow(page(a, 0), 2, R.id.shetuanname_textview, "摄影协会");
	}

	// "My comments" lists 李四's reply, and a reply from there is stored on the activity.
	@Test
	public void myCommentsShowRepliesAndReplyFromThere() throws Exception {
		signIn("13800000001", "123456");
		MessageComment c = openFrom(open(Message.class), R.id.my_comment, MessageComment.class);
		ListView list = c.findViewById(R.id.msg_com_LV);
		waitRow(list, 1, R.id.msg_from_name, "李四");
		View r = row(list, 1);
		assertEquals("我们一起去", text(r.findViewById(R.id.msg_from_content)));
		assertEquals("回复我的评论：  一定参加", text(r.findViewById(R.id.msg_my_content)));
		View box = c.findViewById(R.id.comment_layout);
		// The comment box stays hidden until a reply target is chosen, and it hides again after a
		// successful send.
		assertEquals(View.GONE, box.getVisibility());
		tapRow(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.to_comment).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		EditText edit = c.findViewById(R.id.shetuan_xiangqing_edit);
		// This hint has two spaces before the name, unlike the detail's hint in
		// commentAndReplyOnClubDetail.
		assertEquals("回复  李四", edit.getHint().toString());
		edit.setText("好的");
		c.findViewById(R.id.shetuan_xiangqing_send).performClick();
		waitFor(toastIs("评论成功"));
		assertEquals(View.GONE, box.getVisibility());
		// The reply is stored on activity 16. The server's list must show the author's name and
		// org id, the text, and the quoted comment with its author.
		String coms = post("index.php/home/index/get_act_com", "{\"act_id\":16,\"progress\":1}");
		assertTrue(coms, coms.contains("\"user_name\":\"张三\",\"user_org_id\":1,"));
		assertTrue(coms, coms.contains("\"com_cont\":\"好的\",\"com_past\":\"我们一起去\",\"user_past\":\"李四\""));
	}

	// The activity messages list the activities of the followed club only, newest first.
	@Test
	public void activityMessagesShowFollowedClubsActivities() throws Exception {
		signIn("13800000001", "123456");
		MessageAct m = openFrom(open(Message.class), R.id.act_message, MessageAct.class);
		ListView list = m.findViewById(R.id.msg_act_LV);
		waitRow(list, 1, R.id.msg_act_name, "书籍交换");
		assertEquals("文学社", text(row(list, 1).findViewById(R.id.msg_club_name)));
		assertEquals("春季读书会", text(row(list, 5).findViewById(R.id.msg_act_name)));
		// Child 5 holds the fifth activity while the wrapped adapter counts 5, so one header view
		// comes before the rows.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	/**
	 * isUpData and new_version are reset before opening, and the wait lasts until the screen
	 * replaces the empty new_version. A value left over from an earlier test would otherwise end
	 * the wait at once.
	 */
	private PersonActivity person() throws Exception {
		signIn("13800000001", "123456");
		PersonActivity.isUpData = true;
		PersonActivity.new_version = "";
		PersonActivity p = open(PersonActivity.class);
		waitFor(() -> !PersonActivity.new_version.equals(""));
		return p;
	}

	// The person screen shows the user's name, level and portrait from the server.
	@Test
	public void personScreenShowsNameLevelAndPortrait() throws Exception {
		PersonActivity p = person();
		assertEquals("张三", text(p.findViewById(R.id.person_name)));
		assertEquals("3", text(p.findViewById(R.id.person_level)));
		// The portrait is awaited separately, and any drawable other than R.drawable.head passes.
		waitFor(() -> pic(p.getWindow().getDecorView(), R.id.person_pic) != R.drawable.head);
	}

	// A newer server version sends the user to its download address and the link is shared; the same version is "no update".
	@Test
	public void settingsOfferNewVersionAndShareItsLink() throws Exception {
		// The download address is the base URL plus the apk path, which carries version 1.1 in its
		// name.
		String url = app.getString(R.string.URL) + "Public/app/gx-1.1.apk";
		PersonSet s = openFrom(person(), R.id.person_set, PersonSet.class);
		s.findViewById(R.id.check_version).performClick();
		assertEquals("检测到新版本,正在为您跳转到下载页面", toast());
		// started(s) yields the VIEW intent that the version check launched.
		Intent view = started(s);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		s.findViewById(R.id.share_app).performClick();
		assertEquals("下载链接已复制到剪贴板", toast());
		assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		// Copies the backend seed with the version set to 1.0. The replace needs the seed's exact
		// text, spacing included. Otherwise the version stays 1.1 and the later toast check does
		// not see "no update".
		Files.writeString(seed.toPath(), Files.readString(new File("stubs/backend/seed.json").toPath())
				.replace("\"v\": \"1.1\"", "\"v\": \"1.0\""));
		server.stop();
		// The property is set only around Backend.start on the port of R.string.URL and cleared
		// right after, so it does not stay set in the JVM for later tests.
		System.setProperty("backend.seed", seed.getPath());
		server = backend.Backend.start(android.net.Uri.parse(app.getString(R.string.URL)).getPort());
		System.clearProperty("backend.seed");
		s = openFrom(person(), R.id.person_set, PersonSet.class);
		s.findViewById(R.id.check_version).performClick();
		assertEquals("当前已是最新版本！！！", toast());
		// With no newer version, nothing is started.
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
