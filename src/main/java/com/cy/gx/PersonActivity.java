/*
 * Shows the profile tab: the cached avatar, name and level from the "USER_DATA" preferences appear
 * at once, then background threads fetch fresh profile data and a chat token. Each thread posts
 * its raw reply to its own Handler on the main thread. The profile reply is parsed with Gson into
 * Bead, and changed fields are written back to preferences and views. The token is saved in
 * "CHAT_DATA" under "TOKEY" and used to connect RongIM, which then starts RongCloudEvent. Tab
 * clicks open another tab activity and finish this one, and the back key needs two presses within
 * two seconds to go to the home screen.
 */
package com.cy.gx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.info.EditPersonInfo;
import com.cy.info.EditSchool;
import com.cy.info.PersonSet;
import com.cy.util.HttpUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Timer;
import java.util.TimerTask;

public class PersonActivity extends Activity implements View.OnClickListener{

	private ImageView huodong_pic;
	private ImageView shetuan_pic;
	private ImageView find_pic;
	private ImageView person_pic;
	private ImageView person_por;
	private TextView person_name;
	private TextView person_level;
	private RelativeLayout friend;
	private RelativeLayout college_friend;
	private RelativeLayout change_college;
	private RelativeLayout set;
	private LinearLayout summary;
	private LinearLayout huodong;
	private LinearLayout shetuan;
	private LinearLayout find;
	private LinearLayout person;
	private HttpUtils httpUtils;
	/**
	 * Relative path of the profile request that getData sends through HttpUtils.
	 */
	private String URL="index.php/home/index/get_myinfo";
	/**
	 * Static, so the double-back state is shared by every instance; a Timer thread resets it to
	 * false after 2000 ms.
	 */
	private static Boolean isExit = false;
	private Handler mHandler;
	private Bead mBead;
	/**
	 * Static and public, so it survives this activity being recreated and can be set true again
	 * elsewhere to make onResume refetch.
	 */
	public static boolean isUpData=true;     //当isUpDate为true时进行网络请求一次数据
	/**
	 * Filled from the profile reply's u and v fields; both stay empty until a reply has been
	 * parsed.
	 */
	public static String new_URL="";
	public static String new_version="";
	private SharedPreferencesUtils sharedPreferencesUtils;
	private SharedPreferences mySharedPreferences;
	private Handler getToken_mHandler;
    private HttpUtils getToken_httpUtils;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static PersonActivity person_activity=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_person);
		person_activity=this;
		initView();
		initEvent();
		
		
			//对个人信息持久化存储控制
		mySharedPreferences=this.getApplication().getSharedPreferences("USER_DATA",MODE_PRIVATE);
	    // Reads and writes the cached profile values under the keys "head_pic", "name" and
	    // "level".
	    sharedPreferencesUtils=new SharedPreferencesUtils(mySharedPreferences,"");
		if(sharedPreferencesUtils.checkFlag("head_pic")){
			roundCacheImageAsyncTask rcia=new roundCacheImageAsyncTask(person_por,this);
			// The cached avatar path is relative, so it is appended to the R.string.URL base
			// before the async round-image load.
			rcia.execute(this.getResources().getString(R.string.URL)+sharedPreferencesUtils.getFlag("head_pic"));
		}
		if(sharedPreferencesUtils.checkFlag("name")){
			person_name.setText(sharedPreferencesUtils.getFlag("name"));
		}
		
		if(sharedPreferencesUtils.checkFlag("level")){
			person_level.setText(sharedPreferencesUtils.getFlag("level"));
		}
			//获取个人信息Json解析的进程通知
		mHandler=new Handler()
        {
        	@Override
            public void handleMessage(Message msg)
            {
    			// Raw reply string produced by goHttp on the getData thread.
    			String relString=(String) msg.obj;
        		// Fixed reply strings are matched exactly before any parsing; "0" is ignored, and
        		// anything not listed is treated as profile JSON.
        		if(relString.equals("{ \"rel\" : 666 }")){
        			Toast.makeText(PersonActivity.this, "服务器网络异常！", 1000).show();
        		}
        		else if(relString.equals("{ \"rel\" : 408 }")){
        			Toast.makeText(PersonActivity.this, "网络异常", 1000).show();
        		}
        		else if(relString.equals("0")){
        			
        		}
        		else if(relString.equals("-1")){
        			Toast.makeText(PersonActivity.this, "获取服务器数据失败", 1000).show();
        		}
        		else{
        			// Gson fills Bead by field name, so the reply keys must be isfirst,
        			// person_por, person_name, person_level, v and u.
        			Gson mGson=new Gson();
	    			mBead=mGson.fromJson(relString, Bead.class);
	    			// When isfirst is "0" the edit screen opens, but the fields below are still
	    			// updated from the same reply.
	    			if(mBead.getIsfirst().equals("0")){
	    				Intent summary=new Intent(PersonActivity.this,EditPersonInfo.class);
	    				PersonActivity.this.startActivity(summary);
	    				Toast.makeText(PersonActivity.this, "请先设置学校，否则无法查看社团和活动", 500).show();
	    			}
	    			new_URL=mBead.getURL();
	    			new_version=mBead.getVersion();
	    			// The avatar is reloaded only when the path has changed and is not empty; for
	    			// example, stored "a.jpg" with reply "b.jpg" stores "b.jpg" and loads
	    			// base+"b.jpg", while a reply of "" keeps "a.jpg".
	    			if(!sharedPreferencesUtils.getFlag("head_pic").equals(mBead.getPor())&&!mBead.getPor().equals("")){
	    				sharedPreferencesUtils.insertFlag("head_pic", mBead.getPor());
	    				roundCacheImageAsyncTask rcia = new roundCacheImageAsyncTask(person_por, PersonActivity.this);
			        	rcia.execute(PersonActivity.this.getResources().getString(R.string.URL)+mBead.getPor());
	    			}
	    			
	    			// Compared with the text on screen rather than the stored value, and the
	    			// preference is written only when they differ.
	    			if(!person_name.getText().toString().equals(mBead.getName())){
	    				sharedPreferencesUtils.insertFlag("name", mBead.getName());
	    				person_name.setText(mBead.getName());
	    			}
	    			
	    			if(!person_level.getText().toString().equals(mBead.getLevel())){
	    				sharedPreferencesUtils.insertFlag("level", mBead.getLevel());
	    				person_level.setText(mBead.getLevel());
	    			}
        		}
        	}
        };
        
        // Handles the token reply; msg.obj is the string returned by getToken's thread.
        getToken_mHandler = new Handler(){
	            public void handleMessage(android.os.Message msg) {	              
	                	if(msg.obj.equals("{ \"rel\" : 408 }")){
	                		Toast.makeText(PersonActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				    	}
				    	else if(msg.obj.equals("{ \"rel\" : 666 }")){
				    		Toast.makeText(PersonActivity.this, "服务器异常", Toast.LENGTH_LONG).show();
				    	}
				    	else if(msg.obj.equals("-1")){
				    		Toast.makeText(PersonActivity.this, "未知异常", Toast.LENGTH_LONG).show();
				    	}
				    	else{
				    		// Any reply other than the three error strings is taken as the token
				    		// itself and stored, so the friend click can later check that it
				    		// exists.
				    		mySharedPreferences2=getSharedPreferences("CHAT_DATA",MODE_PRIVATE);
							sharedPreferencesUtils2=new SharedPreferencesUtils("TOKEY",msg.obj.toString(),mySharedPreferences2);
							sharedPreferencesUtils2.insertData();
							try {
								// On a successful connect the RongCloudEvent singleton is created
								// and registered as the message listener; a failed connect does
								// nothing.
								RongIM.connect(msg.obj.toString(),new RongIMClient.ConnectCallback() {
									@Override
									public void onSuccess(String userId) {
										RongCloudEvent.init(PersonActivity.this);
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
		// Both requests are started here, and the flag is cleared between them, so the onResume
		// that follows onCreate does not send them again.
		if(isUpData){
			getData();
			isUpData=false;
			getToken();
		}
	}
    
	@Override
    protected void onResume() {
		super.onResume();
		if(isUpData){
			// Clearing the cached avatar path first lets the handler store and reload the path
			// from the new reply.
			sharedPreferencesUtils.clearFlag("head_pic");
			getData();
			isUpData=false;
			getToken();
		}
	
	}
	
	/**
	 * Gson target for the profile reply; v and u hold the version and URL returned through
	 * getVersion and getURL.
	 */
	private class Bead{
		private String isfirst;
		private String person_por;
		private String person_name;
		private String person_level;
		private String v;
		private String u;
		
		public String getPor(){
			return person_por;
		}
		public String getName(){
			return person_name;
		}
		public String getLevel(){
			return person_level;
		}
		
		public String getIsfirst(){
			
			return isfirst;
		}
		public String getVersion(){
			return v;
		}
		public String getURL(){
			return u;
		}
	}
	
	/**
	 * A new HttpUtils is built for each call, and the worker thread blocks on goHttp. mHandler
	 * must already exist when the thread posts, which is why onCreate creates it before calling
	 * getData.
	 */
	private void getData(){
		httpUtils=new HttpUtils(URL,"",this);
		   new Thread()
			{
				@Override
				public void run()
				{
					String result = httpUtils.goHttp();
					
					Message msg = Message.obtain();
		            msg.obj = result;
		            mHandler.sendMessage(msg);//发送到主线程
				}
			}.start();//启动线程
	}
	
	/**
	 * The back key goes to exitBy2Click.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	
	/**
	 * The first press sets isExit and schedules its reset after 2000 ms. A second press inside
	 * that window, for example 1500 ms later, launches the home screen instead.
	 */
	private void exitBy2Click() {
		if(!isExit) {
			isExit=true;  
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
			Timer tExit=new Timer();	
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
				isExit=false;
			
		}}, 2000);
			
		}else {
			// The HOME intent moves the app to the background without finishing this activity.
			Intent i = new Intent(Intent.ACTION_MAIN);		
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			i.addCategory(Intent.CATEGORY_HOME);		
			startActivity(i);	
		}
	}
	
	private void initEvent(){
		huodong_pic.setOnClickListener(this);
		shetuan_pic.setOnClickListener(this);
		find_pic.setOnClickListener(this);
		person_pic.setOnClickListener(this);
		friend.setOnClickListener(this);
		college_friend.setOnClickListener(this);
		change_college.setOnClickListener(this);
		set.setOnClickListener(this);
		summary.setOnClickListener(this);
		huodong.setOnClickListener(this);
		shetuan.setOnClickListener(this);
		find.setOnClickListener(this);
		
	}
	
	/**
	 * Must run before initEvent, because initEvent registers listeners on these views. It also
	 * sets the tab icons to show the person tab as selected.
	 */
	private void initView(){
		huodong_pic=(ImageView)findViewById(R.id.main_tab_huodong_img);
		shetuan_pic=(ImageView)findViewById(R.id.main_tab_shetuan_img);
		find_pic=(ImageView)findViewById(R.id.main_tab_find_img);
		person_pic=(ImageView)findViewById(R.id.main_tab_person_img);
		person_por=(ImageView)findViewById(R.id.person_pic);
		person_name=(TextView)findViewById(R.id.person_name);
		person_level=(TextView)findViewById(R.id.person_level);
		friend=(RelativeLayout)findViewById(R.id.person_friend);
		college_friend=(RelativeLayout)findViewById(R.id.person_college_friend);
		change_college=(RelativeLayout)findViewById(R.id.person_change);
		set=(RelativeLayout)findViewById(R.id.person_set);
		summary=(LinearLayout)findViewById(R.id.person_summary);
		huodong=(LinearLayout)findViewById(R.id.main_tab_huodong);
		shetuan=(LinearLayout)findViewById(R.id.main_tab_shetuan);
		find=(LinearLayout)findViewById(R.id.main_tab_find);
		person=(LinearLayout)findViewById(R.id.main_tab_person);
		
		huodong_pic.setImageDrawable(getResources().getDrawable(R.drawable.huodong_normal));
		person_pic.setImageDrawable(getResources().getDrawable(R.drawable.person_pressed));
	}
    /**
     * Shared by the token handler, which writes the token, and the friend click, which reads it.
     */
    SharedPreferences mySharedPreferences2;
    SharedPreferencesUtils sharedPreferencesUtils2;
	@Override
	public void onClick(View v) {
		// Each tab case calls HttpUtils.clearHttpClient, then starts its activity and finishes
		// this one.
		switch(v.getId()){
		case R.id.main_tab_huodong:
		case R.id.main_tab_huodong_img:
			Intent  huodong=new Intent(PersonActivity.this,huodongActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(huodong);
			finish();
			break;
		case R.id.main_tab_shetuan:
		case R.id.main_tab_shetuan_img:
			Intent  shetuan=new Intent(PersonActivity.this,SheTuanActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(shetuan);
			finish();
			break;
		case R.id.main_tab_find:
		case R.id.main_tab_find_img:
			Intent  find=new Intent(PersonActivity.this,FindActivity.class);
			HttpUtils.clearHttpClient();
			startActivity(find);
			finish();
            break;
		case R.id.person_summary:
			Intent summary=new Intent(PersonActivity.this,EditPersonInfo.class);
			startActivity(summary);
			break;
		case R.id.person_friend:
			// The conversation list opens only when a token has been saved; an empty read means no
			// token yet.
			mySharedPreferences2=getSharedPreferences("CHAT_DATA",MODE_PRIVATE);
			sharedPreferencesUtils2=new SharedPreferencesUtils(mySharedPreferences2);
			sharedPreferencesUtils2.setmKey("TOKEY");
			String tokenStr=sharedPreferencesUtils2.readData();
			if(!tokenStr.equals("")){
				RongIM.getInstance().startConversationList(PersonActivity.this);
			}
			break;
		case R.id.person_set:
			Intent set=new Intent(PersonActivity.this,PersonSet.class);
			startActivity(set);
			break;
		case R.id.person_change:
			Intent change=new Intent(PersonActivity.this,EditSchool.class);
			startActivity(change);
			break;
			
			
		}
		
	}
	
	 /**
	  * Uses the same thread-to-Handler pattern as getData, posting to getToken_mHandler, which
	  * onCreate builds before calling this.
	  */
	 private void getToken(){
			getToken_httpUtils=new HttpUtils("index.php/Home/Index/get_msg_token", "", PersonActivity.this);
			new Thread() {
					public void run() {
						 String result = getToken_httpUtils.goHttp();
				            Message m = Message.obtain();
				            m.obj = result;
				            getToken_mHandler.sendMessage(m);//发送到主线程
					};
			}.start();//启动线程
		}
}
