/*
 * Singleton that receives RongIM messages and broadcasts "change_message_UI" so screens can
 * refresh. init creates the instance once and broadcasts, and setOtherListener must then be called
 * on getInstance to register it. Each received message stores the callback's left count in
 * mMessageCount and broadcasts again. getMessageCount asks RongIM for the total unread count.
 */
package com.cy.gx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cy.util.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public final class RongCloudEvent implements  RongIM.OnReceiveMessageListener{


    private Context mContext;
    private static RongCloudEvent mRongCloudInstance = null;
    SharedPreferences mySharedPreferences;
	SharedPreferencesUtils sharedPreferencesUtils;
	
   public static int mMessageCount=0;
   private RongCloudEvent(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation: only the first context passed is kept, and later calls neither
     * replace it nor broadcast.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                    String callUI="change_message_UI";
    				Intent call_intent = new Intent(); 
    				call_intent.setAction(callUI);
    				context.sendBroadcast(call_intent);
                }
            }
        }
    }

    public void setOtherListener() {
        RongIM.getInstance().setReceiveMessageListener(this);
    }

    /**
     * Returns null until init has run.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }
	 @Override
	 public void onReceived(RongIMClient.Message message, int left) {
		 mySharedPreferences=mContext.getSharedPreferences("MESSAGE_DATA",Context.MODE_PRIVATE);
	     sharedPreferencesUtils=new SharedPreferencesUtils(mySharedPreferences);
		 String callUI="change_message_UI";
		 mMessageCount=left;
		 Intent call_intent = new Intent(); 
  		 call_intent.setAction(callUI);
  		 mContext.sendBroadcast(call_intent);
	}
	 
	 /**
	  * Returns 0 when RongIM has no instance; otherwise returns the total unread count.
	  */
	 public static int getMessageCount(){
		 int num;
	        if(RongIM.getInstance()==null){
        	num=0;
        }
        else{
        	num=RongIM.getInstance().getTotalUnreadCount();
        }return num;   
   }
}
