/*
 * Shows the main layout and makes one HttpUtils request on a worker thread when created. The reply
 * string is posted to a Handler whose handleMessage takes no action.
 */
package com.cy.gx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.cy.util.HttpUtils;

public class MainActivity extends Activity {
	
	HttpUtils httpUtils;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
			}
		};  
		httpUtils = new HttpUtils("","1",this);
		new Thread(){
			@Override
			public void run(){
				String result = httpUtils.goHttp();
				android.os.Message m = android.os.Message.obtain();
				m.obj = result;
				mHandler.sendMessage(m);
			}
		}.start();
	}

}
