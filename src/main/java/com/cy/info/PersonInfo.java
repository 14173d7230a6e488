/*
 * Shows another user's profile and can open a private chat with them. onCreate reads "user_org_id"
 * from the intent, defaulting to 0. It posts that id to get_des_info on a background thread, and
 * mHandler3 takes the reply on the main thread. Any reply other than the error texts, empty, or
 * "-1" is kept in jsonString. setViewData then parses it into personBead and fills the views. The
 * send button starts a chat only once bead is set and a chat token is stored.
 */
package com.cy.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.gx.R;
import com.cy.util.HttpUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends Activity{
	private TextView nameTextView,schoolTextView,majorTextView,aihaoTextView,homeTextView;
	private ImageView mheadImageView,mSexImageView,mBackImageView;
	private HttpUtils httpUtils3;
	private Handler mHandler3,mHandler2;
	private TextView sendTextView;
	/**
	 * Stays null until a profile reply has been parsed; while it is null the send button does
	 * nothing.
	 */
	personBead bead = null;
	private int userOrgId;
	private String jsonString = "";
	SharedPreferencesUtils sharedPreferencesUtils2;
	SharedPreferences mySharedPreferences2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.for_look_person);
		initView();
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so this screen closes with the given exit animation.
				PersonInfo.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				
			}
		});
		sendTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mySharedPreferences2 = PersonInfo.this.getSharedPreferences("CHAT_DATA", MODE_PRIVATE);
				sharedPreferencesUtils2 = new SharedPreferencesUtils(mySharedPreferences2);
				sharedPreferencesUtils2.setmKey("TOKEY");
				//判断是否是登陆状态
				if(!sharedPreferencesUtils2.readData().equals("") && bead != null){
				// The chat target id is the numeric user_org_id turned into a string, and the
				// title is the loaded user name.
				RongIM.getInstance().startPrivateChat(
						PersonInfo.this,"" + userOrgId,bead.getUser_name());
				}
			}
		});
		mHandler3 = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				System.out.println(msg.obj);
				if(msg.obj.equals("{ \"rel\" : 408 }")){
					Toast.makeText(PersonInfo.this, "网络连接失败", Toast.LENGTH_LONG).show();
				}else if(msg.obj.equals("{ \"rel\" : 666 }")){
					Toast.makeText(PersonInfo.this, "服务器异常", Toast.LENGTH_LONG).show();
				}else if(!msg.obj.equals("")){
					if(msg.obj.equals("-1")){
						Toast.makeText(PersonInfo.this, "服务器异常", Toast.LENGTH_LONG).show();
					}else{
						jsonString = (String)msg.obj;
						setViewData();
					}
				}
			}
		};
		updata();
	}
	private void updata() {
		userOrgId = getIntent().getIntExtra("user_org_id", 0);
		getHttpData();
	}
	/**
	 * Gson maps JSON keys such as user_name and user_sex onto personBead fields of the same names.
	 * The new instance created first is replaced by the parsed one.
	 */
	private void setViewData() {
		Gson gson = new Gson();
		bead = new personBead();
		bead = gson.fromJson(jsonString,personBead.class);
		// The portrait loads asynchronously into the head view, and only when user_por is
		// non-empty.
		if(!bead.getUser_por().equals("")){
			new roundCacheImageAsyncTask(mheadImageView, PersonInfo.this).execute(""+bead.getUser_por());}
		
		// Only the exact value 男 shows the male icon; any other value shows the fmale drawable.
		if(bead.getUser_sex().equals("男")){
			mSexImageView.setImageResource(R.drawable.male);
		}else{
			mSexImageView.setImageResource(R.drawable.fmale);
		}
		nameTextView.setText(bead.getUser_name());
		schoolTextView.setText(bead.getUser_uni());
		majorTextView.setText(bead.getUser_major());
		aihaoTextView.setText(bead.getUser_aihao());
		homeTextView.setText(bead.getUser_city());
	}
	private void getHttpData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The id goes out as a JSON number, e.g. {"user_org_id":0} when the intent had no
			// extra.
			jsonObject.put("user_org_id", userOrgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		httpUtils3 = new HttpUtils("index.php/Home/Index/get_des_info",
				jsonObject.toString(), PersonInfo.this);
		new Thread() {
			public void run() {
				String result = httpUtils3.goHttp();
				System.out.println(result);
				Message m = Message.obtain();
				m.obj = result;
				mHandler3.sendMessage(m);
			};
		}.start();
	}
/**
 * Holds the get_des_info reply; Gson fills the private fields by reflection, so the field names
 * must match the JSON keys.
 */
private class personBead{
	private String user_name;
	private String user_aihao;
	private String user_por;
	private String user_sex;
	private String user_major;
	private String user_uni;
	private String user_city;
	private String user_token;
	public String getUser_token() {
		return user_token;
	}
	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_aihao() {
		return user_aihao;
	}
	public void setUser_aihao(String user_aihao) {
		this.user_aihao = user_aihao;
	}
	public String getUser_por() {
		return user_por;
	}
	public void setUser_por(String user_por) {
		this.user_por = user_por;
	}
	public String getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_major() {
		return user_major;
	}
	public void setUser_major(String user_major) {
		this.user_major = user_major;
	}
	public String getUser_uni() {
		return user_uni;
	}
	public void setUser_uni(String user_uni) {
		this.user_uni = user_uni;
	}
	public String getUser_city() {
		return user_city;
	}
	public void setUser_city(String user_city) {
		this.user_city = user_city;
	}
}
	/**
	 * Must run before onCreate registers its click listeners, since those listeners are attached
	 * to the views looked up here.
	 */
	private void initView() {
		mHandler2 = new Handler();
		mBackImageView = (ImageView)findViewById(R.id.look_back);
		mheadImageView = (ImageView)findViewById(R.id.for_look_person_head_imageview);
		mSexImageView = (ImageView)findViewById(R.id.for_look_person_sex_imageview);
		nameTextView = (TextView)findViewById(R.id.for_look_person_name_textview);
		schoolTextView = (TextView)findViewById(R.id.for_look_person_school_textview);
		majorTextView = (TextView)findViewById(R.id.for_look_person_major_textview);
		aihaoTextView = (TextView)findViewById(R.id.for_look_person_aihao_textview);
		homeTextView = (TextView)findViewById(R.id.for_look_person_home_textview);
		sendTextView = (TextView)findViewById(R.id.for_look_person_send);
		
	}
}
