/*
 * Robolectric tests of signing in and resetting a password. typeIn opens a fresh login screen each
 * time, fills phone and password and taps login, so one test can try several inputs on separate
 * screens. Tests check toasts, the screen a login starts, the push tags and whether a session
 * cookie was stored under CONFIG_DATA.
 */
package com.cy.logandreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.cy.gx.AppTest;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;
import com.cy.gx.huodongActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

public class LoginTest extends AppTest {

	private login typeIn(String pho, String pwd) throws Exception {
		login screen = open(login.class);
		// The pause lets the screen's start-up work finish before typing. With a live session that
		// work starts another screen, as signsInByItselfOnlyWithALiveSession shows.
		settle(200);
		((EditText) screen.findViewById(R.id.user)).setText(pho);
		((EditText) screen.findViewById(R.id.password)).setText(pwd);
		screen.findViewById(R.id.login).performClick();
		return screen;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void rightPasswordOpensPersonScreenAndSetsPushTags() throws Exception {
		final login screen = typeIn("13800000001", "123456");
		waitFor(toastIs("登录成功！"));
		assertEquals(PersonActivity.class.getName(), started(screen).getComponent().getClassName());
		// Waits for tag st2 and then checks "1" at once, so both tags are expected from the same
		// update.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PushManager.getTags().contains("st2");
			}
		});
		assertTrue(PushManager.getTags().contains("1"));
		assertTrue(PushManager.isWorking());
	}

	@Test
	public void checksBeforeAnyRequest() throws Exception {
		typeIn("", "123456");
		assertEquals("用户名不能为空！", toast());
		// 1380000 has seven digits and is refused as badly formed.
		typeIn("1380000", "123456");
		assertEquals("用户名格式错误！", toast());
		typeIn("13800000001", "");
		assertEquals("密码不能为空！", toast());
		// These three refusals are read with no wait and no cookie was stored, so they come before
		// any sign-in request.
		assertFalse(app.getSharedPreferences("CONFIG_DATA", 0).contains("cookie"));
	}

	@Test
	public void serverRefusalsAreToldApart() throws Exception {
		typeIn("13800000001", "000000");
		waitFor(toastIs("密码错误！"));
		typeIn("13900000000", "123456");
		waitFor(toastIs("该用户不存在！"));
		login screen = typeIn("13800000004", "123456");
		waitFor(toastIs("账号状态异常！"));
		assertFalse(screen.isFinishing());
		assertFalse(app.getSharedPreferences("CONFIG_DATA", 0).contains("cookie"));
		// Ends only once the noThreadIn check for login.sendMessage holds, so work from these
		// three attempts does not run on into the next test.
		waitFor(noThreadIn(login.class.getName() + ".sendMessage"));
	}

	@Test
	public void signsInByItselfOnlyWithALiveSession() throws Exception {
		final SharedPreferences config = app.getSharedPreferences("CONFIG_DATA", 0);
		// A stored cookie with no live session behind it.
		config.edit().putString("cookie", "sid=stale").commit();
		login screen = open(login.class);
		settle(200);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !config.contains("cookie");
			}
		});
		// The stale cookie is removed, and the screen stays open without starting another.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		signIn("13800000001", "123456");
		final login again = open(login.class);
		settle(200);
		// With a live session the login screen goes straight to huodongActivity and then finishes.
		assertEquals(huodongActivity.class.getName(), started(again).getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
	}

	@Test
	public void forgottenPasswordIsResetThenSignsIn() throws Exception {
		login screen = open(login.class);
		screen.findViewById(R.id.forgetpwd).performClick();
		forgetpwd01 reset = follow(screen, forgetpwd01.class);
		type(reset, R.id.forget_pho, "13800000002");
		reset.findViewById(R.id.forget_get_code).performClick();
		waitFor(toastIs("验证码已发送！"));
		// The code is read from backend.Sms for that phone.
		type(reset, R.id.forget_code, backend.Sms.lastCode("13800000002"));
		type(reset, R.id.forget_password, "abc123");
		type(reset, R.id.forget_forpass, "abc123");
		reset.findViewById(R.id.forget_ok).performClick();
		waitFor(toastIs("密码修改成功！"));
		assertTrue(reset.isFinishing());
		typeIn("13800000002", "abc123");
		waitFor(toastIs("登录成功！"));
	}

	@Test
	public void forgottenPasswordRefusals() throws Exception {
		forgetpwd01 reset = open(forgetpwd01.class);
		type(reset, R.id.forget_pho, "13900000000");
		reset.findViewById(R.id.forget_get_code).performClick();
		waitFor(toastIs("该用户不存在！"));
		type(reset, R.id.forget_pho, "13800000002");
		type(reset, R.id.forget_code, "1");
		type(reset, R.id.forget_password, "abc123");
		type(reset, R.id.forget_forpass, "abc124");
		reset.findViewById(R.id.forget_ok).performClick();
		assertEquals("两次输入的密码不一致，请确认！", toast());
		type(reset, R.id.forget_forpass, "abc123");
		reset.findViewById(R.id.forget_ok).performClick();
		waitFor(toastIs("验证码错误！"));
		assertFalse(reset.isFinishing());
		// Expects the seeded password 654321, so the password change made in
		// forgottenPasswordIsResetThenSignsIn must not carry over between tests.
		signIn("13800000002", "654321");
	}
}
