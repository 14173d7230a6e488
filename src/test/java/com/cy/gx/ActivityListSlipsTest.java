package com.cy.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class ActivityListSlipsTest extends AppTest {

	private huodongActivity screen;
	private ListView list;

	// The other schools' tab of 13800000001: activities 10 and 5 at list positions 2 and 3.
	private void otherSchools() throws Exception {
		signIn("13800000001", "123456");
		screen = open(huodongActivity.class);
		screen.findViewById(R.id.xiaowai_btn).performClick();
		list = (ListView) screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.huodong_viewpager + ":1").getView()
				.findViewById(R.id.huodong_xiaonei_LV);
		waitFor(() -> list.getCount() == 5);
	}

	// Lays the list out (rows bound top to bottom, activity 5 last) and finds a view of a row.
	private View row(int position, int id) {
		layout(list);
		return list.getChildAt(position).findViewById(id);
	}

	private int shown(int position, int id) {
		return shadowOf(((ImageView) row(position, id)).getDrawable()).getCreatedFromResId();
	}

	private String flag(String act, String key) throws Exception {
		JSONArray rows = new JSONArray(post("index.php/Home/Index/get_act_out", "{\"progress\":1}"));
		for (int i = 0;; i++) {
			JSONObject o = rows.getJSONObject(i);
			if (o.getString("act_id").equals(act))
				return o.getString(key);
		}
	}

	// Taps a row's button until the server reports the flag (taps are ignored while a reply is
	// pending), then lets the reply arrive.
	private void tap(int position, int button, String act, String key, String value) throws Exception {
		waitFor(() -> flag(act, key).equals(value) || !row(position, button).performClick());
		settle(300);
	}

	private void toggle(int button, int icon, String key, int on, int off) throws Exception {
		otherSchools();
		tap(3, button, "5", key, "1");
		assertEquals(on, shown(3, icon));
		tap(3, button, "5", key, "0");
		assertEquals(off, shown(3, icon));
	}

	// like and unlike on the other schools' tab reach add_pat_act and rm_pat_act
	@Test
	public void likeReachesTheActivityPaths() throws Exception {
		toggle(R.id.huodong_xiaonie_nice_linearayout, R.id.huodong_xiaonie_nice_imageview, "pat",
				R.drawable.diannice, R.drawable.nice);
	}

	// collect and uncollect there reach add_col and re_col
	@Test
	public void collectReachesAddColAndReCol() throws Exception {
		toggle(R.id.huodong_xiaonie_guanzhu_linearayout, R.id.huodong_xiaonie_shoucang_imageview, "focus",
				R.drawable.dianguanzhu, R.drawable.guanzhu_ic);
	}

	// with activity 5's row bound last, like and collect on activity 10's row change activity 10
	@Test
	public void tappedRowIsTheOneChanged() throws Exception {
		otherSchools();
		tap(2, R.id.huodong_xiaonie_nice_linearayout, "10", "pat", "1");
		tap(2, R.id.huodong_xiaonie_guanzhu_linearayout, "10", "focus", "1");
		assertEquals("0", flag("5", "pat"));
		assertEquals("0", flag("5", "focus"));
		assertEquals(R.drawable.nice, shown(3, R.id.huodong_xiaonie_nice_imageview));
	}

	// change_act_UI reaches fragment01 before any of its rows was opened, and fragment02 on an empty list
	@Test
	public void changeBeforeAnyRowWasOpened() throws Exception {
		otherSchools();
		tapRow(list, 2);
		assertEquals("10", started(screen).getStringExtra("act_id"));
		Intent change = new Intent("change_act_UI").putExtra("act_id", "10").putExtra("nice", "1")
				.putExtra("focus", "0");
		app.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.diannice, shown(2, R.id.huodong_xiaonie_nice_imageview));
		server.stop();
		Object before = huodongFragment02.updateUI;
		open(huodongActivity.class);
		assertNotSame(before, huodongFragment02.updateUI);
		app.sendBroadcast(change);
		ShadowLooper.idleMainLooper();
	}

	// each tab registers its receiver once, however often the screen starts again, and it ends with the screen
	@Test
	public void receiversEndWithTheScreen() throws Exception {
		Robolectric.buildActivity(huodongActivity.class).setup().pause().stop().start().resume().pause().stop().destroy();
		assertEquals(0, receivers("change_act_UI"));
	}
}
