/*
 * Lets the user search for schools by keyword and choose one as their school. The search button
 * posts the typed text to find_uni on a background thread. mHandler takes the reply on the main
 * thread, parses it with Gson into two parallel lists of names and ids, and calls init to rebuild
 * the list. Tapping a row posts that row's id to set_uni. When mHandler2 gets "0" back, it stores
 * the name in "USER_DATA", sets push tags, closes the open huodongActivity and SheTuanActivity
 * instances, and finishes.
 */
package com.cy.info;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.gx.R;
import com.cy.gx.SheTuanActivity;
import com.cy.gx.SheTuanFragment02;
import com.cy.gx.huodongActivity;
import com.cy.util.HttpUtils;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSchool extends Activity {
	// 标题栏
	private View mEditSchoolTitlebar;
	private ListView mSchoolliListView;
	private Handler mHandler,mHandler2;
	private HttpUtils httpUtils;
	private Button mSearchButton;
	/**
	 * Last search keyword, set by the search click just before getHttpData reads it.
	 */
	private String uni = "";
	private String uniid;
	/**
	 * Set to false only when a reply is exactly "-1"; then the list shows a single not-found row
	 * and row clicks are ignored.
	 */
	private Boolean sign = true;
	private EditText mSearchEdittext;
	private SimpleAdapter mSimAdapter;
	private List<Map<String, Object>> mSchoolData;
	/**
	 * Parallel to mSchoolId: index i of both lists describes the same school and the same list
	 * row, because getData builds rows in this order.
	 */
	private List<String> mSchoolDataStrings;
	private List<String> mSchoolId;
	private ImageView mBack;
	private TextView mTitleTextView;
	//用户选中的学校ID
	private String UNIID = null;
	private SharedPreferences mySharedPreferences;
	private SharedPreferencesUtils sharedPreferencesUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pro);
		initView();
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uni = mSearchEdittext.getText().toString();
				getHttpData();
			}
		});
		mSchoolDataStrings = new ArrayList<String>();
		mSchoolId = new ArrayList<String>();
		mEditSchoolTitlebar = findViewById(R.id.edit_pro_title_bar);
		mBack = (ImageView) mEditSchoolTitlebar.findViewById(R.id.top_back);
		mTitleTextView = (TextView) mEditSchoolTitlebar
				.findViewById(R.id.bar_title);
		setBar();
		
		//根据返回特定字符串来区别服务器返回的数据，“-1”代表没找到你要的学校，其他则是找到的
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Reset on every reply, so an earlier "-1" does not leave picking disabled after a
				// later successful search.
				sign = true;
				String relString = (String) msg.obj;
				// The server or network error texts; the previous results stay listed because sign
				// stays true.
				if(relString.equals("{ \"rel\" : 666 }")){
					Toast.makeText(EditSchool.this, "服务器网络异常！", 1000).show();
				}else if(relString.equals("{ \"rel\" : 408 }")){
					Toast.makeText(EditSchool.this, "网络异常", 1000).show();
				}else if (!relString.equals("-1")) {
					Bead bead = new Bead();
					Gson gson = new Gson();
					// The reply must be a JSON array of objects with uni and uniid keys; Gson
					// fills Bead's private fields by name.
					List<Bead> beads = gson.fromJson(relString,
							new TypeToken<List<Bead>>() {
							}.getType());
					// The lists are cleared only for a parsed result, so after an error reply the
					// old rows stay and still map to the right ids.
					mSchoolDataStrings.clear();
					mSchoolId.clear();
					for (int i = 0; i < beads.size(); i++) {

						bead = beads.get(i);
						mSchoolDataStrings.add(bead.getUni());
						mSchoolId.add(bead.getUniid());
					}
				} else {
					sign = false;
				}
				// Runs for every reply, error replies included, so the list is always rebuilt from
				// the current lists and sign.
				init();
			}
		};
		
		//handler发送上传后服务器回应
		mHandler2 = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				//判断是否回应成功
				if(((String)msg.obj).equals("0")){
					mySharedPreferences = getApplication().getSharedPreferences("USER_DATA", MODE_PRIVATE);
					sharedPreferencesUtils = new SharedPreferencesUtils(mySharedPreferences,"");
					// EditPersonInfo.SchoolString was set to the chosen name by sendUni before the
					// request went out.
					sharedPreferencesUtils.insertFlag("school", EditPersonInfo.SchoolString);
					List<String> tags = PushUtils.getTagsList(UNIID);
					PushManager.setTags(getApplicationContext(), tags);
					//关闭相关页面
					if(huodongActivity.huodong != null){
				    	  huodongActivity.huodong.finish();
				       }
					if(SheTuanActivity.shetuan != null){
						SheTuanActivity.shetuan.finish();
						// The flag is raised only when a SheTuanActivity instance was open and has
						// just been closed.
						SheTuanFragment02.updataFlag = true;
				       }
					finish();
				}else{
					Toast.makeText(EditSchool.this, "设置失败，请重新设置", Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	// 初始化控件
	private void initView() {
		mSearchButton = (Button) findViewById(R.id.search_button);
		mSearchEdittext = (EditText) findViewById(R.id.search_edittext);
	}

	/**
	 * Called after each search reply; it replaces the adapter and click listener with fresh ones
	 * built from getData.
	 */
	private void init() {
		mSchoolliListView = (ListView) findViewById(R.id.edit_pro_listview);
		mSimAdapter = new SimpleAdapter(this, getData(),
				R.layout.edit_pro_item, new String[] { "schoolText" },
				new int[] { R.id.pro_textview });
		mSchoolliListView.setAdapter(mSimAdapter);
		mSchoolliListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只有找到的学校可选，“找不到”那一行不可设置
				if (sign) {
					sendUni(position);
				}
			}
		});
	}
	
		//发送用户选择的学校信息，由mHandler2判断服务器返回。
		private void sendUni(int position) {
			JSONObject jsonObject = new JSONObject();
			UNIID = mSchoolId.get(position);
			EditPersonInfo.SchoolString = mSchoolDataStrings.get(position);
			try {
				jsonObject.put("uniid", UNIID);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			httpUtils = new HttpUtils("index.php/Home/Index/set_uni",
					jsonObject.toString(), EditSchool.this);
			// The request runs off the main thread. mHandler2 was created on the main thread in
			// onCreate, so its handleMessage runs there.
			new Thread() {
				public void run() {
					String result = httpUtils.goHttp();
					Message m = Message.obtain();
					m.obj = result;
					mHandler2.sendMessage(m);
				};
			}.start();
		}
	
	private void setBar() {
		mTitleTextView.setText("学校");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 根据用户填写的学校关键字搜索数据
	private void getHttpData() {

		// Sends a body such as {"uni":"keyword"}; an empty keyword is sent as-is.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("uni", uni);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		httpUtils = new HttpUtils("index.php/Home/Index/find_uni",
				jsonObject.toString(), EditSchool.this);
		new Thread() {
			public void run() {
				String result = httpUtils.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler.sendMessage(m);
			};
		}.start();
	}

	/**
	 * Builds one map per row under the key "schoolText", matching the from-array in init. Two
	 * results give two rows; after "-1" there is one row with the not-found text.
	 */
	private List<? extends Map<String, ?>> getData() {

		mSchoolData = new ArrayList<Map<String, Object>>();
		mSchoolData.clear();
		if (!sign) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("schoolText", "抱歉，找不到你要的学校");
			mSchoolData.add(map);
		} else {
			for (int i = 0; i < mSchoolDataStrings.size(); i = i + 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("schoolText", mSchoolDataStrings.get(i));
				mSchoolData.add(map);
			}
		}
		return mSchoolData;
	}

	/**
	 * One element of the find_uni reply; Gson maps the JSON keys uni and uniid onto the fields of
	 * the same names.
	 */
	private class Bead {
		private String uni;
		private String uniid;

		public String getUni() {
			return uni;
		}

		public void setUni(String uni) {
			this.uni = uni;
		}

		public String getUniid() {
			return uniid;
		}

		private int rel;

		public int getRel() {
			return rel;
		}

		public void setUniid(String uniid) {
			this.uniid = uniid;
		}
	}
}
