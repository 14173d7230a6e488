/*
 * Robolectric tests of the two-step registration: register01 takes the phone and the password
 * twice, and register02 takes the code sent to the phone. type returns its screen so fills can
 * chain, and stepOne fills the first step and taps next. The tests check local refusals, the
 * server's refusals, the Intent passed between steps and the account state afterwards.
 */
package com.cy.logandreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.gx.AppTest;
import com.cy.gx.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RegisterTest extends AppTest {

	private static <T extends android.app.Activity> T type(T screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
		return screen;
	}

	private register01 stepOne(register01 screen, String pho, String pwd, String again) {
		type(type(type(screen, R.id.pho, pho), R.id.password, pwd), R.id.forpass, again);
		screen.findViewById(R.id.regnext).performClick();
		return screen;
	}

	@Test
	public void stepOneRefusals() throws Exception {
		stepOne(open(register01.class), "", "123456", "123456");
		assertEquals("手机号码不能为空！", toast());
		stepOne(open(register01.class), "1390000", "123456", "123456");
		assertEquals("手机号码格式错误！", toast());
		stepOne(open(register01.class), "13900000001", "", "123456");
		assertEquals("密码不能为空！", toast());
		stepOne(open(register01.class), "13900000001", "123456", "654321");
		assertEquals("两次输入的密码不一致，请确认！", toast());
		// An empty confirmation gets the empty-password message, not the mismatch one.
		stepOne(open(register01.class), "13900000001", "123456", "");
		assertEquals("密码不能为空！", toast());
		register01 screen = stepOne(open(register01.class), "13800000002", "123456", "123456");
		waitFor(toastIs("手机号已存在！"));
		assertNull(shadowOf(screen).getNextStartedActivity());
		// No code was sent to 13900000001, so none of the refused attempts reached the step that
		// sends one.
		assertNull(backend.Sms.lastCode("13900000001"));
	}

	@Test
	public void newPhoneRegistersAndSignsIn() throws Exception {
		login start = open(login.class);
		start.findViewById(R.id.register).performClick();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Step one's output is captured to check that the password is not printed, and finally
		// puts System.out back even when the step fails.
		System.setOut(new PrintStream(log));
		register01 one;
		try {
			one = stepOne(follow(start, register01.class), "13900000002", "abc123", "abc123");
			waitFor(toastIs("进入验证页面..."));
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("abc123"));
		// Waits for the sendMessage work to end before reading the started Intent.
		waitFor(noThreadIn(register01.class.getName() + ".sendMessage"));
		Intent next = started(one);
		// The next step gets ID 6 and the phone as extras.
		assertEquals(6, next.getIntExtra("ID", 0));
		assertEquals("13900000002", next.getStringExtra("pho"));
		register02 two = open(register02.class, next);
		assertEquals("13900000002", ((TextView) two.findViewById(R.id.reg_pho)).getText().toString());
		type(two, R.id.reg_code, backend.Sms.lastCode("13900000002")).findViewById(R.id.reg_ok).performClick();
		waitFor(toastIs("注册成功，请登录！"));
		// On success both register screens finish, and the login screen stays open for signing in.
		assertTrue(two.isFinishing() && one.isFinishing());
		assertFalse(start.isFinishing());
		type(type(start, R.id.user, "13900000002"), R.id.password, "abc123").findViewById(R.id.login).performClick();
		waitFor(toastIs("登录成功！"));
	}

	@Test
	public void emptyOrWrongCodeLeavesAccountPending() throws Exception {
		register01 one = stepOne(open(register01.class), "13900000003", "abc123", "abc123");
		waitFor(toastIs("进入验证页面..."));
		register02 two = follow(one, register02.class);
		two.findViewById(R.id.reg_ok).performClick();
		assertEquals("验证码不能为空！", toast());
		settle(300);
		// The same toast after the pause shows that no later reply replaced it.
		assertEquals("验证码不能为空！", toast());
		// Adding a digit makes the code differ from the one sent.
		type(two, R.id.reg_code, backend.Sms.lastCode("13900000003") + "9").findViewById(R.id.reg_ok).performClick();
		waitFor(toastIs("验证码错误！"));
		assertFalse(two.isFinishing() || one.isFinishing());
		// The pending account answers a login with rel 3.
		assertTrue(post("index.php/Home/User/login", "{\"pho\":\"13900000003\",\"pwd\":\"abc123\"}").contains("\"rel\":3"));
	}
}
