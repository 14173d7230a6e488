package com.cy.gx;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.logandreg.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: the backend replacement of stubs/ serves the address R.string.URL names, the
 * launcher activity opens under Robolectric, and what its screen shows is printed. Not a test:
 * the default run leaves it out; `mvn -q test -Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.URL));
		backend.Backend server = backend.Backend.start(url.getPort());
		try {
			login activity = Robolectric.buildActivity(login.class).setup().get();
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			System.out.println("Screen of " + activity.getClass().getName() + ", backend at " + url);
			print(activity.getWindow().getDecorView(), activity);
		} finally {
			server.stop();
		}
	}

	private static void print(View view, login activity) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
					+ (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
			System.out.println("  " + activity.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")" + text);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}
}
