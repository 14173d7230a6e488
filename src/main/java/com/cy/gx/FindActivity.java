/*
 * Shows the find tab of a four-tab bottom bar and switches tabs by starting the chosen tab's
 * activity and finishing this one. Each icon and its container share one click listener, and taps
 * on the find tab itself match no case. The back key is taken over by a two-press exit. The first
 * press arms the static isExit flag for two seconds, and a second press within that time sends the
 * user to the home screen.
 */
package com.cy.gx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class FindActivity extends Activity implements View.OnClickListener{

	private ImageView huodong_pic,shetuan_pic,find_pic,person_pic;
	private LinearLayout huodong ,shetuan ,find, person;
	/**
	 * Static, so it is one flag for the whole class. A Timer thread resets it.
	 */
	private static Boolean isExit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_find);
		initView();
		initEvent();
	}
	
	/**
	 * Handles every key without calling super.onKeyDown, and only the back key has an effect.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击事件是键盘事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            exitBy2Click();
            }
            return false;
    }
	
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            // Example: presses at 0 s and 1.5 s go home. Presses at 0 s and 2.5 s show the toast
            // twice, because the timer cleared the flag at 2 s.
            tExit.schedule(new TimerTask() {
                   @Override
                   public void run() {
                        isExit = false;
            }
           }, 2000);
          
           } else {
           // Starting the home launcher moves the app to the background; this activity is not
           // finished.
           Intent i = new Intent(Intent.ACTION_MAIN); //模拟一个Home键返回功能                               
           i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                    
           i.addCategory(Intent.CATEGORY_HOME);                     
           startActivity(i);
                   }
               }
	
	/** 
	 * 初始化监听器
	 * */
	private void initEvent() {
		huodong_pic.setOnClickListener(this);
		shetuan_pic.setOnClickListener(this);
		find_pic.setOnClickListener(this);
		person_pic.setOnClickListener(this);
		huodong.setOnClickListener(this);
		shetuan.setOnClickListener(this);
		find.setOnClickListener(this);
		person.setOnClickListener(this);
	}
	
	/**
	 * 初始化界面UI资源
	 * */
	private void initView() {
		huodong_pic = (ImageView)findViewById(R.id.main_tab_huodong_img);
		shetuan_pic = (ImageView)findViewById(R.id.main_tab_shetuan_img);
		find_pic = (ImageView)findViewById(R.id.main_tab_find_img);
		person_pic = (ImageView)findViewById(R.id.main_tab_person_img);
		huodong = (LinearLayout)findViewById(R.id.main_tab_huodong);
		shetuan = (LinearLayout)findViewById(R.id.main_tab_shetuan);
		find = (LinearLayout)findViewById(R.id.main_tab_find);
		person = (LinearLayout)findViewById(R.id.main_tab_person);
		// The find icon is shown in its pressed state to mark the current tab.
		huodong_pic.setImageDrawable(getResources().getDrawable(R.drawable.huodong_normal));
		find_pic.setImageDrawable(getResources().getDrawable(R.drawable.find_pressed));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_huodong:
		case R.id.main_tab_huodong_img:
			Intent huodong = new Intent(FindActivity.this,huodongActivity.class);
			startActivity(huodong);
			// Finishing after the start means this tab screen is not left beneath the new one.
			finish();
			break;
		case R.id.main_tab_shetuan:
		case R.id.main_tab_shetuan_img:
			Intent shetuan = new Intent(FindActivity.this,SheTuanActivity.class);
			startActivity(shetuan);
			finish();
			break;
		case R.id.main_tab_person:
		case R.id.main_tab_person_img:
			Intent person = new Intent(FindActivity.this,PersonActivity.class);
			startActivity(person);
			finish();
			break;
		default:
			break;
		}
	}
}
