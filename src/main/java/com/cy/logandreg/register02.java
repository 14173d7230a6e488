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
import android.widget.TextView;
import android.widget.Toast;

import com.cy.gx.R;
import com.cy.util.CustomUtils;
import com.cy.util.HttpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second registration step. register01 passes the pending account's id ("ID") and the phone
 * ("pho"); the code the server sent by SMS is posted to reg_s.
 */
public class register02 extends Activity {
	private TextView phoText;
	private EditText codeEdit;
	private Button okButton;
	private String URL = "index.php/Home/User/reg_s";
	private Handler mHandler;
	private int id;

	public class Status {
		private int rel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_register02);
		id = getIntent().getIntExtra("ID", 0);
		phoText = (TextView) findViewById(R.id.reg_pho);
		codeEdit = (EditText) findViewById(R.id.reg_code);
		okButton = (Button) findViewById(R.id.reg_ok);
		phoText.setText(getIntent().getStringExtra("pho"));
		CustomUtils.initTitleBar(this, R.id.reg2_title_bar, "验证");
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(codeEdit.getText().toString())) {
					Toast.makeText(register02.this, "验证码不能为空！", Toast.LENGTH_LONG).show();
				} else {
					Verify();
				}
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(register02.this, "服务器网络异常！", 1000).show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(register02.this, "网络异常", 1000).show();
				} else {
					Status status = new Gson().fromJson(relString, Status.class);
					if (status.rel == 0) {
						Toast.makeText(register02.this, "注册成功，请登录！", Toast.LENGTH_LONG).show();
						// Both steps close, which leaves the sign-in screen below them.
						if (register01.register1 != null) {
							register01.register1.finish();
						}
						finish();
					} else if (status.rel == 1) {
						Toast.makeText(register02.this, "验证码错误！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(register02.this, "未知异常！", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

	private void Verify() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("code", codeEdit.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpUtils(URL, jsonObject.toString(), this).goHttp(mHandler, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
