package com.cy.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.bead.UserInfo;
import com.cy.gx.PersonActivity;
import com.cy.gx.R;
import com.cy.util.HttpUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own profile: loaded from get_user_info, saved with set_user_info. The school is
 * chosen in EditSchool, which leaves its name in SchoolString.
 */
public class EditPersonInfo extends Activity implements View.OnClickListener {
	public static final int MSG_GET = 1;
	public static final int MSG_SET = 2;
	public static String SchoolString = "";
	private ImageView mPor;
	private EditText mName, mMajor, mBrief;
	private RadioButton mMale, mFemale;
	private TextView mSchool, mPhone;
	private Button mSave;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_person_info);
		SchoolString = "";
		mPor = (ImageView) findViewById(R.id.edit_info_por);
		mName = (EditText) findViewById(R.id.edit_info_name);
		mMale = (RadioButton) findViewById(R.id.edit_info_male);
		mFemale = (RadioButton) findViewById(R.id.edit_info_female);
		mMajor = (EditText) findViewById(R.id.edit_info_major);
		mBrief = (EditText) findViewById(R.id.edit_info_brief);
		mSchool = (TextView) findViewById(R.id.edit_info_school);
		mPhone = (TextView) findViewById(R.id.edit_info_pho);
		mSave = (Button) findViewById(R.id.edit_info_save);
		View bar = findViewById(R.id.edit_info_title_bar);
		((TextView) bar.findViewById(R.id.bar_title)).setText("编辑资料");
		bar.findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.edit_info_school_row).setOnClickListener(this);
		mSave.setOnClickListener(this);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(EditPersonInfo.this, "服务器网络异常！", 1000).show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(EditPersonInfo.this, "网络异常", 1000).show();
				} else if (relString.equals("-1")) {
					Toast.makeText(EditPersonInfo.this, msg.what == MSG_GET ? "获取服务器数据失败" : "保存失败，请重新保存", 1000).show();
				} else if (msg.what == MSG_GET) {
					setViewData(new Gson().fromJson(relString, UserInfo.class));
				} else if (relString.equals("0")) {
					new SharedPreferencesUtils(getSharedPreferences("USER_DATA", MODE_PRIVATE), "")
							.insertFlag("name", mName.getText().toString());
					// The person screen asks the server again when it comes back.
					PersonActivity.isUpData = true;
					Toast.makeText(EditPersonInfo.this, "保存成功！", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		};
		new HttpUtils("index.php/Home/Index/get_user_info", "", this).goHttp(mHandler, MSG_GET);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSchool.setText(SchoolString);
	}

	private void setViewData(UserInfo info) {
		if (!TextUtils.isEmpty(info.getUser_por())) {
			new roundCacheImageAsyncTask(mPor, this).execute(getString(R.string.URL) + info.getUser_por());
		}
		mName.setText(info.getUser_name());
		mMale.setChecked("男".equals(info.getSex()));
		mFemale.setChecked("女".equals(info.getSex()));
		mMajor.setText(info.getMajor());
		mBrief.setText(info.getBrief());
		mPhone.setText(info.getUser_pho());
		SchoolString = info.getuni() == null ? "" : info.getuni();
		mSchool.setText(SchoolString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.edit_info_school_row:
			startActivity(new Intent(this, EditSchool.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case R.id.edit_info_save:
			if (TextUtils.isEmpty(mName.getText().toString())) {
				Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_LONG).show();
				break;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_name", mName.getText().toString());
				jsonObject.put("sex", mMale.isChecked() ? "男" : mFemale.isChecked() ? "女" : "");
				jsonObject.put("major", mMajor.getText().toString());
				jsonObject.put("brief", mBrief.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new HttpUtils("index.php/Home/Index/set_user_info", jsonObject.toString(), this)
					.goHttp(mHandler, MSG_SET);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
