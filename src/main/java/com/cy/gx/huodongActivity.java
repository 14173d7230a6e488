/*
 * Runs the main activities screen: a two-page ViewPager with huodongFragment01 and
 * huodongFragment02, a bottom tab bar that starts other activities, and a message icon that turns
 * red when there is something unread. onCreate wires the views, registers a "change_message_UI"
 * receiver and then requests a chat token on a worker thread. mHandler stores the token in the
 * "CHAT_DATA" preferences and connects RongIM with it. The icon is re-evaluated on create, on
 * resume and on each broadcast. Pressing back twice within 2000 ms sends the user to the home
 * screen instead of finishing.
 */
package com.cy.gx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cy.util.HttpUtils;
import com.cy.util.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class huodongActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView img_huodong;
	
	private ImageView img_shetuan;
	private ImageView img_find;
	private ImageView img_person;
	private LinearLayout tab_huodong;
	private LinearLayout tab_shetuan;
	private LinearLayout tab_find;
	private LinearLayout tab_person;
	private ImageView xiaonei;
	private ImageView xiaowai;
	private ImageView message;
	private ImageView menu;
	private HttpUtils httpUtils;
	private Handler mHandler;
	SharedPreferencesUtils sharedPreferencesUtils;
	SharedPreferencesUtils sharedPreferencesUtils2;
	SharedPreferences mySharedPreferences;
	SharedPreferences mySharedPreferences2;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	// 用于放置fragment
	private List<Fragment> mFragments;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live instance while it
	 * exists.
	 */
	public static huodongActivity huodong = null;

	MyReceiver updateUI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_huodong);
		huodong = this;
		// initView must run before updataUI, which reads sharedPreferencesUtils and message as set
		// up there.
		initView();
		initEvent();
		updataUI();
		// Assigned before getToken starts its thread, because that thread sends its reply to this
		// handler.
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Only these three exact strings count as errors; any other reply is taken to be
				// the token.
				if(msg.obj.equals("{ \"rel\" : 408 }") ){
					Toast.makeText(huodongActivity.this,"网络连接失败", Toast.LENGTH_LONG).show();
				}else if(msg.obj.equals("{ \"rel\" : 666 }")){
					Toast.makeText(huodongActivity.this,"服务器异常", Toast.LENGTH_LONG).show();
				}else if(msg.obj.equals("-1")){
					Toast.makeText(huodongActivity.this,"服务器异常", Toast.LENGTH_LONG).show();
				}else{
					mySharedPreferences2 = getSharedPreferences("CHAT_DATA",Context.MODE_PRIVATE);
					// Saves the token under key "TOKEY" in the private "CHAT_DATA" preferences.
					sharedPreferencesUtils2 = new SharedPreferencesUtils("TOKEY",msg.obj.toString(),mySharedPreferences2);
					sharedPreferencesUtils2.insertData();
																
					try {
						// On success, RongCloudEvent is initialised with this activity and its
						// other listener is set. onError does nothing, so a failed connect is
						// silent.
						RongIM.connect(msg.obj.toString(), new RongIMClient.ConnectCallback(){

							@Override
							public void onSuccess(String userId) {
								RongCloudEvent.init(huodongActivity.this);
								RongCloudEvent.getInstance().setOtherListener();
							}

							@Override
							public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
				
								
							}
							
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				
				}
			}
			
		};
		getToken();
	}

	protected void onResume() {
		super.onResume();
		updataUI();
	}

	/**
	 * super.onKeyDown is never called, so the Activity's own handling is skipped for every key,
	 * and false is returned for all of them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Static, so it is shared by all instances; it is true for 2000 ms after the first back press.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			// The Timer resets the flag on its own thread. For example, presses at 0 s and 1.5 s
			// go home, but presses at 0 s and 2.5 s show the toast twice.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Opens the home screen as a new task, which leaves this activity running in the
			// background rather than finishing it.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}
private void initEvent() {
		xiaonei.setOnClickListener(this);
		xiaowai.setOnClickListener(this);
		message.setOnClickListener(this);
		menu.setOnClickListener(this);
		tab_huodong.setOnClickListener(this);
		tab_shetuan.setOnClickListener(this);
		tab_find.setOnClickListener(this);
		tab_person.setOnClickListener(this);
		img_huodong.setOnClickListener(this);
		img_shetuan.setOnClickListener(this);
		img_find.setOnClickListener(this);
		img_person.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reads getCurrentItem rather than position. Page 0 highlights xiaonei and page 1
				// highlights xiaowai; other pages change nothing.
				int now = mViewPager.getCurrentItem();
				switch (now) {
				case 0:
					xiaonei.setImageDrawable(getResources().getDrawable(
							R.drawable.xiaonei_pressed));
					xiaowai.setImageDrawable(getResources().getDrawable(
							R.drawable.xiaowai_normal));
					break;
				case 1:
					xiaonei.setImageDrawable(getResources().getDrawable(
							R.drawable.xiaonei_normal));
					xiaowai.setImageDrawable(getResources().getDrawable(
							R.drawable.xiaowai_pressed));
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

	}

	/*********获取TOKEN******************/
	private void getToken(){
			// The second argument to HttpUtils is "1" for this request, unlike the empty one used
			// for the club list.
			httpUtils = new HttpUtils("index.php/Home/Index/get_msg_token","1", this);
			new Thread() {
				public void run() {
					String result = httpUtils.goHttp();
					android.os.Message m = android.os.Message.obtain();
					m.obj = result;
					mHandler.sendMessage(m);
				}
			}.start();
	}
	private void initView(){
		mViewPager = (ViewPager) findViewById(R.id.huodong_viewpager);
		xiaonei = (ImageView) findViewById(R.id.xiaonei_btn);
		xiaowai = (ImageView) findViewById(R.id.xiaowai_btn);
		message = (ImageView) findViewById(R.id.message);
		menu = (ImageView) findViewById(R.id.menu);
		mySharedPreferences = getSharedPreferences("MESSAGE_DATA", Context.MODE_PRIVATE);
		sharedPreferencesUtils = new SharedPreferencesUtils(mySharedPreferences);
		// Same icon rule as updataUI, without the RongCloudEvent message count.
		if (sharedPreferencesUtils.checkFlag("message") || sharedPreferencesUtils.checkFlag("message_act")) {
			message.setImageDrawable(getResources().getDrawable(	R.drawable.message_red));
		}else{
			message.setImageDrawable(getResources().getDrawable(R.drawable.message));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("change_message_UI");
		updateUI = new MyReceiver();
		// Unregistered in onDestroy.
		registerReceiver(updateUI, filter);

		tab_huodong = (LinearLayout) findViewById(R.id.main_tab_huodong);
		tab_shetuan = (LinearLayout) findViewById(R.id.main_tab_shetuan);
		tab_find = (LinearLayout) findViewById(R.id.main_tab_find);
		tab_person = (LinearLayout) findViewById(R.id.main_tab_person);
		img_huodong = (ImageView) findViewById(R.id.main_tab_huodong_img);
		img_shetuan = (ImageView) findViewById(R.id.main_tab_shetuan_img);
		img_find = (ImageView) findViewById(R.id.main_tab_find_img);
		img_person = (ImageView) findViewById(R.id.main_tab_person_img);

		
		mFragments = new ArrayList<Fragment>();

		// 初始化fragment
		Fragment mTab01 = new huodongFragment01();
		Fragment mTab02 = new huodongFragment02();
		mFragments.add(mTab01);
		mFragments.add(mTab02);

		// Asks the ViewPager's parent not to intercept touch events.
		mViewPager.getParent().requestDisallowInterceptTouchEvent(
				true);
		mAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab and its image share one case. The three tabs clear the HttpUtils client before
		// starting their activity, while message and menu do not.
		case R.id.main_tab_shetuan:
		case R.id.main_tab_shetuan_img:
			Intent intent1 = new Intent(this, SheTuanActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(intent1);
			break;

		case R.id.main_tab_find:
		case R.id.main_tab_find_img:
			Intent find = new Intent(this, FindActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(find);
			break;
		case R.id.main_tab_person:
		case R.id.main_tab_person_img:
			Intent i = new Intent(this, PersonActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(i);
			break;
		case R.id.message:
			message.setImageDrawable(getResources().getDrawable(
					R.drawable.message));
			// This local variable named message hides the message ImageView field within this
			// case.
			Intent message = new Intent(this, Message.class);
			startActivity(message);
			break;
		case R.id.xiaonei_btn:
			mViewPager.setCurrentItem(0);
			xiaonei.setImageDrawable(getResources().getDrawable(
					R.drawable.xiaonei_pressed));
			xiaowai.setImageDrawable(getResources().getDrawable(
					R.drawable.xiaowai_normal));
			break;
		case R.id.xiaowai_btn:
			mViewPager.setCurrentItem(1);
			xiaonei.setImageDrawable(getResources().getDrawable(
					R.drawable.xiaonei_normal));
			xiaowai.setImageDrawable(getResources().getDrawable(
					R.drawable.xiaowai_pressed));
			break;
		case R.id.menu:
			Intent love = new Intent(this, ActLove.class);
			startActivity(love);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateUI);
		// Both fragment receivers must be registered by now, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(huodongFragment01.updateUI);
		unregisterReceiver(huodongFragment02.updateUI);
		huodong = null;
	}

	/**
	 * The icon is red if the "message" or "message_act" flag is set. Otherwise it is red when
	 * RongCloudEvent.getMessageCount() is above zero, so a count of 3 with both flags clear still
	 * shows red.
	 */
	public void updataUI() {
		if (sharedPreferencesUtils.checkFlag("message") || sharedPreferencesUtils.checkFlag("message_act")) {
			message.setImageDrawable(getResources().getDrawable(
					R.drawable.message_red));
		} else {
			message.setImageDrawable(getResources().getDrawable(R.drawable.message));
			if(RongCloudEvent.getMessageCount() > 0){
				message.setImageDrawable(getResources().getDrawable(R.drawable.message_red));

			}

		}
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	/**
	 * Refreshes the message icon for each "change_message_UI" broadcast.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updataUI();
		}

	}


	
}
