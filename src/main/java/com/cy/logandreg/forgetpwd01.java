package com.cy.logandreg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cy.gx.R;
import com.cy.util.CustomUtils;
import com.cy.util.HttpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgotten password: send_code sends a code by SMS to the phone, reset_pwd sets the new password.
 * The phone and password checks are register01's.
 */
public class forgetpwd01 extends Activity {
	public static final int MSG_SEND_CODE = 1;
	public static final int MSG_RESET = 2;
	private EditText phone, code, password, forpass;
	private Button getCode, okButton;
	private Handler mHandler;

	public class Status {
		private int rel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpwd01);
		phone = (EditText) findViewById(R.id.forget_pho);
		code = (EditText) findViewById(R.id.forget_code);
		password = (EditText) findViewById(R.id.forget_password);
		forpass = (EditText) findViewById(R.id.forget_forpass);
		getCode = (Button) findViewById(R.id.forget_get_code);
		okButton = (Button) findViewById(R.id.forget_ok);
		CustomUtils.initTitleBar(this, R.id.forget_title_bar, "找回密码");
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPhone()) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("pho", phone.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new HttpUtils("index.php/Home/User/send_code", jsonObject.toString(), forgetpwd01.this)
							.goHttp(mHandler, MSG_SEND_CODE);
				}
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPhone() && checkCodeAndPassword()) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("pho", phone.getText().toString());
						jsonObject.put("code", code.getText().toString());
						jsonObject.put("pwd", password.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new HttpUtils("index.php/Home/User/reset_pwd", jsonObject.toString(), forgetpwd01.this)
							.goHttp(mHandler, MSG_RESET);
				}
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(forgetpwd01.this, "服务器网络异常！", 1000).show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(forgetpwd01.this, "网络异常", 1000).show();
				} else {
					int rel = new Gson().fromJson(relString, Status.class).rel;
					if (msg.what == MSG_SEND_CODE && rel == 0) {
						Toast.makeText(forgetpwd01.this, "验证码已发送！", Toast.LENGTH_LONG).show();
					} else if (msg.what == MSG_SEND_CODE && rel == 2) {
						Toast.makeText(forgetpwd01.this, "该用户不存在！", Toast.LENGTH_LONG).show();
					} else if (msg.what == MSG_RESET && rel == 0) {
						Toast.makeText(forgetpwd01.this, "密码修改成功！", Toast.LENGTH_LONG).show();
						finish();
					} else if (msg.what == MSG_RESET && rel == 1) {
						Toast.makeText(forgetpwd01.this, "验证码错误！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(forgetpwd01.this, "未知异常！", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

	/**
	 * register01's phone rule: not empty, at least 11 characters.
	 */
	private boolean checkPhone() {
		if (TextUtils.isEmpty(phone.getText().toString())) {
			Toast.makeText(forgetpwd01.this, "手机号码不能为空！", Toast.LENGTH_LONG).show();
		} else if (phone.getText().length() < 11) {
			Toast.makeText(forgetpwd01.this, "手机号码格式错误！", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The code must be given; the passwords follow register01's rule (both given, both equal).
	 */
	private boolean checkCodeAndPassword() {
		if (TextUtils.isEmpty(code.getText().toString())) {
			Toast.makeText(forgetpwd01.this, "验证码不能为空！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password.getText().toString())
				|| TextUtils.isEmpty(forpass.getText().toString())) {
			Toast.makeText(forgetpwd01.this, "密码不能为空！", Toast.LENGTH_LONG).show();
		} else if (!password.getText().toString().equals(forpass.getText().toString())) {
			Toast.makeText(forgetpwd01.this, "两次输入的密码不一致，请确认！", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
