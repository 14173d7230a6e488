/*
 * Shows a message hub with three badges: comment and activity-message counts come from the
 * MESSAGE_DATA preferences, and the chat unread count comes from RongCloudEvent. Badges refresh
 * when the screen is created, on every resume, and on each change_message_UI broadcast. Tapping a
 * section hides its badge, clears its stored flag where it has one, and opens the matching screen.
 * Chat opens the RongIM conversation list only when a stored token exists. Closing the screen
 * sends the same broadcast, so other listeners refresh too.
 */
package com.cy.gx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.util.SharedPreferencesUtils;

import io.rong.imkit.RongIM;

//系统消息
public class Message extends Activity implements View.OnClickListener{
	
	private ImageView back;
	private LinearLayout my_message,act_message,chat_message;
	private TextView message_count,message_act_count,chat_count;
	SharedPreferences mySharedPreferences,mySharedPreferences2;
	SharedPreferencesUtils sharedPreferencesUtils,sharedPreferencesUtils2;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It refreshes the badges on each
	 * change_message_UI broadcast.
	 */
	MyReceiver updateUI;
	private  int mChatMessagecount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		initView();
		initEvent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_message_UI");
		updateUI = new MyReceiver();
		registerReceiver(updateUI, filter);
		
	}
	@Override
	protected void onResume() {
		super.onResume();	
		Updata_UI();
	}
	private void initEvent() {
		back.setOnClickListener(this);
		my_message.setOnClickListener(this);
		act_message.setOnClickListener(this);
		chat_message.setOnClickListener(this);
	}
	
	private void initView() {
		back = (ImageView)findViewById(R.id.message_back);
		my_message = (LinearLayout)findViewById(R.id.my_comment);
		act_message = (LinearLayout)findViewById(R.id.act_message);
		message_count = (TextView) findViewById(R.id.message_count);
		message_act_count = (TextView)findViewById(R.id.message_act_count);
		chat_message = (LinearLayout)findViewById(R.id.message_chat);
		chat_count = (TextView)findViewById(R.id.chat_count);
		mySharedPreferences=getSharedPreferences("MESSAGE_DATA", Activity.MODE_PRIVATE); 
		sharedPreferencesUtils = new SharedPreferencesUtils(mySharedPreferences);
		// Called only after sharedPreferencesUtils is assigned, because Updata_UI reads it.
		Updata_UI();
	}
	
	private void Updata_UI(){
		// A badge shows the stored value while its flag is present in MESSAGE_DATA and is hidden
		// otherwise.
		if(sharedPreferencesUtils.checkFlag("message")){
			message_count.setVisibility(View.VISIBLE);
			message_count.setText(sharedPreferencesUtils.getFlag("message"));
		}else{
			message_count.setVisibility(View.GONE);
		}
		if(sharedPreferencesUtils.checkFlag("message_act")){
			message_act_count.setVisibility(View.VISIBLE);
			message_act_count.setText(sharedPreferencesUtils.getFlag("message_act"));
		}else{
			message_act_count.setVisibility(View.GONE);
		}
		// Without a RongCloudEvent instance, the chat badge keeps whatever visibility it already
		// had.
		if(RongCloudEvent.getInstance()!=null){
			int count = RongCloudEvent.getMessageCount();
			// Example: 3 unread messages show "3", while 0 hides the badge.
			if(count>0){
				chat_count.setVisibility(View.VISIBLE);
				chat_count.setText(Integer.toString(count));
			}
			else{
				chat_count.setVisibility(View.GONE);
			}
		}
		
	}
	
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Updata_UI();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.message_back:
			finish();
			break;
		case R.id.message_chat:
			chat_count.setVisibility(View.GONE);
			mySharedPreferences2=getSharedPreferences("CHAT_DATA", Activity.MODE_PRIVATE); 
			sharedPreferencesUtils2 = new SharedPreferencesUtils(mySharedPreferences2);
			sharedPreferencesUtils2.setmKey("TOKEY");
			// The token is stored under TOKEY in CHAT_DATA. An empty value skips opening the list,
			// although the badge is already hidden.
			String tokenStr = sharedPreferencesUtils2.readData();
			if(!tokenStr.equals("")){
				RongIM.getInstance().startConversationList(this);
			}
			
			break;
		case R.id.my_comment:
			message_count.setVisibility(View.GONE);
			// Clearing the flag keeps the badge hidden on the next refresh, such as in onResume.
			sharedPreferencesUtils.clearFlag("message");
			Intent my_comment_intent = new Intent();
			my_comment_intent.setClass(this, MessageComment.class);
			startActivity(my_comment_intent);
			break;
		case R.id.act_message:
			message_act_count.setVisibility(View.GONE);
			sharedPreferencesUtils.clearFlag("message_act");
			Intent act_message_intent = new Intent();
			act_message_intent.setClass(this, MessageAct.class);
			startActivity(act_message_intent);
			break;
		}
	}
	@Override
	public void finish() {
		String callUI = "change_message_UI";
		Intent call_intent = new Intent();
		call_intent.setAction(callUI);
		// Sent before super.finish so registered receivers refresh their badges, including this
		// screen's own receiver until onDestroy.
		sendBroadcast(call_intent);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateUI);
		super.onDestroy();
	}
	

}
