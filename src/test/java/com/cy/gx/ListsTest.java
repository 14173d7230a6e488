/*
 * Pages the app's lists against the backend: the two activity tabs, the clubs tab, the comment
 * lists of an activity and of a club, and the two message screens. Each list is driven as a user
 * would drive it. It is scrolled to its end through the SheTuanListView scroll callbacks, pulled
 * down with touch events and tapped on rows. The helpers read row counts from the adapter behind
 * the header and footer views and map adapter positions to children. A check waits for a row
 * count, lays the list out, then reads texts at positions that include the list's header views.
 */
package com.cy.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.children.wantJoin;
import com.cy.children.wantTeam;
import com.cy.util.SheTuanListView;

import org.junit.Test;

public class ListsTest extends AppTest {

	// Restarts the backend on a tiny seed: 11 clubs in school 1, 11 activities of another school.
	private void smallSeed() {
		startOn("src/test/resources/lists-seed.json");
	}

	private static ListView list(FragmentActivity a, int page, int id) {
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.huodong_viewpager + ":" + page).getView().findViewById(id);
	}

	private static int rows(ListView l) {
		// Returns -1 while no adapter is set, so a wait for a count cannot pass before the list is
		// built. Otherwise it returns the wrapped adapter's count, without header and footer
		// views.
		return l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(ListView l, int position, int id) {
		// Maps an adapter position to a child index by subtracting the first visible position. For
		// example, position 12 with the list showing from 3 reads child 9.
		return ((TextView) l.getChildAt(position - l.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	// Waits until the adapter holds n rows, then lays the list out.
	private void page(ListView l, int n) throws Exception {
		waitFor(() -> rows(l) == n);
		layout(l);
	}

	// Scrolls to the end of the list, as a finger would.
	private static void end(ListView l) {
		// Passing first visible 0, visible count n and total n makes the last visible item reach
		// the total, and an idle scroll state follows. n comes from getCount, so it includes
		// headers and footers.
		int n = l.getCount();
		((SheTuanListView) l).onScroll(l, 0, n, n);
		((SheTuanListView) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// Drags the list down from its top with small moves first, as a finger does.
	private static void pull(ListView l) {
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. The finger
		// goes down at y 10 and ends 390 pixels lower.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		for (int y : new int[] { 20, 30, 40, 50, 400 })
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	// Pulls the list down signed out: the refusal's toast shows and the list leaves its refreshing state.
	private void signedOutPullEnds(ListView l, String toast) throws Exception {
		// Without the stored cookie, the refresh request goes out without the session and is
		// refused.
		app.getSharedPreferences("CONFIG_DATA", 0).edit().remove("cookie").commit();
		pull(l);
		waitFor(toastIs(toast));
		// When list_head_state is back at its first text, the header has left its refreshing
		// state.
		assertEquals("下拉刷新", ((TextView) l.findViewById(R.id.list_head_state)).getText().toString());
	}

	// Shows the list's end and taps its last row with a finger, then shows its top again.
	private void touchLast(ListView l) throws Exception {
		settle(100);
		// Scrolls one list height at a time until the list can go no further down, so the last
		// child is the list's last row.
		while (l.canScrollList(1))
			l.scrollListBy(l.getHeight());
		View row = l.getChildAt(l.getChildCount() - 1);
		// Taps the middle of that row. For example, top 600 and bottom 700 give y 650.
		int y = (row.getTop() + row.getBottom()) / 2;
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		settle(300);
		// Back at the top, child indexes match adapter positions again, which text and tapRow rely
		// on.
		l.setSelection(0);
		layout(l);
	}

	private void noMore(ListView l, String toast) throws Exception {
		waitFor(toastIs(toast));
		layout(l);
		assertEquals("没有更多了", ((TextView) l.getChildAt(l.getChildCount() - 1)).getText().toString());
	}

	private void opens(Activity a, Class<?> type, String extra, Object value) throws Exception {
		// The last started intent must name the expected class and carry the extra with an equal
		// value. assertEquals also compares types, so the string "4" does not equal the int 4.
		Intent i = started(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		assertEquals(value, i.getExtras().get(extra));
	}

	// Picture row, first page, next page, the end and a tap on its footer, pull-down back to page 1 and paging again, then a tap.
	private void activityTab(int tab, String first, int all, String last, int tap, String actId) throws Exception {
		signIn("13800000001", "123456");
		huodongActivity a = open(huodongActivity.class);
		settle(100);
		ListView l = list(a, tab, R.id.huodong_xiaonei_LV);
		// Row counts include the picture row. With the small seed's 11 activities, the tab holds
		// 11 rows after the first page and 12 in all, so 11 means the picture row plus ten
		// activities.
		page(l, 11);
		// Child 1 is that picture row, after the header, so the first activity sits at position 2.
		assertNotNull(l.getChildAt(1).findViewById(R.id.gonggao_ImageView));
		assertEquals(first, text(l, 2, R.id.huodong_xiaonie_huodongname_textview));
		end(l);
		page(l, all);
		// The last activity is at position all, one past its adapter index because of the header.
		assertEquals(last, text(l, all, R.id.huodong_xiaonie_huodongname_textview));
		end(l);
		noMore(l, "数据已全部加载");
		touchLast(l);
		// A tap on the footer after the end opens nothing and leaves the screen open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		pull(l);
		page(l, 11);
		// After the refresh there is still exactly one footer, so reloading does not add another.
		assertEquals(1, l.getFooterViewsCount());
		end(l);
		page(l, all);
		tapRow(l, tap);
		opens(a, HuodongXiangQin.class, "act_id", actId);
	}

	@Test
	public void campusActivitiesPageEndRefreshAndOpen() throws Exception {
		activityTab(0, "书籍交换", 15, "新生篮球赛", 12, "4");
	}

	@Test
	public void otherSchoolsActivitiesPageEndRefreshAndOpen() throws Exception {
		smallSeed();
		activityTab(1, "a11", 12, "a1", 3, "10");
	}

	// An empty other-schools tab fills on a pull once the school changed; a pull signed out fails and ends.
	@Test
	public void emptyTabFillsOnPullDown() throws Exception {
		smallSeed();
		signIn("13800000001", "123456");
		// With school 2 set, the other-schools tab opens empty. With school 1 set again, the pull
		// finds the small seed's activities.
		post("index.php/Home/Index/set_uni", "{\"uniid\":2}");
		huodongActivity a = open(huodongActivity.class);
		ListView l = list(a, 1, R.id.huodong_xiaonei_LV);
		View empty = ((View) l.getParent()).findViewById(R.id.act_null);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		post("index.php/Home/Index/set_uni", "{\"uniid\":1}");
		// The list is laid out before the pull, so the touch events land on a list that has a
		// size.
		layout(l);
		pull(l);
		page(l, 11);
		assertEquals(View.GONE, empty.getVisibility());
		signedOutPullEnds(l, "刷新失败");
	}

	@Test
	public void clubsPageAndEnd() throws Exception {
		smallSeed();
		signIn("13800000001", "123456");
		SheTuanActivity a = open(SheTuanActivity.class);
		settle(100);
		ListView l = list(a, 0, R.id.shetuan_listview);
		// The clubs list has no picture row. Ten clubs fill the first page with c1 at position 0,
		// and c11 is at position 10 after the second page.
		page(l, 10);
		assertEquals("c1", text(l, 0, R.id.shetuanname_textview));
		end(l);
		page(l, 11);
		assertEquals("c11", text(l, 10, R.id.shetuanname_textview));
		end(l);
		noMore(l, "全部社团已经加载完成");
		tapRow(l, 10);
		// The extra is the int 11, the id of c11.
		opens(a, SheTuanXiangQin.class, "shetuanID", 11);
	}

	// Posts 12 comments through path, then pages the comments of the screen that in opens.
	private <T extends Activity> void comments(Class<T> type, Intent in, String key, String path) throws Exception {
		signIn("13800000001", "123456");
		// The id goes into the JSON exactly as it prints, without quotes. The activity's string
		// "1" and the club's int 3 both become JSON numbers.
		for (int i = 1; i <= 12; i++)
			post(path, "{\"" + key + "\":" + in.getExtras().get(key) + ",\"toID\":0,\"content\":\"c" + i + "\"}");
		ListView l = open(type, in).findViewById(R.id.shetuan_xiangqing_listview);
		// 11 rows means the detail row plus ten comments, with the newest, c12, first at position
		// 1. All 12 comments give 13 rows, with c1 last at position 12.
		page(l, 11);
		assertEquals("c12", text(l, 1, R.id.shetuan_xiangqing_userbody_textview));
		end(l);
		page(l, 13);
		assertEquals("c1", text(l, 12, R.id.shetuan_xiangqing_userbody_textview));
		end(l);
		noMore(l, "没有更多的评论");
	}

	@Test
	public void activityCommentsPage() throws Exception {
		comments(HuodongXiangQin.class, new Intent(app, HuodongXiangQin.class).putExtra("act_id", "1"), "act_id",
				"index.php/home/Index/set_act_com");
	}

	@Test
	public void clubCommentsPage() throws Exception {
		comments(SheTuanXiangQin.class, new Intent(app, SheTuanXiangQin.class).putExtra("shetuanID", 3), "shetuanID",
				"index.php/Club/Index/set_club_comm");
	}

	// Pages a message screen of 'all' rows, the oldest showing 'last' in view textId, then pulls it down, then signed out.
	private void messages(Class<? extends Activity> type, int id, int all, int textId, String last, String fail) throws Exception {
		// The first page holds 10 rows, then all. After the end comes the loaded toast. A pull
		// resets the list to 10 rows, paging reaches all again, and then comes the signed-out
		// pull.
		ListView l = open(type).findViewById(id);
		page(l, 10);
		end(l);
		page(l, all);
		assertEquals(last, text(l, all, textId));
		end(l);
		waitFor(toastIs("数据加载完毕"));
		pull(l);
		page(l, 10);
		end(l);
		page(l, all);
		signedOutPullEnds(l, fail);
	}

	@Test
	public void myCommentsPageAndRefresh() throws Exception {
		signIn("13800000002", "654321");
		// The second user replies 11 times to comment 1. With the reply already there, the first
		// user's list holds 12 rows, and that reply is the oldest.
		for (int i = 0; i < 11; i++)
			post("index.php/home/Index/set_act_com", "{\"act_id\":1,\"toID\":1,\"content\":\"r\"}");
		signIn("13800000001", "123456");
		messages(MessageComment.class, R.id.msg_com_LV, 12, R.id.msg_from_content, "我们一起去", "加载失败");
	}

	@Test
	public void activityMessagesPageAndRefresh() throws Exception {
		signIn("13800000001", "123456");
		// Following clubs 1 and 3 brings their activities into the messages, 14 rows in all.
		post("index.php/home/index/add_focus", "{\"club_id\":1}");
		post("index.php/home/index/add_focus", "{\"club_id\":3}");
		messages(MessageAct.class, R.id.msg_act_LV, 14, R.id.msg_act_name, "新生篮球赛", "刷新失败");
	}

	@Test
	public void joinPopupOpensBothScreensForTheActivity() throws Exception {
		signIn("13800000001", "123456");
		Intent in = new Intent(app, HuodongXiangQin.class).putExtra("act_id", "3");
		HuodongXiangQin a = open(HuodongXiangQin.class, in);
		ListView l = a.findViewById(R.id.shetuan_xiangqing_listview);
		page(l, 1);
		// Choosing an item dismisses the popup, so the loop opens it again from the header row
		// before each choice.
		for (int id : new int[] { R.id.pop_join, R.id.pop_team }) {
			l.getChildAt(0).findViewById(R.id.huodong_xiangqing_canjia_linearlayout).performClick();
			PopupWindow p = shadowOf(app).getLatestPopupWindow();
			assertTrue(p.isShowing());
			p.getContentView().findViewById(id).performClick();
			opens(a, id == R.id.pop_join ? wantJoin.class : wantTeam.class, "act_id", "3");
			assertFalse(p.isShowing());
		}
	}
}
