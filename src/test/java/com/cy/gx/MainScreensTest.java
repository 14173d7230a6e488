/*
 * Checks the four main screens together: their bottom tab bars, the title buttons of the two paged
 * screens and the two-press back behaviour. It also checks MainActivity's first request and that
 * every activity in the manifest opens. SCREENS fixes one order shared by screen(), the tab id
 * array and the expected class names, so index i means the same screen in all three.
 */
package com.cy.gx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreensTest extends AppTest {

	private static final Class<?>[] SCREENS = { huodongActivity.class, SheTuanActivity.class, FindActivity.class,
			PersonActivity.class };

	@SuppressWarnings("unchecked")
	private Activity screen(int i) {
		return open((Class<Activity>) SCREENS[i]);
	}

	private static int shown(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// each main screen's bottom tabs (bar and icon) open the other three; find and person then close
	@Test
	public void tabBarLinksTheMainScreens() throws Exception {
		signIn("13800000001", "123456");
		int[] tabs = { R.id.main_tab_huodong, R.id.main_tab_shetuan, R.id.main_tab_find, R.id.main_tab_person,
				R.id.main_tab_huodong_img, R.id.main_tab_shetuan_img, R.id.main_tab_find_img, R.id.main_tab_person_img };
		for (int i = 0; i < 4; i++) {
			Activity a = screen(i);
			// j runs over the four bar ids, then the four icon ids, and j % 4 skips the screen's
			// own tab in both halves. For example, screen 2 clicks 0, 1, 3, 4, 5 and 7.
			for (int j = 0; j < 8; j++)
				if (j % 4 != i) {
					a.findViewById(tabs[j]).performClick();
					assertEquals(SCREENS[j % 4].getName(), started(a).getComponent().getClassName());
				}
			// Only the find and person screens, indexes 2 and 3, finish after opening another
			// screen.
			assertEquals(i >= 2, a.isFinishing());
		}
	}

	private void pages(Activity a, int leftOn, int leftOff, int rightOn, int rightOff) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.huodong_viewpager);
		a.findViewById(R.id.xiaowai_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(leftOff, shown(a, R.id.xiaonei_btn));
		assertEquals(rightOn, shown(a, R.id.xiaowai_btn));
		a.findViewById(R.id.xiaonei_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(leftOn, shown(a, R.id.xiaonei_btn));
		assertEquals(rightOff, shown(a, R.id.xiaowai_btn));
		// setCurrentItem moves the pager without touching the buttons, and the right button's
		// image must still follow.
		pager.setCurrentItem(1);
		assertEquals(rightOn, shown(a, R.id.xiaowai_btn));
	}

	// the title buttons (and a swipe) switch the pages of the activities and clubs screens
	@Test
	public void titleButtonsSwitchPages() throws Exception {
		signIn("13800000001", "123456");
		pages(screen(0), R.drawable.xiaonei_pressed, R.drawable.xiaonei_normal, R.drawable.xiaowai_pressed,
				R.drawable.xiaowai_normal);
		pages(screen(1), R.drawable.title_shetuan_pressed, R.drawable.title_shetuan_normal,
				R.drawable.title_guanzhu_pressed, R.drawable.title_guanzhu_normal);
	}

	private void hint(Activity a) {
		// The reset makes toast() read the hint from this press, not an earlier one.
		ShadowToast.reset();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// back shows the hint, back again within two seconds goes home, after two seconds it hints again
	@Test
	public void backTwiceGoesHome() throws Exception {
		signIn("13800000001", "123456");
		Activity[] a = { screen(0), screen(1), screen(2), screen(3) };
		for (Activity s : a) {
			hint(s);
			// The second press sends only the down event. Within two seconds it starts the home
			// intent without finishing the screen.
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(started(s).hasCategory(Intent.CATEGORY_HOME));
			assertFalse(s.isFinishing());
		}
		// Once two seconds have passed, each screen's next press gives the hint again.
		settle(2500);
		for (Activity s : a)
			hint(s);
	}

	// MainActivity posts "1" to the base address (a recording server stands in for the backend)
	@Test
	public void mainActivitySendsItsRequest() throws Exception {
		// The backend is stopped to free the URL's port for a plain JDK HttpServer bound on
		// 127.0.0.1. Backlog 0 takes the system default.
		server.stop();
		BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		HttpServer s = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.URL)).getPort()), 0);
		s.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes()));
			// A length of -1 sends the 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		s.start();
		try {
			open(MainActivity.class);
			// poll returns null if nothing arrives within 10 seconds, which fails the assertion.
			// Each record holds the method, the path and the body.
			assertEquals("POST / 1", seen.poll(10, TimeUnit.SECONDS));
		} finally {
			s.stop(0);
		}
	}

	// every activity of the manifest opens signed in, with the extras it reads
	@SuppressWarnings("unchecked")
	@Test
	public void everyActivityOpens() throws Exception {
		signIn("13800000001", "123456");
		// Each captured name goes to setClassName and to Class.forName, so manifest entries must
		// give the full class name.
		Matcher m = Pattern.compile("<activity android:name=\"([\\w.]+)\"")
				.matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
		int n = 0;
		for (; m.find(); n++) {
			Intent i = new Intent().setClassName(app, m.group(1)).putExtra("act_id", "16").putExtra("shetuanID", 1)
					.putExtra("user_org_id", 2).putExtra("ID", 4).putExtra("pho", "13800000004");
			open((Class<Activity>) Class.forName(m.group(1)), i);
			settle(200);
		}
		// 26 is the count of activities in the manifest, so a pattern that misses some entries
		// fails here instead of passing with fewer.
		assertEquals(26, n);
	}
}
