/*
 * Signs a user in, either automatically from a stored session flag or by phone number and
 * password, and then registers the device's push tags. In onCreate, a 100 ms timer either checks
 * the saved session through is_Login or stops push and clears the USER_DATA store. A manual login
 * goes through HandleLogin, then Login. Both requests run on a worker thread and post their reply
 * string to mHandler, which opens the next screen or shows a toast. setTags sends the stored
 * channel ID in a second request whose reply goes to mHandler1, which passes the returned tags to
 * the push manager.
 */
package com.cy.logandreg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;
import com.cy.gx.SheTuanFragment02;
import com.cy.gx.huodongActivity;
import com.cy.util.HttpUtils;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class login extends Activity {
	/**
	 * Message code that sendMessage uses and mHandler checks for replies to both the session check
	 * and the manual login.
	 */
	public static final int MSG_CREATE_RESULT = 1;
	private ImageView login_2, register;
	private TextView forgetpwd;
	private EditText editText_user, editText_password;
	private HttpUtils httpUtil, httpUtil_getTags;
	private Handler mHandler,mHandler1;
	/**
	 * Holds the last login reply that mHandler parsed when it was neither "0" nor "-1".
	 */
	private Status status;
	private ProgressDialog progress;
	/**
	 * Relative endpoint paths handed to HttpUtils for the login, the session check and the tag
	 * fetch.
	 */
	private String URL = "index.php/Home/User/login", isLogin_URL = "index.php/Home/index/is_login", getTags_URL="index.php/Home/index/get_tagid";
	public String rel = "";
	private String mUserString, mPasswordString, relString = "";
	/**
	 * Set after a progress dialog is shown and cleared when mHandler dismisses it, so the dialog
	 * is dismissed only once per request.
	 */
	private boolean Flag_progress = false;
	/**
	 * Stays null until a channel ID is found in CONFIG_DATA; org.json's put with a null value
	 * stores no key, so the tag request can be an empty object.
	 */
	private String channelId = null;
	/**
	 * CONFIG_DATA holds the "cookie" flag and the channel ID; USER_DATA is wiped when no session
	 * flag is set.
	 */
	private SharedPreferences mySharedPreferences,mySharedPreferences2;
	private SharedPreferencesUtils sharedPreferencesUtils,sharedPreferencesUtils2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);
		mySharedPreferences = getSharedPreferences("CONFIG_DATA",
				Activity.MODE_PRIVATE);
		sharedPreferencesUtils = new SharedPreferencesUtils(mySharedPreferences,
				"");
		mySharedPreferences2 = getSharedPreferences("USER_DATA",
				Activity.MODE_PRIVATE);
		sharedPreferencesUtils2 = new SharedPreferencesUtils(mySharedPreferences2,
				"");
		// 开始自动登录，如果自动登录成功，则跳转到huodongActivity，如果失败，则停止pushService，留在login；
		new CountDownTimer(100,100) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// onTick does nothing; onFinish runs once on the main thread about 100 ms after
				// onCreate and picks auto-login only when the "cookie" flag is set.
				if (sharedPreferencesUtils.checkFlag("cookie")) {
					is_Login();
				} else {
					PushManager.listTags(getApplicationContext());
					PushManager.stopWork(getApplicationContext());
					sharedPreferencesUtils2.clearAll();
					SheTuanFragment02.updataFlag=true;
				}
			}

		}.start();

		initView();

		// Bound to the main looper so the dialog, toasts and activity starts run on the UI thread,
		// even though sendMessage is called from worker threads.
		mHandler = new Handler(getBaseContext().getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CREATE_RESULT:
					if (Flag_progress) {
						progress.dismiss();
						Flag_progress = false;
					}
					// "0" means the stored session is still valid, "-1" means it is not, and any
					// other reply is parsed as a JSON object carrying a rel code.
					relString = (String) msg.obj;
					if (relString.equals("0")) {
						Intent i = new Intent(login.this,
								huodongActivity.class);
						startActivity(i);
						PushManager.startWork(getApplicationContext(),
								0,
								PushUtils.getMetaValue(login.this, "api_key"));
						// Called only after push work has been started, so the tags are sent once
						// push is running.
						setTags();
						finish();
					}else if(relString.equals("-1")){
						// Clearing the flag means the next launch takes the no-session branch
						// instead of calling is_Login again.
						sharedPreferencesUtils.clearFlag("cookie");
						PushManager.stopWork(getApplicationContext());
						PushManager.listTags(getApplicationContext());
					} else {
						Gson gson = new Gson();
						// Gson fills the private rel field; for example {"rel":2} gives
						// loginResult(2) and the user-not-found toast.
						status = gson.fromJson(relString, Status.class);
						loginResult(status.rel);
					}
					break;
				}
			}
		};
		
		
		
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so toasts are allowed here.
		mHandler1=new Handler(){
			public void handleMessage(Message msg){
				String relString =(String) msg.obj;
				// These are exact string matches, so a rel 666 or 408 reply must match this
				// spacing to get these toasts; otherwise it falls through to the tag-list parse.
				if(relString.equals("{ \"rel\" : 666 }")){
					Toast.makeText(login.this,"服务器网络异常！",1000).show();
				}else if(relString.equals("{ \"rel\" : 408 }")){
					Toast.makeText(login.this,"网络异常",1000).show();
				}else if(relString.equals("-1")){
					// A "-1" reply schedules setTags again after 2 seconds, so it keeps retrying
					// for as long as the server answers "-1".
					new CountDownTimer(2000,2000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							
						}
						
						@Override
						public void onFinish() {
							setTags();
						}
					}.start();
				}else if(relString.equals("0")){
					
				}else {
					System.out.println(relString);
					Gson gson = new Gson();
					// Any other reply is read as an array of tag objects; for example
					// [{"tag":"a"},{"tag":"b"}] becomes ["a","b"] and replaces the device's push
					// tags.
					List<Tags> beads = gson.fromJson(relString,
							new TypeToken<List<Tags>>() {
							}.getType());
					// 构建标签列表
					List<String> tags = new ArrayList<String>();
	                for(int i=0;i<beads.size();i++){
	                	tags.add(beads.get(i).getTag());
	                }
					PushManager.setTags(getApplicationContext(),tags);
				}
			}
		};
	}

	/**
	 * Back opens the home screen instead of closing this activity; every key returns false without
	 * calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 按下的如果是BACK
		{
			Intent i = new Intent(Intent.ACTION_MAIN); // 回到系统桌面

			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
		return false;
	}

	private void initView() {
		login_2 = (ImageView) findViewById(R.id.login);
		register = (ImageView) findViewById(R.id.register);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		editText_user = (EditText) findViewById(R.id.user);
		editText_password = (EditText) findViewById(R.id.password);

		login_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The inputs are copied into fields here because Login reads them later, when it
				// builds the request.
				mUserString = editText_user.getText().toString();
				mPasswordString = editText_password.getText().toString();
				HandleLogin();
			}
		});

		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(login.this, register01.class);
				startActivity(i);
			}
		});

		forgetpwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(login.this, forgetpwd01.class);
				startActivity(i);
			}
		});
	}

	private void HandleLogin() {
		// isPhone returns 2 for empty, 1 for too short and 0 otherwise; the password is checked
		// only after the phone passes.
		int phoResult = isPhone();
		if (phoResult == 2) {
			Toast.makeText(login.this, "用户名不能为空！", Toast.LENGTH_LONG).show();
		} else if (phoResult == 1) {
			Toast.makeText(login.this, "用户名格式错误！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(editText_password.getText().toString())) {
			Toast.makeText(login.this, "密码不能为空！", Toast.LENGTH_LONG).show();
		} else {
			Login();
		}
	}

	private void is_Login() {
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		progress.setMessage("自动登录中....");
		progress.show();
		Flag_progress = true;
		// The session check sends an empty body.
		httpUtil = new HttpUtils(isLogin_URL, "", this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = httpUtil.goHttp();
				sendMessage(MSG_CREATE_RESULT, result);
			}
		}).start();
	}

	private void Login() {
		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		progress.setMessage("登录中....");
		progress.show();
		Flag_progress = true;
		JSONObject jsonObject = new JSONObject();
		try {
			// Request body is {"pho":<phone>,"pwd":<password>}.
			jsonObject.put("pho", mUserString);
			jsonObject.put("pwd", mPasswordString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// httpUtil is a shared field, so a later request replaces the object that the worker
		// thread reads.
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
	 * Checks only the length: "1380013800" (10 chars) gives 1, while any input of 11 or more
	 * characters, letters included, gives 0.
	 */
	private int isPhone() {
		if (TextUtils.isEmpty(editText_user.getText().toString())) {
			return 2;
		} else if (editText_user.getText().length() < 11) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Maps the server's rel code: 0 starts push, sends tags and opens PersonActivity; 1, -1, 2, 3
	 * and 666 have their own toasts; any other value, such as 408, shows the network toast.
	 */
	private void loginResult(int result) {
		if (result == 0) {
			Toast.makeText(login.this, "登录成功！", Toast.LENGTH_LONG).show();
			PushManager.startWork(getApplicationContext(),
					0,
					PushUtils.getMetaValue(login.this, "api_key"));
			setTags();
			// 跳转到个人中心
			Intent i = new Intent(login.this, PersonActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.danchu_in, R.anim.danchu_out);
			finish();
		} else if (result == 1) {
			Toast.makeText(login.this, "密码错误！", Toast.LENGTH_LONG).show();
		} else if (result == -1) {
			Toast.makeText(login.this, "未知异常！", Toast.LENGTH_LONG).show();
		} else if (result == 2) {
			Toast.makeText(login.this, "该用户不存在！", Toast.LENGTH_LONG).show();
		} else if (result == 3) {
			Toast.makeText(login.this, "账号状态异常！", Toast.LENGTH_LONG).show();
		} else if (result == 666) {
			Toast.makeText(login.this, "服务器连接异常！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(login.this, "网络异常！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs on the calling worker thread and posts the reply to mHandler, which is bound to the
	 * main looper; the worker thread then ends.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void setTags() {
		// 获取设备唯一ID
		JSONObject jsonObject = new JSONObject();
		// Uses the channel ID saved in CONFIG_DATA when one exists; otherwise channelId keeps its
		// current value.
		if (sharedPreferencesUtils.checkChannelId()) {
			channelId = sharedPreferencesUtils.getChannelID();
		}
		try {
			jsonObject.put("channelId", channelId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtil_getTags = new HttpUtils(getTags_URL, jsonObject.toString(), this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is posted with what left at 0; mHandler1 ignores what and looks only
				// at the string.
				String result = httpUtil_getTags.goHttp();
				Message m=Message.obtain();
				m.obj=result;
				mHandler1.sendMessage(m);
			}
		}).start();
	}
	/**
	 * Non-static inner classes that Gson fills by reflection; Status reads rel and Tags reads tag
	 * from each array element.
	 */
	public class Status {
		private int rel;
	}
	
	public class Tags{
		private String tag;
		public String getTag(){
			return tag;
		}
	}
}
