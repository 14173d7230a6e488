package com.cy.logandreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.cy.gx.AppTest;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;

import java.util.concurrent.Callable;

import org.junit.Test;

public class LoginTest extends AppTest {

	private login typeIn(String pho, String pwd) throws Exception {
		login screen = open(login.class);
		settle(200);
		((EditText) screen.findViewById(R.id.user)).setText(pho);
		((EditText) screen.findViewById(R.id.password)).setText(pwd);
		screen.findViewById(R.id.login).performClick();
		return screen;
	}

	@Test
	public void rightPasswordOpensPersonScreenAndSetsPushTags() throws Exception {
		final login screen = typeIn("13800000001", "123456");
		waitFor(toastIs("登录成功！"));
		assertEquals(PersonActivity.class.getName(), started(screen).getComponent().getClassName());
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
		typeIn("1380000", "123456");
		assertEquals("用户名格式错误！", toast());
		typeIn("13800000001", "");
		assertEquals("密码不能为空！", toast());
		assertFalse(app.getSharedPreferences("CONFIG_DATA", 0).contains("cookie"));
	}
}
