package com.cy.gx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.cy.util.HttpUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend replacement of stubs/ serves the address R.string.URL
 * names, fresh from its seed for every test, and the chat and push stand-ins start afresh.
 * Seed users: 13800000001/123456 (school 1), 13800000002/654321 (school 1), 13800000003/123456
 * (no school), 13800000004/123456 (not active).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected backend.Backend server;

	@Before
	public void startBackend() {
		app = RuntimeEnvironment.getApplication();
		startAgain();
		RongIM.reset();
		PushManager.stopWork(app);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Starts the backend, fresh from its seed, e.g. after a test stopped it. */
	protected void startAgain() {
		server = backend.Backend.start(Uri.parse(app.getString(R.string.URL)).getPort());
	}

	/** Starts the backend again on the given seed file instead of its own. */
	protected void startOn(String seed) {
		server.stop();
		System.setProperty("backend.seed", seed);
		startAgain();
		System.clearProperty("backend.seed");
	}

	/** How many receivers are registered for the action. */
	protected int receivers(String action) {
		return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
	}

	/** Signs in through the app's own HttpUtils, so the session cookie is stored as the app keeps it. */
	protected void signIn(String pho, String pwd) {
		String reply = new HttpUtils("index.php/Home/User/login", "{\"pho\":\"" + pho + "\",\"pwd\":\"" + pwd + "\"}", app).goHttp();
		assertTrue(reply, reply.contains("\"rel\":0"));
	}

	/** Sends a request as the signed-in user, for checks of the server's state. */
	protected String post(String path, String body) {
		return new HttpUtils(path, body, app).goHttp();
	}

	/** Runs the main looper until the condition holds: the app's requests answer on worker threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets pending replies and timers run for the given time. */
	protected void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Holds once no thread runs in the given method, e.g. one left blocked after its reply. */
	protected static Callable<Boolean> noThreadIn(final String method) {
		return () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement e : stack)
					if (method.equals(e.getClassName() + "." + e.getMethodName()))
						return false;
			return true;
		};
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app, type));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started last, opened as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = started(from);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
		return open(type, next);
	}

	/** Waits for the next activity that the given one starts. */
	protected Intent started(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Lays the list out so its rows are made, as a screen would. */
	protected static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	/** Taps the list's row at the given list position (headers included). */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	protected static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}
}
