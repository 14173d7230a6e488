/*
 * Takes the first registration step: it collects a phone number, a password and a confirmation of
 * it, then checks them in order and posts the phone and password to the registration endpoint on a
 * worker thread. The reply comes back through mHandler on the main looper. There it is parsed into
 * Status, and registerResult either shows a toast or opens register02 with the returned ID and the
 * phone number. onCreate stores the instance in the static register1 field. Every call to finish
 * plays a slide-out animation.
 */
package com.cy.logandreg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.gx.R;
import com.cy.util.HttpUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class register01 extends Activity implements OnClickListener{
	/**
	 * Message code that sendMessage posts and mHandler checks for the registration reply.
	 */
	public static final int MSG_CREATE_RESULT = 1;
	private ImageView nextbtn;
	private EditText phone, password, forpass;
	private String pho, pwd, forpassword;
	private String URL = "index.php/Home/User/reg_f";
	private HttpUtils httpUtil;
	private Status status;
	private Handler mHandler;
	private Handler handler = null;
	private View mBar;// 标题栏
	private TextView mTitleBar;// 标题栏文字
	private ImageView mBackImageView;// 返回按钮
	public Runnable runable; 
	private Thread main;
	ProgressDialog progress;
	
	private int rel;
	/**
	 * Set to the current instance in onCreate, so it holds the most recently created register01.
	 */
	public static register01 register1;
	private String relString = "";

	/**
	 * Filled by Gson from the registration reply; id is forwarded to register02 only when rel is
	 * 0.
	 */
	public class Status {
		private int id;
		private int rel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_register01);
		initViews();
		initTitle();
		register1=this;
		mHandler = new Handler(getBaseContext().getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CREATE_RESULT:
					// Dismissed unconditionally, because Register always shows the dialog before
					// it starts the request that leads here.
					progress.dismiss();
					relString = (String) msg.obj;
					Gson gson = new Gson();
					// For example {"id":5,"rel":0} gives registerResult(0), which starts
					// register02 with ID 5.
					status = gson.fromJson(relString, Status.class);
					registerResult(status.rel);
					break;
				}
			}
		};

	}

	private void initViews() {
		nextbtn = (ImageView) findViewById(R.id.regnext);
		phone = (EditText) findViewById(R.id.pho);
		password = (EditText) findViewById(R.id.password);
		forpass = (EditText) findViewById(R.id.forpass);

		nextbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three inputs are captured here; isPassword compares these copies and
				// Register sends pho and pwd.
				pho = phone.getText().toString();
				pwd = password.getText().toString();
				forpassword = forpass.getText().toString();
				HandleRegister();
				}
		});
	}
	
	private void initTitle() {
		mBar = findViewById(R.id.reg_title_bar);
		mTitleBar = (TextView) mBar.findViewById(R.id.bar_title);
		mTitleBar.setText("注册");
		mBackImageView = (ImageView) mBar.findViewById(R.id.top_back);
		mBackImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	public void onClick(View v) {

		
	}

	/**
	 * rel 1 means the phone already exists, -1 a server error, 0 success and 666 a connection
	 * problem; any other code gives the no-response toast.
	 */
	private void registerResult(int result) {
		if (result == 1) {
			Toast.makeText(register01.this, "手机号已存在！", Toast.LENGTH_LONG).show();
		} else if (result == -1) {
			Toast.makeText(register01.this, "注册失败！服务端出现异常！", Toast.LENGTH_LONG).show();
		} else if (result == 0) {
			Toast.makeText(register01.this, "进入验证页面...", Toast.LENGTH_LONG).show();
				// 跳入验证界面

				Intent i = new Intent();
				i.putExtra("ID", status.id);
				// The phone number is read again from the EditText when the reply arrives, not
				// taken from pho.
				i.putExtra("pho", phone.getText().toString());
				i.setClass(this, register02.class);
				startActivity(i);
		} else if(result==666){
			Toast.makeText(register01.this, "服务器连接异常！", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(register01.this, "没有获取到网络的响应！", Toast.LENGTH_LONG).show();
		}
	}

	private void HandleRegister() {
		int phoResult = isPhone();
		// The phone check runs first; the password is validated only when isPhone returns 0.
		if (phoResult==1) {
			Toast.makeText(register01.this, "手机号码格式错误！", Toast.LENGTH_LONG).show();
		} else if (phoResult==2) {
			Toast.makeText(register01.this, "手机号码不能为空！", Toast.LENGTH_LONG).show();
		} else {
			int pwdResult=isPassword();
			if(pwdResult==1){
				Toast.makeText(register01.this, "两次输入的密码不一致，请确认！", Toast.LENGTH_LONG).show();
			}else if(pwdResult==2){
				Toast.makeText(register01.this, "密码不能为空！", Toast.LENGTH_LONG).show();
			}else{
			Register();
			}
		}
	}

	private void Register() {
		// 显示进度条
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		
		progress.setMessage("注册中....");
		progress.show();
		JSONObject jsonObject = new JSONObject();
		try {
			// Request body is {"pho":<phone>,"pwd":<password>}; the confirmation field is not
			// sent.
			jsonObject.put("pho", pho);
			jsonObject.put("pwd", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		httpUtil = new HttpUtils(URL, jsonObject.toString(), this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = httpUtil.goHttp();
				sendMessage(MSG_CREATE_RESULT, result);
			}
		}).start();
	}

	/**
	 * Same length-only rule as login: an empty field gives 2, fewer than 11 characters gives 1,
	 * and anything else gives 0.
	 */
	private int isPhone() {
		if (TextUtils.isEmpty(phone.getText().toString())) {
		     return 2;
		} else if (phone.getText().length() < 11) {
		     return 1;
		} else {
			return 0 ;
		}
	}
	
	private int isPassword(){
		// Either field being empty gives 2 before any comparison; for example "abc" and "abd" give
		// 1, and equal non-empty values give 0.
		if(TextUtils.isEmpty(password.getText().toString())||TextUtils.isEmpty(forpass.getText().toString())){
			return 2;
		}else if(!pwd.equals(forpassword)){
			return 1;
		}else{
			return 0;
		}
	}

	/**
	 * Runs on the worker thread and posts the reply to mHandler, which handles it on the main
	 * thread; the worker thread then ends.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@Override
	public void finish() {
		// Runs for every finish, including the title bar's back button, so each exit plays the
		// slide transition.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
